/*
 * Keeps an EditText at no more than maxLength characters. After every change it checks the field's
 * full text, and if it is too long, replaces it with the leading maxLength characters. The caret
 * is put back at its old end position, clamped to the new length.
 */
package prisario.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入文本的最大长度，超出部分被截掉
 *
 */

public class MaxLengthTextWatcher implements TextWatcher {

    private final int maxLength;
    private final EditText editText;

    public MaxLengthTextWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable1 = editText.getText();
        int len = editable1.length();
        if (len > maxLength) {
            // The caret end must be read before setText, which resets the selection. Example: with
            // maxLength 5, "abcdefg" with the caret at 7 becomes "abcde" with the caret at 5.
            int selEndIndex = Selection.getSelectionEnd(editable1);
            String str = editable1.toString();
            //截取新字符串
            String newStr = str.substring(0, maxLength);
            editText.setText(newStr);
            editable1 = editText.getText();

            //新字符串的长度
            int newLen = editable1.length();
            //旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                selEndIndex = editable1.length();
            }
            //设置新光标所在的位置
            Selection.setSelection(editable1, selEndIndex);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
