/*
 * Lets the user rename a recording. setRecorderFile must be called before the views are set up,
 * because setupViews reads originalName and afterTextChanged reads recorderFile. The input starts
 * with the current title. The rename button becomes active only when the text is non-empty,
 * differs from the original, and no .mp4 file of that name exists in the same folder. On rename,
 * names with special characters are refused with a toast. Otherwise the dialog closes and
 * RecorderFileActions renames the file; when it completes, the callback receives the entered name.
 */
package com.android.recorder.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.EditTextUtils;
import com.android.recorder.settings.RecorderFileActions;
import com.android.recorder.settings.SystemUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;

import java.io.File;

import tool.video.screen.recorder.R;

public class RenameDialog
        extends BaseDialog<String>
        implements View.OnClickListener, TextWatcher {
    private String originalName;
    private RecorderFile recorderFile;
    private EditText nameInput;
    private TextView renameButton;

    public RenameDialog(Context context) {
        super(context);
    }

    private void renameFile() {
        // notifyRenamed is passed as the completion action, so the callback fires only when
        // RecorderFileActions runs it. The callback reads the name from the input field at that
        // moment.
        RecorderFileActions.renameFile(context, recorderFile, getInputName(), this::notifyRenamed);
    }

    private String getInputName() {
        return nameInput.getText().toString();
    }

    private boolean isNameChanged(String currentName) {
        return !originalName.equals(currentName);
    }

    private void notifyRenamed() {
        if (callback != null) {
            callback.onResult(getInputName());
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void afterTextChanged(Editable editable) {
        // The button is disabled when the input is empty or the same as the original title, and
        // enabled otherwise.
        if (editable.length() == 0 || !isNameChanged(editable.toString())) {
            renameButton.setClickable(false);
            renameButton.setTextColor(context.getResources().getColor(R.color.unclickable_color));
        } else {
            renameButton.setClickable(true);
            renameButton.setTextColor(context.getResources().getColor(R.color.theme_color));
        }
        // This check runs after the first one and overrides it. For example, a recording at
        // /x/rec.mp4 with input "trip" is tested against /x/trip.mp4. If that file exists, the
        // button is disabled even though the name changed.
        String targetName = new File(recorderFile.getPath()).getParent() + "/" + getInputName() + ".mp4";
        if (new File(targetName).exists()) {
            renameButton.setClickable(false);
            renameButton.setTextColor(context.getResources().getColor(R.color.unclickable_color));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dailog_rename_layout;
    }

    @Override
    protected void setupViews() {
        nameInput = findViewById(R.id.rename_et);
        // The length of the original title is passed to EditTextUtils.setInputLimit. The value is
        // 0 when the title is empty.
        EditTextUtils.setInputLimit(nameInput, TextUtils.isEmpty(originalName) ? 0 : originalName.length());
        renameButton = findViewById(R.id.rename_rename);
        renameButton.setTextColor(context.getResources().getColor(R.color.unclickable_color));
        findViewById(R.id.rename_cancel).setOnClickListener(this);
        renameButton.setOnClickListener(this);
        renameButton.setClickable(false);
        // The prefill is set before the text listener is attached, so it does not trigger
        // afterTextChanged and the button stays disabled until the user edits the text.
        nameInput.setText(originalName);
        nameInput.addTextChangedListener(this);
        // The keyboard is requested 300 ms later, after the dialog's window has had time to
        // appear.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(nameInput, context);
            }
        }, 300L);
    }

    @Override
    protected int getWindowMode() {
        return 1;
    }

    public void setRecorderFile(RecorderFile file) {
        // This throws for a null file or an empty title, so originalName is never empty once it is
        // set.
        if (file == null || TextUtils.isEmpty(file.getTitle())) {
            throw new NullPointerException("RenameDialog recorderFile is no data");
        }
        recorderFile = file;
        originalName = file.getTitle();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rename_cancel:
                dismiss();
                break;
            case R.id.rename_rename:
                if (SystemUtils.hasSpecialChars(getInputName())) {
                    ToastUtils.show(context, R.string.limit_input);
                    return;
                }

                // The dialog is dismissed before the rename starts.
                dismiss();
                renameFile();
                break;
            case R.id.rename_et:
                if (!nameInput.isFocusable()) {
                    nameInput.setSelection(originalName.length());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
}
