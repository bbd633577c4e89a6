/*
 * Shows a captioned single text field with a hint line, whose value is simply the field's current
 * text. Both constructors inflate the same layout and look up the three views. The attribute
 * constructor then applies the caption, required flag and hint. Value-change listeners are
 * notified on every edit.
 */
package com.o2o.hkday.ui.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.o2o.hkday.R;

public class OptionViewText extends OptionView {

    public static final String TYPE = "text";

    private TextView captionView;

    private EditText inputView;

    private TextView hintView;

    public OptionViewText(Context context) {
        super(context);
        init(context);
    }

    public OptionViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Only the caption, hint and required attributes are read here; no list is used by a text
        // option.
        TypedArray taArray = context.obtainStyledAttributes(attrs, R.styleable.OptionView);
        try {
            // styleable indices: 0 caption, 1 hint, 2 required
            String caption = taArray.getString(0);
            String hint = taArray.getString(1);
            boolean required = taArray.getBoolean(2, false);

            setCaption(caption, required);
            setHint(hint);
        } finally {
            taArray.recycle();
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.event_option_view_text, this);

        captionView = (TextView) findViewById(R.id.text_title);
        inputView = (EditText) findViewById(R.id.text_edit);
        hintView = (TextView) findViewById(R.id.text_hint);
    }

    public TextView getCaptionView() {
        return captionView;
    }

    public EditText getInputView() {
        return inputView;
    }

    public TextView getHintView() {
        return hintView;
    }

    @Override
    public void setValue(String defaultValue) {
        // setText goes through the EditText's text-change path, so any watcher already bound here
        // also fires for values set in code.
        inputView.setText(defaultValue);
    }

    @Override
    public String getValue() {
        return inputView.getText().toString();
    }

    @Override
    public void setOnValueChangeListener(final OnValueChangeListener listener) {
        if (!isValidEventBindState()) {
            return;
        }
        // addTextChangedListener adds another watcher rather than replacing one, so each call
        // leaves a further listener that gets every change.
        inputView.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The listener gets the whole field text after each edit, not just the
                        // changed span; typing "ab" reports "a" and then "ab".
                        listener.onValueChanged(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
    }

}
