package lib.tools.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppContext;

/**
 * Stand-in for the update check against the maker's server (an outside service). It finds no
 * update: every query answers "no new version" and a manual check shows nothing. The "hide update
 * reminder" choice is kept in the app's preferences.
 */
public class UpdateManager {

    public interface UpdateListener {
        void onUpdateInfo(FreestylePhoto info);
    }

    private static final UpdateManager INSTANCE = new UpdateManager();
    private boolean reminderHidden;
    private SharedPreferences preferences;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        if (preferences == null && context != null) {
            preferences = context.getApplicationContext().getSharedPreferences("update_stand_in", Context.MODE_PRIVATE);
            reminderHidden = preferences.getBoolean("reminder_hidden", false);
        }
        return preferences;
    }

    public boolean isReminderHidden() {
        preferences(AppContext.getInstance().getContext());
        return reminderHidden;
    }

    public void setReminderHidden(boolean hidden) {
        preferences(AppContext.getInstance().getContext());
        reminderHidden = hidden;
        if (preferences != null) {
            preferences.edit().putBoolean("reminder_hidden", hidden).apply();
        }
    }

    public void queryUpdateInfo(Activity activity, UpdateListener listener) {
        preferences(activity);
        listener.onUpdateInfo(new FreestylePhoto(false));
    }

    public void checkForUpdate(Activity activity) {
        preferences(activity);
    }
}
