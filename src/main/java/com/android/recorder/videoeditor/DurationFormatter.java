/*
 * Turns a millisecond duration into zero-padded HH:MM:SS text, showing any length up to one second
 * as one second and otherwise dropping leftover milliseconds.
 */
package com.android.recorder.videoeditor;

public class DurationFormatter
{
    public static String format(long ms)
    {
        if (ms <= 1) {
            return "00:00:00";
        }
        if (ms <= 1000) {
            return "00:00:01";
        }
        // E.g. 3725000 ms gives 3725 s, split into 1 h, 2 min and 5 s, printed as 01:02:05.
        int time = (int)(ms / 1000);
        int[] array = new int[3];
        array[0] = time / 3600;
        array[1] = time / 60 % 60;
        array[2] = time % 60;
        final StringBuilder ret = new StringBuilder();
        for (int index = 0; index < 3; ++index) {
            if (array[index] < 10) {
                ret.append("0");
            }
            ret.append(array[index]);
            if (index != 2) {
                ret.append(":");
            }
        }
        return ret.toString();
    }
}
