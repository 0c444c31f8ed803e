/*
 * Static helpers for path strings and for reading device build properties. getSystemProperty runs
 * the getprop shell command and returns its first output line, which getEmuiVersion,
 * getMiuiVersion and isMiui parse or test, while isHuawei reads Build.MANUFACTURER instead. The
 * slash helpers adjust one end of a path and turn null or empty input into an empty string.
 */
package prisario.util;

import android.os.Build;
import android.text.TextUtils;

import com.lb.library.AppContext;
import com.lb.library.FileDirUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {

    /**
     * Adds a slash only if none is there, so "a" and "a/" both give "a/".
     */
    public static String appendSlash(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return !path.endsWith("/") ? path + "/" : path;
    }

    /**
     * Strips at most one slash, so "a//" becomes "a/".
     */
    public static String removeTrailingSlash(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public static String removeLeadingSlash(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * 获取 EmuiVersion 版本
     */
    public static double getEmuiVersion() {
        try {
            final String HUAWEI_VERSION = "ro.build.version.emui"; // 华为版本key
            String emuiVersion = getSystemProperty(HUAWEI_VERSION); // 华为版本
            if (emuiVersion != null) {
                // With no underscore, indexOf gives -1 and parsing starts at index 0. Example:
                // "X_4.1.0" starts at 2, and the three characters "4.1" parse to 4.1. A shorter or
                // non-numeric value throws and falls through to the 3.1 default.
                int startIndex = emuiVersion.indexOf("_") + 1;
                double version = Double.parseDouble(emuiVersion.substring(startIndex, startIndex + 3));
                return version;
            }
        } catch (Exception e) {

        }
        return 3.1;
    }

    public static int getMiuiVersion() {
        final String MIUI_VERSION = "ro.miui.ui.version.name"; // miui版本key
        final String version = getSystemProperty(MIUI_VERSION); // miui版本
        if (version != null) {
            try {
                // Drops the first character and parses the rest, so "V8" gives 8. Any substring or
                // parse failure leaves the -1 result.
                return Integer.parseInt(version.substring(1));
            } catch (Exception ignored) {

            }
        }
        return -1;
    }

    /**
     * 获取系统的Sd卡路径(全部)
     */
    public static List<String> getStorageVolumes() {
        List<String> paths = new ArrayList<>();
        return FileDirUtil.getStoragePaths(AppContext.getInstance().getContext());
    }

    public static String getSystemProperty(String key) {
        BufferedReader bufReader = null;
        try {
            // Only the first output line is read. The reader is closed on both paths, and any
            // exception makes the method return null.
            Process process = Runtime.getRuntime().exec("getprop " + key);
            bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = bufReader.readLine();
            bufReader.close();
            return line;
        } catch (Exception ex) {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * 判断是否是华为
     */
    public static boolean isHuawei() {
        return Build.MANUFACTURER.toUpperCase().contains("HUAWEI");
    }

    /**
     * 判断是否是miui系统
     */
    public static boolean isMiui() {
        final String MIUI_VERSION = "ro.miui.ui.version.name";// miui版本key
        final String version = getSystemProperty(MIUI_VERSION);// 获取miui版本
        return !TextUtils.isEmpty(version);// miui不为空就是miui系统呀
    }
}
