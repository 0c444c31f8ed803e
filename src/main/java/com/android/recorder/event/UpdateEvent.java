/*
 * Has no fields or methods; an instance carries only its type.
 */
package com.android.recorder.event;

public class UpdateEvent {
}
