package app.ui.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the app's language choice to every activity: while the checker answers true, screens
 * are shown in English whatever the system language is. Activities call the static hooks from
 * their own lifecycle methods.
 */
public class FreestyleOperationListener {

    public interface LanguageChecker {
        /** True when the English locale has to be applied over the system one. */
        boolean check();
    }

    private static LanguageChecker languageChecker;
    private static final Map<Activity, Boolean> BUILT_ENGLISH = new WeakHashMap<>();

    public static void setLanguageChecker(LanguageChecker checker) {
        languageChecker = checker;
    }

    static boolean useEnglish() {
        return languageChecker != null && languageChecker.check();
    }

    /** The locale screens should show: English when chosen, otherwise the system's. */
    public static Locale getTargetLocale() {
        if (useEnglish()) {
            return Locale.ENGLISH;
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /** The context an activity is built on, with the chosen locale. */
    public static Context wrapContext(Context base) {
        if (!useEnglish()) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return base.createConfigurationContext(configuration);
    }

    /** Remembers which choice each activity was built with. */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        BUILT_ENGLISH.put(activity, useEnglish());
    }

    /** An activity built before the language choice changed is rebuilt when it returns. */
    public static void onResume(Activity activity) {
        Boolean builtEnglish = BUILT_ENGLISH.get(activity);
        if (builtEnglish != null && builtEnglish != useEnglish()) {
            activity.recreate();
        }
    }

    public static void onDestroy(Activity activity) {
        BUILT_ENGLISH.remove(activity);
    }

    /** Keeps the chosen locale when the system configuration changes. */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        if (useEnglish()) {
            newConfig.setLocale(Locale.ENGLISH);
        }
    }
}
