/*
 * Base class for one labelled form field. Subclasses inflate their own caption, input and hint
 * views and supply value access, while this class writes caption and hint text through those
 * views. A static registry maps field type names to consecutive integer ids. The list adapter uses
 * these ids as view types, so a recycled row is only reused for the same kind of field.
 */
package com.o2o.hkday.ui.forms;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public abstract class OptionView extends RelativeLayout {

    public interface OnValueChangeListener {
        void onValueChanged(String value);
    }

    /**
     * The static block below registers text = 0, date = 1 and select = 2, so typeCount is 3 unless
     * more types are registered.
     */
    private static Map<String, Integer> optionTypes;
    private static int _id = 0;

    static {
        registerOptionType("text");
        registerOptionType("date");
        registerOptionType("select");
    }

    static int registerOptionType(String type) {
        int typeId = _id++;
        if (optionTypes == null) {
            optionTypes = new HashMap<>();
        }
        optionTypes.put(type, typeId);
        return typeId;
    }

    public static int typeCount() {
        return optionTypes.size();
    }

    /**
     * Unboxes the map value, so an unregistered name throws NullPointerException; call
     * supportsType first.
     */
    public static int getViewType(String typeName) {
        return optionTypes.get(typeName);
    }

    public static boolean supportsType(String typeName) {
        return optionTypes.containsKey(typeName);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionView(Context context) {
        super(context);
    }

    public void setCaption(CharSequence caption, boolean required) {
        getCaptionView().setText(withRequiredIndicator(caption, required));
    }

    public void setHint(CharSequence hint) {
        // A null or empty hint hides the hint view entirely, so it takes no space.
        if (hint == null || hint.toString().isEmpty()) {
            getHintView().setVisibility(GONE);
        } else {
            getHintView().setVisibility(VISIBLE);
            getHintView().setText(hint);
        }
    }

    public abstract TextView getCaptionView();

    public abstract View getInputView();

    public abstract TextView getHintView();

    public abstract void setOnValueChangeListener(OnValueChangeListener v);

    public abstract void setValue(String value);

    public abstract String getValue();

    /**
     * Listeners may only be bound while the field holds no value. Otherwise the error is logged
     * and false tells the caller to skip the binding.
     */
    protected boolean isValidEventBindState() {
        if (getValue() == null || getValue().isEmpty()) {
            return true;
        }
        // warning: binding listener should not be called afterwards.
        Log.e("OptionView", "", new IllegalStateException("Cannot bind listener after setting option value."));
        return false;
    }

    public static CharSequence withRequiredIndicator(CharSequence string, boolean required) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(string);
        if (required) {
            text.append(" *");
            // The span covers exactly the two appended characters. For example, caption "Name"
            // (length 4) colours positions 4 to 6, the space and the asterisk, red.
            text.setSpan(new ForegroundColorSpan(Color.RED), string.length(), string.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
