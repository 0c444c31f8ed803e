/*
 * Shows a dialog with a negative button, an action button and a container that is visible only
 * when the native-ad flag is set. The factory methods put both flags in the arguments bundle, and
 * onCreateView reads them back. Any button click closes the dialog; the action button first calls
 * the optional callback.
 */
package app.dialog.download;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.res.ResourceIds;
import app.res.LayoutIds;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.lb.library.DimenUtils;
import com.lb.library.DrawableUtils;

public class NativeAdDialog extends BaseDialogFragment<BActivity> implements
        View.OnClickListener {


    private boolean nativeAd;
    private boolean draftOption;
    private ActionCallback callback;

    /**
     * Both flags false, so the ad container is hidden.
     */
    public static NativeAdDialog newInstance() {
        return createInstance(false, false);
    }

    /**
     * Sets the native-ad flag, so the ad container is shown.
     */
    public static NativeAdDialog newInstanceWithNativeAd(boolean draftOption) {
        return createInstance(true, draftOption);
    }

    /**
     * Keeping the flags in the arguments bundle lets a fragment that the system recreates read the
     * same values again.
     */
    private static NativeAdDialog createInstance(boolean nativeAd, boolean draftOption) {
        Bundle args = new Bundle();
        args.putBoolean("key_native_ad", nativeAd);
        args.putBoolean("key_draft_option", draftOption);
        NativeAdDialog fragment = new NativeAdDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Drawable getWindowBackground() {
        return DrawableUtils.createRoundRectDrawable(DimenUtils.dp2px(activity, 14), Color.WHITE);
    }

    @Override
    protected void setupWindowParams(WindowManager.LayoutParams layoutParams) {
        super.setupWindowParams(layoutParams);

        layoutParams.y = -DimenUtils.dp2px(activity, 32);
    }

    /**
     * The callback is a plain field, not an argument, so a recreated fragment has none until this
     * is called again. Pass a subclass that overrides onAction, since the base ActionCallback
     * throws.
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The negative button has no extra step; it only reaches the dismiss below.
        if (id == ResourceIds.negativeButton) {

        } else if (id == ResourceIds.actionButton) {
            if (callback != null) callback.onAction();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            nativeAd = arguments.getBoolean("key_native_ad");
            draftOption = arguments.getBoolean("key_draft_option");
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.nativeAdDialog, null);

        view.findViewById(ResourceIds.negativeButton).setOnClickListener(this);
        view.findViewById(ResourceIds.actionButton).setOnClickListener(this);
        // GONE also removes the container's space from the layout.
        view.findViewById(ResourceIds.nativeAdContainer).setVisibility(nativeAd ? View.VISIBLE : View.GONE);
        return view;
    }
}
