/*
 * Pins the text formats shown on screen: the day labels from DateLabelFormatter, two byte-size
 * formatters with different precision rules, and two duration formatters, one taking seconds and
 * one taking milliseconds. The date tests change the JVM default time zone and restore it in
 * finally. The formatter works out day starts in the default zone, and other tests in the same JVM
 * would otherwise run in the changed zone. initResources is called on the singleton before any
 * label is asked for.
 */
package com.android.recorder.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

import app.storage.StoreTestSupport;

/**
 * Dates, sizes and durations as the recording lists and the storage views show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisplayFormatTest {

    @Test
    public void recordingsAreGroupedUnderTodayYesterdayOrTheirDate() throws Exception {
        StoreTestSupport.freshApp();
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // as RecorderFileDao groups the list
            DateLabelFormatter formatter = DateLabelFormatter.getInstance();
            formatter.initResources();
            // getTodayStartMillis is the local midnight that begins today, so one millisecond
            // before it is the last moment of yesterday.
            long todayStart = DateLabelFormatter.getTodayStartMillis();

            assertEquals("Today", formatter.getDateLabel(System.currentTimeMillis()));
            assertEquals("Yesterday", formatter.getDateLabel(todayStart - 1));
            // a time exactly on a day boundary belongs to the older day
            assertEquals("Yesterday", formatter.getDateLabel(todayStart));
            // 2020-09-13 12:26:40 UTC
            assertEquals("2020-09-13", formatter.getDateLabel(1_600_000_000_000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void theDayStartsAtLocalMidnight() throws Exception {
        StoreTestSupport.freshApp();
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
            DateLabelFormatter formatter = DateLabelFormatter.getInstance();
            formatter.initResources();
            // Calendar.getInstance() uses the default zone set just above, so this is today's
            // midnight at GMT+08:00.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);

            // 01:00 local is 17:00 UTC of the day before, still today here
            assertEquals("Today", formatter.getDateLabel(midnight.getTimeInMillis() + 3600000L));
            assertEquals("Yesterday", formatter.getDateLabel(midnight.getTimeInMillis() - 1));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void fileSizesShowTwoDecimalsAndStorageSizesOne() {
        // the recording list and the size estimates
        assertEquals("0B", FileSizeUtils.formatFileSize(0));
        // Below 1024 the value stays in bytes but still gets two decimals; only zero is written
        // without them. 1536 / 1024 = 1.5, which gives "1.50KB".
        assertEquals("512.00B", FileSizeUtils.formatFileSize(512));
        assertEquals("1.50KB", FileSizeUtils.formatFileSize(1536));
        assertEquals("4.00MB", FileSizeUtils.formatFileSize(4194304));
        assertEquals("2.00GB", FileSizeUtils.formatFileSize(2147483648L));
        // the storage views: one decimal below 50, none from 50 up
        assertEquals("1024 B", StorageUtils.formatSize(1024));
        assertEquals("1.5 KB", StorageUtils.formatSize(1536));
        assertEquals("50 MB", StorageUtils.formatSize(52428800));
        assertEquals("2.5 GB", StorageUtils.formatSize(2684354560L));
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        assertEquals("00:00", TimeFormat.formatDuration(0));
        assertEquals("02:05", TimeFormat.formatDuration(125));
        assertEquals("01:02:05", TimeFormat.formatDuration(3725));
        // 100 hours is 360000 seconds, yet the text stops at 99:59:59.
        assertEquals("99:59:59", TimeFormat.formatDuration(100L * 3600));
        // the video pickers count minutes past the hour
        assertEquals("00:01", MediaUtils.formatDuration(1000));
        assertEquals("62:05", MediaUtils.formatDuration(3725000));
    }
}
