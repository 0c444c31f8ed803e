/*
 * Asks for the file name of a trimmed video before cutting starts. newInstance stores the source
 * RecorderFile in the arguments. onCreateView reads it back, works out the extension (".mp4" if
 * there is none) and pre-fills a "Cut_" name. Confirm rejects a blank name, makes it unique in the
 * source video's folder, dismisses the dialog and passes name plus extension to the callback.
 * Cancel only dismisses. The caller must set the callback before confirm is pressed, or the chosen
 * name goes nowhere.
 */
package com.android.recorder.videoeditor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.FileUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.FileDirUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import java.io.File;

import tool.video.screen.recorder.R;

public class CutNameDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Base name without extension. It is first the suggested name and is then replaced by the
     * confirmed unique name.
     */
    private String newName;
    /**
     * Appended directly to the name when confirming, so it keeps its leading dot (".mp4" by
     * default).
     */
    private String extension;
    private OnNameConfirmedListener callback;
    private EditText nameEdit;
    private RecorderFile recordFile;

    public static CutNameDialog newInstance(RecorderFile recorderFile) {
        CutNameDialog dialog = new CutNameDialog();
        Bundle bundle = new Bundle();
        // The key must match the one onCreateView reads.
        bundle.putParcelable("video", recorderFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return activity.getResources().getDrawable(R.drawable.dialog_background);
    }

    public void setCallback(OnNameConfirmedListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_confirm:
                // Surrounding spaces are dropped. An empty result shows an error toast and leaves
                // the dialog open for another try.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.input_error);
                    return;
                }
                // Uniqueness is checked against the folder that holds the source video.
                File parentDir = new File(recordFile.getPath()).getParentFile();
                newName = FileUtils.getUniqueFileName(name, extension, parentDir);
                dismiss();
                // The listener gets the full file name with extension, for example "Cut_clip" +
                // ".mp4" = "Cut_clip.mp4".
                if (callback != null) callback.onNameConfirmed(newName + extension);
                break;
            case R.id.delete_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a "video" argument this is null. The edit field then starts empty, and extension
        // stays unset.
        recordFile = getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_cut_video, container, false);
        nameEdit = view.findViewById(R.id.edit);
        // Input is capped at 120 characters.
        EditTextUtils.limitLength(nameEdit, 120);

        view.findViewById(R.id.delete_cancel).setOnClickListener(this);
        view.findViewById(R.id.delete_confirm).setOnClickListener(this);
        if (recordFile != null) {
            newName = FileDirUtil.getFileNameWithoutExtension(recordFile.getPath());
            extension = FileDirUtil.getExtension(recordFile.getPath(), true);
            if (TextUtils.isEmpty(extension))
                extension = ".mp4";
            // The extension is not shown in the field; it is appended again on confirm. The field
            // shows "Cut_" followed by the value returned here.
            newName = FileUtils.getUniqueFileNameWithCounter("Cut_", newName, extension, new File(recordFile.getPath()).getParentFile());
            Log.d("TAG", "onCreateView: fileName==" + newName);
            nameEdit.setText(String.valueOf("Cut_" + newName));
            // Selecting all the text lets the first keystroke replace the suggestion.
            nameEdit.setSelectAllOnFocus(true);
            KeyboardUtils.showKeyboard(nameEdit, activity);
        }
        return view;
    }

    public interface OnNameConfirmedListener {
        void onNameConfirmed(String newName);
    }
}
