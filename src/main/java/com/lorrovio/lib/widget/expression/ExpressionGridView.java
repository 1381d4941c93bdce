/*
 * A 7-column grid that edits a bound EditText at its cursor. Tapping an emoticon cell inserts that
 * emoticon's name in place of the selection. Tapping cell 27 deletes backwards, removing a whole
 * emoticon name when the text before the caret ends with one. Clicks are only handled after
 * setEmojiData, which installs the click listener. After each programmatic setText, the
 * selectionPending flag lets the TextWatcher reapply the selection once.
 */
package com.lorrovio.lib.widget.expression;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.sdk.util.StringUtils;

import java.util.List;

public class ExpressionGridView extends GridView implements AdapterView.OnItemClickListener {

    private EditText editText;
    /**
     * Limit on the total text length for insertions. Deletion ignores it, and by default there is
     * no limit.
     */
    private int maxLength = Integer.MAX_VALUE;

    /**
     * Every emoticon name across all pages, used to recognise a whole name before the caret on
     * delete.
     */
    private List<String> emojiNames;
    /**
     * This page's names, indexed by cell position.
     */
    private List<String> emojis;

    /**
     * Set just before onItemClick rewrites the text, and consumed by the watcher's
     * afterTextChanged.
     */
    private boolean selectionPending;
    private boolean editSuppressed;
    private TextWatcher textWatcher = new TextWatcher() {

        // Last text seen, so repeated callbacks with identical text do nothing.
        private String lastText;

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Returns early when the text has not changed since the previous call.
            if (!s.toString().equals(lastText)) {
                lastText = s.toString();
            } else {
                return;
            }

            if (selectionPending) {
                selectionPending = false;
                // Sets the selection again to its current range.
                editText.setSelection(editText.getSelectionStart(), editText.getSelectionEnd());
            }
        }

    };

    public ExpressionGridView(Context context) {
        super(context);
        setupGrid();
    }

    public ExpressionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGrid();
    }

    private void setupGrid() {
        // Seven columns match the adapter's 28 cells as 4 rows.
        setNumColumns(7);
        setHorizontalSpacing(1);
        setVerticalSpacing(1);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setBackgroundColor(Color.TRANSPARENT);
        setCacheColorHint(0);
        setPadding(4, 0, 4, 0);
        setSelector(AppResources.drawable.background_selector);
        setGravity(Gravity.CENTER);
    }

    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Detaches the watcher from any previously bound field so one grid never watches two. The
     * argument must not be null, because it is dereferenced below.
     */
    public final void bindEditText(EditText editText) {
        if (this.editText != null) {
            this.editText.removeTextChangedListener(textWatcher);
        }
        this.editText = editText;
        this.editText.addTextChangedListener(textWatcher);
        editSuppressed = false;
    }

    /**
     * The offset goes to the adapter to choose drawables, and emojis.size() decides how many cells
     * show emoticons.
     */
    public final void setEmojiData(List<String> names, List<String> emojis, int offset) {
        this.emojiNames = names;
        this.emojis = emojis;
        setAdapter(new ExpressionAdapter(getContext(), offset, emojis.size()));
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a bound EditText, clicks do nothing.
        if (editText != null) {
            String emoji = null;
            String text = editText.getText().toString();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // first is the text before the selection and last is the text after it, so the
            // selected text is dropped on rewrite.
            String first = text.substring(0, start);
            String last = text.substring(end, text.length());

            // 退格键
            if (position == 27) {
                selectionPending = true;
                // Deletes only with an empty selection and text before the caret. If
                // StringUtils.isEmpty reports that prefix as empty, nothing is removed.
                if (start == end && first.length() > 0) {
                    if (!StringUtils.isEmpty(first)) {
                        boolean deleted = false;
                        // 删除过长的表情
                        for (String name : emojiNames) {
                            // The first name in list order that ends the prefix wins. If first is
                            // "hi" followed by a 4-character name, those 4 characters are removed.
                            if (first.endsWith(name)) {
                                deleted = true;
                                first = first.substring(0, first.length() - name.length());
                                break;
                            }
                        }
                        // 删除一个字符
                        if (!deleted) {
                            // Removes a single UTF-16 char.
                            first = first.substring(0, first.length() - 1);
                        }
                    }
                }
                // With a non-empty selection the prefix is unchanged, so this just removes the
                // selected text.
                editText.setText(first + last);
                editText.setSelection(first.length());
            } else if (position < emojis.size()) {
                emoji = emojis.get(position);

                // Counts the whole current text, including any selection being replaced. With
                // maxLength 10, length 8 and a 3-char name, 11 > 10 and nothing is inserted.
                if (text.length() + emoji.length() <= maxLength) {
                    selectionPending = true;
                    editText.setText(first + emoji + last);
                    // Clamps the caret to the text actually stored, in case the EditText holds
                    // less than was set.
                    editText.setSelection(Math.min(first.length() + emoji.length(), editText.getText().toString().length()));
                }
            }
        }
    }

}
