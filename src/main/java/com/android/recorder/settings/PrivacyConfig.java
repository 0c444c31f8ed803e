package com.android.recorder.settings;

/**
 * 隐私协议配置类
 */
public class PrivacyConfig {
    /**
     * 是否需要隐私协议
     */
    public static boolean isPrivacyRequired(){
        // Constant true; this class gives no way to turn the agreement off.
        return true;
    }

    /**
     * 国内隐私政策链接
     */
    public static String getPrivacyUrlCn()
    {
        return "https://privacy.example/vrecorder/AppPrivacy_cn.html";
    }

    /**
     * 海外隐私政策链接
     */
    public static String getPrivacyUrl()
    {
        return "https://privacy.example/vrecorder/AppPrivacy.html";
    }

    /**
     * Status bar colour of the app's screens (white, under dark status bar icons).
     */
    public static int getStatusBarColor() {
        return 0xFFFFFFFF;
    }

    /**
     * Navigation bar colour of the app's screens.
     */
    public static int getNavigationBarColor() {
        return 0xFFFFFFFF;
    }

    /**
     * Fixed sentinel -1.
     */
    public static int getNoValue(){
        return -1;
    }
}
