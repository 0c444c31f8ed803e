/*
 * RecorderFile subtype with no fields or methods of its own, so it parcels exactly like its
 * parent.
 */
package com.android.recorder.model.entity;

public class ShotFile extends RecorderFile {
}
