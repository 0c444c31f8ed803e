/*
 * Shows a dialog with a width field and a height field, both filled with the starting size, and
 * reports a size the user confirms. When the crop view has a fixed aspect ratio, typing in one
 * field rewrites the other to match that ratio. Two flags stop the two text watchers from setting
 * each other off in a loop. On confirm, each value is checked against the crop view's minimum and
 * the maximum given to the constructor. A value out of range shows a toast and keeps the dialog
 * open; a valid pair goes to the optional listener, and then the dialog closes.
 */
package app.dialog.download;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.EditorBaseDialog;
import com.prisario.photoeditor.view.crop.CropImageView;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

public class CropSizeDialog extends EditorBaseDialog implements View.OnClickListener {

    private AppCompatEditText widthInput;
    private AppCompatEditText heightInput;

    /**
     * Upper bounds used only by the confirm check; the lower bounds come from the crop view at
     * click time.
     */
    private int maxWidth;
    private int maxHeight;

    private int initialWidth;
    private int initialHeight;

    /**
     * Each watcher sets its own flag while it writes into the other field. The other watcher,
     * which fires right away on that setText, sees the flag and does not write back, so the two
     * fields cannot keep rewriting each other.
     */
    private boolean widthEditing;
    private boolean heightEditing;

    private OnSizeConfirmListener resultListener;

    private CropImageView cropView;

    public CropSizeDialog(BaseActivity activity, int maxWidth, int maxHeight, int initialWidth, int initialHeight,
                          CropImageView cropView) {
        super(activity);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.initialWidth = initialWidth;
        this.initialHeight = initialHeight;
        this.cropView = cropView;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.cropSizeDialog;
    }

    @Override
    protected void onCreateContent(View view) {
        widthInput = view.findViewById(ResourceIds.inputWidth);
        heightInput = view.findViewById(ResourceIds.inputHeight);

        widthInput.setText(String.valueOf(initialWidth));
        heightInput.setText(String.valueOf(initialHeight));

        widthInput.setOnClickListener(this);
        heightInput.setOnClickListener(this);

        widthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                widthEditing = true;
                String origin = s.toString().trim();
                if (origin.length() == 0) {
                    // An empty field counts as 0, so clearing the width sets the height to 0. Text
                    // that still fails to parse, such as a number too large for an int, is caught
                    // below and leaves the other field as it was.
                    origin = "0";
                }
                // Height is width divided by the ratio, rounded by adding 0.5 before the int cast.
                // With a 4:3 ratio, width 400 gives 300, and width 401 gives 300.75 + 0.5, which
                // becomes 301.
                if (cropView.isFixAspectRatio() && !heightEditing) {
                    Pair<Integer, Integer> ratio = cropView.getAspectRatio();
                    try {
                        heightInput.setText(String.valueOf((int) (Integer.parseInt(origin) * 1f / (ratio.first * 1f / ratio.second) + 0.5f)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                widthEditing = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                heightEditing = true;
                String origin = s.toString().trim();
                if (origin.length() == 0) {
                    origin = "0";
                }
                if (cropView.isFixAspectRatio() && !widthEditing) {
                    Pair<Integer, Integer> ratio = cropView.getAspectRatio();
                    try {
                        // The reverse of the width watcher: width is height times the ratio. With
                        // a 4:3 ratio, height 300 gives 400.0 + 0.5, which becomes 400.
                        widthInput.setText(String.valueOf((int) (Integer.parseInt(origin) * (ratio.first * 1f / ratio.second) + 0.5f)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                heightEditing = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(ResourceIds.cancelButton).setOnClickListener(this);
        view.findViewById(ResourceIds.confirmButton).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard through the width field before the dialog goes away; both cancel
        // and a valid confirm pass through here.
        KeyboardUtils.hideKeyboard(widthInput, activity);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.inputWidth) {
            // Moves the cursor to the end of the field's text before showing the keyboard.
            widthInput.setSelection(widthInput.getText().length());
            KeyboardUtils.showKeyboard(widthInput, activity);
        } else if (id == ResourceIds.inputHeight) {
            heightInput.setSelection(heightInput.getText().length());
            KeyboardUtils.showKeyboard(heightInput, activity);
        } else if (id == ResourceIds.cancelButton) {
            dismiss();
        } else if (id == ResourceIds.confirmButton) {
            // If the width fails to parse, both values stay 0; if only the height fails, the width
            // keeps its value and the height is 0. Either way the range checks below still run on
            // those values.
            int width = 0;
            int height = 0;
            try {
                width = Integer.parseInt(widthInput.getText().toString());
                height = Integer.parseInt(heightInput.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Width is checked first, so when both values are out of range only the width toast
            // appears. The message gets the range as the text "min*max".
            if (width > maxWidth || width < cropView.getMinCropResultWidth()) {
                ToastUtils.show(activity, activity.getString(StringIds.widthRangeTip, cropView.getMinCropResultWidth() + "*" + maxWidth));
            } else if (height > maxHeight || height < cropView.getMinCropResultHeight()) {
                ToastUtils.show(activity, activity.getString(StringIds.heightRangeTip, cropView.getMinCropResultHeight() + "*" + maxHeight));
            } else {
                // The listener is optional; a valid size closes the dialog whether or not one is
                // set.
                if (resultListener != null) {
                    resultListener.onConfirm(width, height);
                }
                dismiss();
            }
        }
    }

    public void setResultListener(OnSizeConfirmListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface OnSizeConfirmListener {
        void onConfirm(int width, int height);
    }

}
