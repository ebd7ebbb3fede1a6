/*
 * Blocks emoji input in a text field by watching every edit. beforeTextChanged saves the whole
 * text before each user edit, and onTextChanged inspects only the newly inserted span. If
 * containsEmoji finds a rejected character there, a toast is shown and the saved text is put back
 * with the cursor at the end. The selfChange flag ties the two callbacks together: it is set
 * before the restoring setText, so the watcher's own callbacks for that restore skip both the
 * snapshot and the check, and it is cleared again in the next onTextChanged.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldevo.base.log.Logger;

/**
 * 包含Emoji表情的EditText
 */
public class ContainsEmojiEditText extends EditText{
    /**
     * Kept only so the rejection toast has a context.
     */
    private Context context;
    /**
     * 为true时说明文本是本类自己还原的，此时跳过一次检测
     */
    private boolean selfChange;
    /**
     * 输入前的光标结束位置
     */
    private int lastSelectionEnd;
    /**
     * Snapshot of the text before the latest user edit; setText puts it back when an emoji is
     * inserted.
     */
    private String lastText;

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
        initTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initTextWatcher();
    }

    /**
     * 添加过滤表情符号的输入监听
     */
    private void initTextWatcher(){
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                try {

                    Logger.error("onTextChanged ", "onTextChanged CharSequence = " + text + " start = " +
                            start + " before =" + before + " count = " + count);
                    if(selfChange){
                        // Cleared here because setText runs this callback before it returns; the
                        // next user edit is then checked normally.
                        selfChange = false;
                        return;
                    }
                    if(count >= 2){//表情符号的字符长度最小为2
                        // The inserted text begins at start.
                        // For example, start 3 and count 2 give chars 3..5.
                        CharSequence input = text.subSequence(start, start + count);
                        if(containsEmoji(input.toString()) == true){
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            selfChange = true;
                            Toast.makeText(context, "该功能不支持表情符号~", Toast.LENGTH_SHORT).show();
                            // selfChange must already be true here, since this call runs
                            // beforeTextChanged and onTextChanged again before returning.
                            setText(lastText);
                            CharSequence ss= getText();
                            if( ss instanceof Spannable){
                                // The restored text gets the cursor at its end, not at the
                                // position recorded before the edit.
                                Selection.setSelection( (Spannable)ss, ss.length() );
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception is only printed; the text keeps whatever state it had reached.
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // During a restore the snapshot is left alone, so lastText still holds the text
                // from before the emoji.
                if(selfChange){
                    return;
                }
                //记录输入表情前EditText的光标位置
                lastSelectionEnd = getSelectionEnd(); //保留上次光标位置
                lastText = s.toString();
                Logger.error("onTextChanged ", "onTextChanged CharSequence = " + s + " start = " +
                        start + " before =" + count + " count = " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // Scans UTF-16 chars one by one and stops at the first that fails isValidChar, so a
            // string whose second char is 0xD83D returns true at index 1 without looking further;
            // an empty string returns false.
            if (!isValidChar(codePoint)) {
                //含有emoji表情
                return true;
            }
        }
        //如果都OK，是可以的
        return false;
    }

    /**
     * 判断是否是非Emoji的合法字符
     */
    private static boolean isValidChar(char codePoint) {
        // Accepts NUL, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD; any
        // other char counts as invalid, including the other control chars below 0x20, 0xFFFE,
        // 0xFFFF and the surrogate halves 0xD800 to 0xDFFF that Java uses to store characters
        // above U+FFFF, as most emoji are.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
