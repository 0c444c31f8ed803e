/*
 * Base for permission requests that explain themselves in a CommonDialog before asking again.
 * launchRequest picks the dialog mode from whether the system wants a rationale for the first
 * permission. configureDialog fills in the title, texts, buttons and listeners, and subclasses
 * supply the positive button action through createPositiveListener. The static helpers take an
 * Activity, a Fragment or a plain Context as one Object and dispatch on its type to request
 * permissions, start activities or open the app settings page.
 */
package prisario.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lb.library.AppContext;
import com.lb.library.dialog.CommonDialog;

import prisario.util.DialogStyles;
import app.media.util.StringResources;

public abstract class PermissionRequest {

    /**
     * Null in the overlay and document tree subclasses. hasRationale treats null or empty as no
     * rationale.
     */
    public final String[] permissions;
    public final Context context;
    public Fragment fragment;
    protected String grantText = null;
    protected String denyText = null;
    protected DialogInterface.OnClickListener positiveListener = null;
    protected DialogInterface.OnClickListener negativeListener = null;
    protected DialogInterface.OnDismissListener dismissListener = null;


    public PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    /**
     * Resolution order: an Activity itself, then a Fragment's context when attached, then any
     * other Context. A detached Fragment or any other object falls back to the application
     * context.
     */
    public static Context getContext2(Object object) {
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Fragment) {
            Context fragmentContext = ((Fragment) object).getContext();
            if (fragmentContext != null) {
                return fragmentContext;
            }
        } else if (object instanceof Context) {
            return (Context) object;
        }
        return AppContext.getInstance().getContext();
    }

    @Deprecated
    public static boolean isRationaleNeeded(Context context, String permission) {
        if (context instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        }
        return false;
    }

    /**
     * Below API 23 an Activity target gets no call at all, since runtime permissions start at that
     * level. A Fragment is always asked, and any other object, including a plain Context, is
     * ignored.
     */
    public static void requestPermissions2(Object object, String[] permissions, int requestCode) {
        if (object instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) object).requestPermissions(permissions, requestCode);
            }
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void openAppSettings(Object object, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getContext2(object).getPackageName(), null));
        // Activities and fragments start the screen for a result so the request code comes back. A
        // plain context can only start it without a result.
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, requestCode);
        } else {
            getContext2(object).startActivity(intent);
        }
    }

    private boolean hasRationale() {
        // Only the first permission is consulted. The check needs an Activity context, and any
        // other context yields false, which selects the deny-text dialog.
        return permissions != null && permissions.length != 0 && shouldShowRationale(context, permissions[0]);
    }

    public static boolean shouldShowRationale(Context context, String permission) {
        if (context instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        }
        return false;
    }

    public static void startActivityCompat(Object object, Intent intent, int requestCode) {
        // Unlike openAppSettings, this skips a detached Fragment and falls through to a plain
        // startActivity on the resolved context.
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof Fragment && ((Fragment) object).getContext() != null) {
            ((Fragment) object).startActivityForResult(intent, requestCode);
        } else {
            getContext2(object).startActivity(intent);
        }
    }

    /**
     * 解决第一次拒绝后以防第二次直接拒绝，点拒绝后去设置跳转
     *
     * @param dialog 对话框参数
     * @param isFirst 是否是第一次拒绝触发
     * @return 对话框参数
     */
    public CommonDialog.DialogParams configureDialog(CommonDialog.DialogParams dialog, final boolean isFirst) {
        // The dialog can't be cancelled by the usual means. The key listener below closes it when
        // the back key is released, and that dismissal still reaches the dismiss listener.
        dialog.cancelable = false;
        dialog.canceledOnTouchOutside = false;
        dialog.title = context.getString(StringResources.titleRes);
        // isFirst true pairs the grant text with the grant button label, and false pairs the deny
        // text with the deny label. Either text is null unless a builder or setter supplied it.
        dialog.message = isFirst ? getGrantText() : getDenyText();
        dialog.negativeButtonText = context.getString(StringResources.negativeRes);
        dialog.positiveButtonText = context.getString(isFirst ? StringResources.grantRes : StringResources.denyRes);
        dialog.negativeButtonListener = getNegativeListener();
        dialog.positiveButtonListener = createPositiveListener(isFirst);
        dialog.onDismissListener = getDismissListener();
        dialog.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                // Returning false leaves the key event to normal handling after the dismiss.
                return false;
            }
        };
        return dialog;
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public DialogInterface.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    public abstract DialogInterface.OnClickListener createPositiveListener(boolean firstDeny);

    public String getGrantText() {
        return grantText;
    }

    public String getDenyText() {
        return denyText;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setGrantText(String grantText) {
        this.grantText = grantText;
    }

    public void setDenyText(String denyText) {
        this.denyText = denyText;
    }

    public void launchRequest(int buttonTextColor) {
        // Example: when the first permission has a rationale, the dialog opens in first mode and
        // its default positive button re-requests. With no rationale it opens in deny mode and the
        // button leads to settings.
        showDialog(DialogStyles.createDialog(buttonTextColor), hasRationale());
    }

    public void showDialog(CommonDialog.DialogParams builder, boolean firstDeny) {
        if (context instanceof Activity) {
            CommonDialog.show((Activity) context, configureDialog(builder, firstDeny));
        } else {
            new CommonDialog(context, configureDialog(builder, firstDeny)).show();
        }
    }

}
