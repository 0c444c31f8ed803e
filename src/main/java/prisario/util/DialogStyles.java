/*
 * Builds CommonDialog parameters with a fixed look: black title and message, one button text
 * colour shared by all three buttons, and IconResources drawables for the dialog and button
 * backgrounds. Every resource is resolved through the application context from AppContext, not a
 * caller's context.
 */
package prisario.util;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.lb.library.AppContext;
import com.lb.library.dialog.CommonDialog;

public class DialogStyles {

    public static Context getContext() {
        return AppContext.getInstance().getContext();
    }

    public static CommonDialog.DialogParams createDialog(int buttonTextColor) {
        return createStyledDialog(buttonTextColor, IconResources.iconSecondary);
    }

    /**
     * buttonTextColor is a color resource id and background a drawable resource id. Both are
     * resolved through the application context.
     */
    public static CommonDialog.DialogParams createStyledDialog(int buttonTextColor, int background) {
        CommonDialog.DialogParams builder = CommonDialog.DialogParams.create(getContext());
        builder.titleColor = Color.BLACK;
        builder.messageColor = Color.BLACK;
        builder.backgroundDrawable = ContextCompat.getDrawable(getContext(), background);
        int btnRgb = ContextCompat.getColor(getContext(), buttonTextColor);
        builder.positiveButtonTextColor = btnRgb;
        builder.negativeButtonTextColor = btnRgb;
        builder.neutralButtonTextColor = btnRgb;
        // Only the positive and negative buttons get this background. The neutral button shares
        // the text colour but keeps its default background.
        builder.positiveButtonBackground = ContextCompat.getDrawable(getContext(), IconResources.iconPrimary);
        builder.negativeButtonBackground = ContextCompat.getDrawable(getContext(), IconResources.iconPrimary);
        return builder;
    }

}
