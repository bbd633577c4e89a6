/*
 * Shows a captioned drop-down choice built from a string list, with a hint line under it. Both
 * constructors inflate the same layout and look up the caption, spinner and hint views, and the
 * attribute constructor can also load the list from a text-array attribute. setSelectList stores
 * the list and builds a fresh adapter over it. setValue, the dropdown rows and the selection
 * listener all read that list, so it must be set before they are used. An entry equal to the
 * pleaseselect string resource acts as a placeholder: it is disabled in the dropdown and reads as
 * no value.
 */
package com.o2o.hkday.ui.forms;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.o2o.hkday.R;

import java.util.ArrayList;
import java.util.List;

public class OptionViewSelect extends OptionView {

    public static final String TYPE = "select";

    private Context context;

    private TextView captionView;

    private Spinner inputView;

    private TextView hintView;

    private List<String> selectList;

    public OptionViewSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
        // Attributes are read only after init has inflated the layout, so setCaption and setHint
        // below have views to work on.
        TypedArray taArray = context.obtainStyledAttributes(attrs, R.styleable.OptionView);
        try {
            // styleable indices: 0 caption, 1 hint, 2 required, 3 list
            String caption = taArray.getString(0);
            boolean required = taArray.getBoolean(2, false);
            String hint = taArray.getString(1);
            // The list attribute is optional; when it is absent, selectList stays null until
            // setSelectList is called.
            CharSequence[] list = taArray.getTextArray(3);
            if (list != null) {
                List<String> items = new ArrayList<String>();
                for (CharSequence item : list) {
                    items.add(item.toString());
                }
                setSelectList(items);
            }

            setCaption(caption, required);
            setHint(hint);

        } finally {
            // The TypedArray is recycled in finally so it is released even if reading an attribute
            // throws.
            taArray.recycle();
        }
    }

    /**
     * The code-only constructor sets no list, so callers must call setSelectList before setValue
     * or before a selection can be reported.
     */
    public OptionViewSelect(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * Each call builds and installs a new adapter over the given list, replacing any earlier one.
     */
    public void setSelectList(List<String> selectList ) {
        this.selectList = selectList;
        initAdaptor(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children to this view, which lets
        // findViewById below find them.
        inflater.inflate(R.layout.event_option_view_spinner, this);

        captionView = (TextView) findViewById(R.id.text_title);
        inputView = (Spinner) findViewById(R.id.spinner);
        hintView = (TextView) findViewById(R.id.text_hint);
    }

    private void initAdaptor(final Context context) {
        ArrayAdapter<String> adaptor = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, selectList ) {
                    @Override
                    public boolean isEnabled(int position) {
                        // Disabling the placeholder row keeps the user from choosing it again once
                        // a real item is selected.
                        if (context.getString(R.string.pleaseselect).equals(selectList.get(position))) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View mView = super.getDropDownView(position, convertView, parent);
                        final TextView mTextView = (TextView) mView;
                        // A newly created row still has its default colors, so they are saved in
                        // its tag; a recycled row already carries that tag.
                        if (convertView == null) {
                            mTextView.setTag(mTextView.getTextColors());
                        }
                        // Posting the call defers it to the view's message queue, so multi-line
                        // wrapping is applied after the row is laid out.
                        mTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                mTextView.setSingleLine(false);
                            }
                        });
                        // The first row is always drawn gray, whatever its text, and every other
                        // row gets its saved colors back, so a reused grayed row is not left gray.
                        if (position == 0) {
                            mTextView.setTextColor(Color.GRAY);
                        } else {
                            mTextView.setTextColor((ColorStateList) mTextView.getTag());
                        }
                        return mView;
                    }
                };
        inputView.setAdapter(adaptor);
    }

    public TextView getCaptionView() {
        return captionView;
    }

    public Spinner getInputView() {
        return inputView;
    }

    public TextView getHintView() {
        return hintView;
    }

    @Override
    public void setValue(String defaultValue) {
        // A value missing from the list falls back to position 0; with ["pleaseselect", "A", "B"],
        // setValue("C") selects index 0.
        inputView.setSelection(findPositionByValue(defaultValue));
    }

    @Override
    public void setOnValueChangeListener(final OnValueChangeListener listener) {
        if (!isValidEventBindState()) {
            return;
        }
        // setOnItemSelectedListener replaces any earlier listener, so only the last one bound is
        // notified.
        inputView.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            // The placeholder is reported to the listener as null, whereas
                            // getValue returns an empty string for it.
                            if (context.getString(R.string.pleaseselect).equals(selectList.get(position))) {
                                listener.onValueChanged(null);
                            } else {
                                listener.onValueChanged(selectList.get(position));
                            }
                        }

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        if(listener!=null){
                            listener.onValueChanged(null);
                        }
                    }

                });
    }

    @Override
    public String getValue() {
        String string = (String) inputView.getSelectedItem();
        // When nothing is selected, getSelectedItem returns null, the equals check fails, and null
        // is returned.
        if (context.getString(R.string.pleaseselect).equals(string)) {
            return "";
        } else {
            return string;
        }
    }

    private int findPositionByValue(String value) {
        int index = selectList.indexOf(value);
        return index < 0 ? 0 : index;
    }

}
