/*
 * Upgrade step that runs only when the saved version is below 111. It rescales image last-modified
 * values on a background thread: values of at least 1001×10^12 are divided by 1000, and the
 * changed records are written back in one batch.
 */
package com.android.recorder.upgrade;

import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.CollectionUtils;
import com.lb.library.LogUtil;
import com.lb.library.thread.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class ImageDateFixTask extends UpgradeTask {


    @Override
    public void upgrade() {
        super.upgrade();

        // The try covers only the version check and the submission. Exceptions thrown later inside
        // the runnable on the executor are not caught here.
        try {
            if (isApplicable(111)) {
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<RecorderFile> fixedRecorderFiles = new ArrayList<>();
                        List<RecorderFile> recorderFiles = RecorderFileDao.getInstance().queryImages();
                        for (RecorderFile recorderFile : recorderFiles) {
                            // For example, 1,600,000,000,000,000 / 10^12 = 1600, which exceeds
                            // 1000, so it becomes 1,600,000,000,000. Values up to
                            // 1,000,999,999,999,999 give a quotient of 1000 and stay unchanged.
                            if (recorderFile.getLastModified() > 0
                                    && recorderFile.getLastModified() / 1000000000000L > 1000) {
                                recorderFile.setLastModified(recorderFile.getLastModified() / 1000);
                                fixedRecorderFiles.add(recorderFile);
                            }
                        }

                        // Called even when no record changed, with an empty list.
                        RecorderFileDao.getInstance().updateImages(fixedRecorderFiles);

                        LogUtil.debug("DevLog", "图片日期错误修复 Size = " + CollectionUtils.size(fixedRecorderFiles));
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }
}
