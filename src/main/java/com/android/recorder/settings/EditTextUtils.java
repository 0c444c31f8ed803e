/*
 * Restricts an EditText by dropping typed single spaces and attaching a MaxLengthTextWatcher whose
 * limit is never below 50.
 */
package com.android.recorder.settings;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import prisario.util.MaxLengthTextWatcher;

public class EditTextUtils {


    public static void setInputLimit(EditText editText, int limit) {
        // 过滤空格输入
        editText.setFilters(new InputFilter[]{new InputFilter(){

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source.equals(" ")){
                    return "";
                }
                return null;
            }
        }});
        // Math.max raises small limits: a limit of 20 becomes 50, while 80 stays 80.
        editText.addTextChangedListener(new MaxLengthTextWatcher(Math.max(limit,50), editText));
    }

}
