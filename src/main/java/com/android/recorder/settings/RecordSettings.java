/*
 * Keeps recording settings in static state: option lists read from string-array resources, the
 * chosen resolution string, and display fields for storage and duration. Lookup methods turn
 * stored setting strings and indexes into numbers or string resource ids, each with a fallback for
 * unknown input. computeRecordSize derives the encoded frame size from the screen sides, the
 * limits of the first AVC encoder that accepts surface input, the orientation setting and any crop
 * point or scale held by RecordManager. init must run first: it sets resolution and fills the
 * lists that the label methods read, and a switch on a null resolution throws
 * NullPointerException.
 */
package com.android.recorder.settings;

import android.app.Application;
import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;
import android.util.Size;

import com.android.recorder.capture.RecordManager;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tool.video.screen.recorder.R;

public class RecordSettings {
    /**
     * Holds only the Surface input format, so findEncoder accepts only encoders that list surface
     * input.
     */
    protected static int[] supportedColorFormats = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
    };
    /**
     * The loaders and initResolutions clear these lists before refilling them, so repeated calls
     * replace entries instead of appending.
     */
    public static final List<String> resolutions = new ArrayList<>();
    public static final List<String> bitrates = new ArrayList<>();
    public static final List<String> frameRates = new ArrayList<>();
    public static final List<String> savePaths = new ArrayList<>();
    public static final List<String> orientations = new ArrayList<>();

    /**
     * Adds 16000 bytes per second for any nonzero audio source. Bitrate "-1" estimates from the
     * frame: 720×1600 at "30FPS" gives 720×1600×30/8/4 = 1,080,000, or 1,096,000 with audio;
     * "8Mbps" adds 8,000,000/8 = 1,000,000.
     */
    public static long estimateBytesPerSecond() {
        long bps = AppSettings.getInstance().getAudioSource() != 0 ? 16000 : 0;
        if (AppSettings.getInstance().getBitrate().equals("-1")) {
            int[] size = computeRecordSize();
            // The long cast on the first factor makes the whole product long, so it cannot
            // overflow int.
            bps += (long) size[0] * size[1] * getFpsValue(AppSettings.getInstance().getFps()) / 8 / 4;
        } else {
            bps += getBitrateValue(AppSettings.getInstance().getBitrate()) / 8;
        }
        return bps;
    }

    /**
     * Source 0 and any value other than 1 to 3 fall through to mute.
     */
    public static int getAudioSourceLabel() {
        switch (AppSettings.getInstance().getAudioSource()) {
            case 1:
                return R.string.microphone;
            case 2:
                return R.string.internal_audio;
            case 3:
                return R.string.internal_and_microphone;
        }
        return R.string.mute;
    }

    /**
     * "12Mbps" and any unlisted string yield 12,000,000, because default shares that case.
     */
    public static int getBitrateValue(String bitRate) {
        switch (bitRate) {
            case "1Mbps":
                return 1000 * 1000;
            case "2Mbps":
                return 2000 * 1000;
            case "4Mbps":
                return 4000 * 1000;
            case "5Mbps":
                return 5000 * 1000;
            case "6Mbps":
                return 6000 * 1000;
            case "8Mbps":
                return 8000 * 1000;
            case "10Mbps":
                return 10000 * 1000;
            case "12Mbps":
            default:
                return 12000 * 1000;
            case "14Mbps":
                return 14000 * 1000;
            case "16Mbps":
                return 16000 * 1000;
        }
    }

    /**
     * Unknown strings give -1 rather than a resource id, so callers must check before using the
     * result.
     */
    public static int getBitrateLabelRes(String bitRate) {
        switch (bitRate) {
            case "1Mbps":
                return R.string.super_low;
            case "2Mbps":
            case "4Mbps":
            case "5Mbps":
            case "6Mbps":
                return R.string.low;
            case "8Mbps":
            case "10Mbps":
                return R.string.standard;
            case "12Mbps":
            case "14Mbps":
                return R.string.high;
            case "16Mbps":
                return R.string.excellent;
            default:
                return -1;
        }
    }

    /**
     * Null until init or setResolution runs; computeRecordSize and getResolutionLabel switch on
     * it.
     */
    private static String resolution;
    public static List<StorageInfo> items;
    public static long availableBytes = 0;
    public static long usedBytes = 0;
    public static long totalBytes = 0;
    public static String availableSpaceText = "0 GB";
    public static String usedSpaceText = "0 GB";
    public static String totalSpaceText = "0 GB";
    public static String durationText = "00:00";

    public static Application getApplication() {
        return AppContext.getInstance().getApplication();
    }

    /**
     * Indexes 0, 1 and 2 map to the 3, 5 and 10 second labels; every other index means the
     * countdown is off.
     */
    public static int getCountdownLabelRes(int recordCountdown) {
        switch (recordCountdown) {
            case 0:
                return R.string.countdown_3s;
            case 1:
                return R.string.countdown_5s;
            case 2:
                return R.string.countdown_10s;
            default:
                return R.string.countdown_close;
        }
    }

    /**
     * Keeps the same index mapping as getCountdownLabelRes, so the label matches the delay; off is
     * 0 seconds.
     */
    public static int getCountdownSeconds(int recordCountdown) {
        switch (recordCountdown) {
            case 0:
                return 3;
            case 1:
                return 5;
            case 2:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * An unlisted string gives 40, a rate that no listed case uses.
     */
    public static int getFpsValue(String fps) {
        switch (fps) {
            case "15FPS":
                return 15;
            case "20FPS":
                return 20;
            case "25FPS":
                return 25;
            case "30FPS":
                return 30;
            case "50FPS":
                return 50;
            case "60FPS":
                return 60;
            case "90FPS":
                return 90;
            case "120FPS":
                return 120;
            default:
                return 40;
        }
    }

    /**
     * Orders the encoder's upper width and height bounds as (short, long), so bounds of 1920 wide
     * and 1088 high give 1088×1920, the same short/long order that computeRecordSize compares
     * against.
     */
    public static Size getMaxVideoSize() {
        MediaCodecInfo codecInfo = findEncoder("video/avc");
        MediaCodecInfo.VideoCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc").getVideoCapabilities();
        Integer widthUpper = capabilities.getSupportedWidths().getUpper();
        Integer heightUpper = capabilities.getSupportedHeights().getUpper();
        return new Size(Math.min(widthUpper, heightUpper), Math.max(widthUpper, heightUpper));
    }

    /**
     * Needs loadOrientations to have filled at least three entries: -1 picks the first, 0 the
     * second and anything else the third.
     */
    public static String getOrientationLabel(int orientation) {
        switch (orientation) {
            case -1:
                return orientations.get(0);
            case 0:
                return orientations.get(1);
            default:
                return orientations.get(2);
        }
    }

    public static int[] computeRecordSize() {
        // Get real size depending on screen orientation
        boolean ignoreOrientation = AppSettings.getInstance().getOrientation() == -1 || RecordManager.getInstance().getScaleX() != 0 || RecordManager.getInstance().getPointX() != 0 || RecordManager.getInstance().getScaleY() != 0 || RecordManager.getInstance().getPointY() != 0;
        // The follow-device orientation (-1) or any nonzero crop point or scale lets the current
        // screen shape decide landscape below. The sides start as short and long whatever the
        // rotation.
        int sWidth = ScreenSize.getShortSide();
        int sHeight = ScreenSize.getLongSide();
        Size maxSize = getMaxVideoSize();
        // Clamps to the encoder maximum while keeping the aspect ratio; the side that overshoots
        // its maximum more decides. A 1440×3200 screen with max 1088×1920 becomes 864×1920.
        if (maxSize.getWidth() != 0 && sWidth > maxSize.getWidth() && (maxSize.getHeight() == 0
                || (long) sWidth * maxSize.getHeight() >= (long) sHeight * maxSize.getWidth())) {
            sWidth = maxSize.getWidth();
            // Height is rescaled from the original screen sides: a 1200×1600 screen with max
            // 1088×1920 gives 1088/1200×1600 = 1450.67, truncated to 1450.
            sHeight = (int) ((((float) sWidth) / ((float) ScreenSize.getShortSide())) * ScreenSize.getLongSide());
        } else if (maxSize.getHeight() != 0 && sHeight > maxSize.getHeight()) {
            sHeight = maxSize.getHeight();
            sWidth = (int) ((((float) sHeight) / ((float) ScreenSize.getLongSide())) * ScreenSize.getShortSide());
        }
        // A crop or "follow device" setting (-1) uses the current screen shape. Otherwise
        // orientation 0 (land) records wide. landscape true puts the long side across (the swap
        // below and computeSize).
        boolean landscape = ignoreOrientation ? ScreenUtils.getScreenWidth(getApplication()) > ScreenUtils.getScreenHeight(getApplication()) : AppSettings.getInstance().getOrientation() == 0;
        int temp;

        // sWidth starts as the short side, so after this swap it holds the long side when landscape
        // is true and the short side otherwise.
        if ((landscape && (sWidth < sHeight)) || (!landscape && (sWidth > sHeight))) {
            temp = sHeight;
            sHeight = sWidth;
            sWidth = temp;
        }

        int width, height;
        int[] videoSize = new int[2];
        // 480P, 720P and 1080P fetch a CamcorderProfile; the other presets pass null and size the
        // frame from the desired short side.
        switch (resolution) {
            case "240P": {
                computeSize(null, videoSize, sWidth, sHeight, 240, 360, landscape);
                break;
            }
            case "360P": {
                computeSize(null, videoSize, sWidth, sHeight, 360, 540, landscape);
                break;
            }
            case "480P": {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                computeSize(profile, videoSize, sWidth, sHeight, 480, 720, landscape);
                break;
            }
            case "540P": {
                computeSize(null, videoSize, sWidth, sHeight, 540, 810, landscape);
                break;
            }
            case "640P": {
                computeSize(null, videoSize, sWidth, sHeight, 640, 960, landscape);
                break;
            }
            case "720P": {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                computeSize(profile, videoSize, sWidth, sHeight, 720, 1080, landscape);
                break;
            }
            case "1080P": {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                computeSize(profile, videoSize, sWidth, sHeight, 1080, 1920, landscape);
                break;
            }
            case "1440P": {
                computeSize(null, videoSize, sWidth, sHeight, 1440, 2560, landscape);
                break;
            }
            // Uses the clamped, oriented screen size unchanged.
            case "DeviceResolution": {
                width = sWidth;
                height = sHeight;

                videoSize[0] = width;
                videoSize[1] = height;
                break;
            }
            default: {
                // An unlisted resolution string falls back to 720×1080, or 1080×720 in landscape.
                width = landscape ? 1080 : 720;
                height = landscape ? 720 : 1080;

                videoSize[0] = width;
                videoSize[1] = height;
                break;
            }
        }

        // Each odd side is rounded down to even, so 1605 becomes 1604 while 1450 stays as it is.
        if ((videoSize[0] & 0x00000001) == 1) {
            videoSize[0] -= 1;
        }
        if ((videoSize[1] & 0x00000001) == 1) {
            videoSize[1] -= 1;
        }

        if (LogUtil.debugEnabled) {
            LogUtil.debug("RecorderLog", "录制分辨率 宽度 = " + videoSize[0] + " 高度 = " + videoSize[1]);
            LogUtil.info("RecorderLog", "录制分辨率 宽度 = " + videoSize[0] + " 高度 = " + videoSize[1]);
        }
        return videoSize;
    }

    public static String getResolution() {
        return resolution;
    }

    public static String getResolutionLabel() {
        return resolutionLabel(resolution);
    }

    /**
     * Preset names come back unchanged, "DeviceResolution" returns the localized label and
     * anything else returns an empty string.
     */
    public static String resolutionLabel(String reso) {
        switch (reso) {
            case "240P":
                return "240P";
            case "360P":
                return "360P";
            case "480P":
                return "480P";
            case "540P":
                return "540P";
            case "640P":
                return "640P";
            case "720P":
                return "720P";
            case "1080P":
                return "1080P";
            case "1440P":
                return "1440P";
            case "DeviceResolution":
                return getApplication().getResources().getString(R.string.device_resolution);
            default:
                return "";
        }
    }

    /**
     * Reads the stored resolution before initResolutions, so an empty value can be replaced with
     * "720P"; the lists are then loaded from the application resources.
     */
    public static void init() {
        resolution = AppSettings.getInstance().getResolution();
        initResolutions();
        loadAll(getApplication());
    }

    /**
     * Lists the presets from largest to smallest with DeviceResolution last. A non-empty stored
     * value is kept even if it is not in this list, which sends computeRecordSize to its default
     * case.
     */
    public static void initResolutions() {
        resolutions.clear();
        resolutions.add("1440P");
        resolutions.add("1080P");
        resolutions.add("720P");
        resolutions.add("640P");
        resolutions.add("540P");
        resolutions.add("480P");
        resolutions.add("360P");
        resolutions.add("240P");
        resolutions.add("DeviceResolution");

        if (TextUtils.isEmpty(resolution)) {
            resolution = "720P";
        }
    }

    /**
     * A null array counts as zero formats, so every format is then rejected.
     */
    private static boolean isSupportedColorFormat(int colorFormat) {
        int count = supportedColorFormats != null ? supportedColorFormats.length : 0;
        for (int i = 0; i < count; i++) {
            if (supportedColorFormats[i] == colorFormat)
                return true;
        }
        return false;
    }

    public static void loadBitrates(Context context) {
        String[] defaultBitrates = context.getResources().getStringArray(R.array.recorder_bps_list);
        bitrates.clear();
        Collections.addAll(bitrates, defaultBitrates);
    }

    public static void loadFrameRates(Context context) {
        String[] defaultFps = context.getResources().getStringArray(R.array.recorder_fps);
        frameRates.clear();
        Collections.addAll(frameRates, defaultFps);
    }

    public static void loadOrientations(Context context) {
        String[] defaultOrientations = context.getResources().getStringArray(R.array.recorder_orientation);
        orientations.clear();
        Collections.addAll(orientations, defaultOrientations);
    }

    public static void loadSavePaths(Context context) {
        String[] defaultSavePaths = context.getResources().getStringArray(R.array.recorder_save_path);
        savePaths.clear();
        Collections.addAll(savePaths, defaultSavePaths);
    }

    /**
     * Each loader clears its list and refills it from the matching string-array resource.
     */
    public static void loadAll(Context context) {
        loadBitrates(context);
        loadFrameRates(context);
        loadSavePaths(context);
        loadOrientations(context);
    }

    /**
     * Writes into receiver[0] and receiver[1]. Landscape ignores the profile: height = min(desired,
     * sheight), width is scaled by aspect. For 720P on a 2400×1080 pair this gives 1600×720.
     */
    public static void computeSize(CamcorderProfile camcorderProfile, int[] receiver, int swidth, int sheight, int shortSideDesired,
                                   int maxSideDesired, boolean landscape) {
        if (landscape) {
            {
                receiver[1] = Math.min(shortSideDesired, sheight);
                receiver[0] = receiver[1] * swidth / sheight;
            }
        } else {
            // In portrait with a profile, the profile's frame height is its short side, so width =
            // min(profile height, swidth).
            if (camcorderProfile != null)  // Use profile size
            {
                {
                    receiver[0] = Math.min(camcorderProfile.videoFrameHeight, swidth);
                }

                // With a 1280×720 profile on a 1080×2400 pair, width is 720 and, since 1280 <
                // 2400, height is 720×2400/1080 = 1600. A profile at least as wide as sheight
                // takes the full screen height.
                if (camcorderProfile.videoFrameWidth < sheight)  // Bound by screen size X
                {
                    receiver[1] = camcorderProfile.videoFrameHeight * sheight / swidth;
                } else  // Bound by screen size Y
                {
                    receiver[1] = sheight;
                }
            } else  // Custom profile, bound by short side
            {
                // Without a profile, 540P on a 1080×2400 pair gives 540 and 540×2400/1080 = 1200.
                receiver[0] = Math.min(shortSideDesired, swidth);

                receiver[1] = receiver[0] * sheight / swidth;
            }
        }

        // A side of 1 or less, such as one from a zero-sized screen, is replaced by the preset's
        // own sides: 720×1080 in portrait or 1080×720 in landscape for 720P.
        if (receiver[0] <= 1 || receiver[1] <= 1) // Just in case
        {
            {
                receiver[0] = landscape ? maxSideDesired : shortSideDesired;
                receiver[1] = landscape ? shortSideDesired : maxSideDesired;
            }
        }
    }

    /**
     * Raises the thread priority only around the capability query and sets it to NORM_PRIORITY
     * afterwards, even if the query throws. Returns the first format the codec lists that is also
     * in supportedColorFormats, or 0 when there is none.
     */
    protected static int findColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities;
        try {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            capabilities = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int format = capabilities.colorFormats[i];
            if (isSupportedColorFormat(format)) {
                return format;
            }
        }
        return 0; // 不支持
    }

    /**
     * Walks MediaCodecList in order, skips decoders, matches the MIME type ignoring case and
     * returns the first encoder with an accepted color format, or null. The Surface format
     * constant is positive, so the > 0 test rejects only the 0 no-match result.
     */
    public static MediaCodecInfo findEncoder(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    final int format = findColorFormat(codecInfo, mimeType);
                    if (format > 0) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Changes only the value that computeRecordSize and the label methods read; nothing is written
     * back to AppSettings here.
     */
    public static void setResolution(String s) {
        resolution = s;
    }
}
