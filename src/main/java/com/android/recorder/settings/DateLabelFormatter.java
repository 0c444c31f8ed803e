/*
 * Turns timestamps into list labels: "today", "yesterday", or a formatted date. Both day
 * boundaries and all strings are captured when initResources runs, so getDateLabel must not be
 * called before that. Its labels stay relative to that day until initResources is called again.
 */
package com.android.recorder.settings;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.lb.library.AppContext;
import tool.video.screen.recorder.R;

public class DateLabelFormatter {
    private static volatile DateLabelFormatter instance;
    private String todayLabel;
    private String yesterdayLabel;
    private SimpleDateFormat dateFormat;
    private long todayStartMillis;
    private long yesterdayStartMillis;

    private DateLabelFormatter() {}

    public static DateLabelFormatter getInstance() {
        if (instance == null) {
            synchronized (DateLabelFormatter.class) {
                if (instance == null) {
                    instance = new DateLabelFormatter();
                }
            }
        }
        return instance;
    }

    public static long getTodayStartMillis() {
        long currentTime = System.currentTimeMillis();

        // Local midnight: the zone offset is added before rounding to whole days, so "today"
        // starts when the local date, which the older labels show, changes.
        return currentTime - (currentTime + TimeZone.getDefault().getOffset(currentTime)) % 86400000L;
    }
    
    public String getDateLabel(long timestamp) {
        // Comparisons are strict, so a timestamp exactly at midnight falls into the older label.
        if (timestamp > todayStartMillis) {
            return todayLabel;
        }
        if (timestamp > yesterdayStartMillis) {
            return yesterdayLabel;
        }

        return dateFormat.format(Long.valueOf(timestamp));
    }

    public void initResources() {
        todayStartMillis = getTodayStartMillis();
        yesterdayStartMillis = todayStartMillis - 86400000L;

        Resources resources = AppContext.getInstance().getContext().getResources();

        todayLabel = resources.getString(R.string.today);
        yesterdayLabel = resources.getString(R.string.yesterday);

        dateFormat = new SimpleDateFormat(resources.getString(R.string.date_format_ymd),
                resources.getConfiguration().locale);
    }
}
