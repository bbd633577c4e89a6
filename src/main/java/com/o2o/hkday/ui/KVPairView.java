/*
 * Shows a key and a value as two text views inside a layout chosen by a subclass. Both
 * constructors inflate that layout through init and look up the two text views by the ids the
 * subclass supplies. They then fill the views either from the KVPairView XML attributes or from
 * the constructor arguments.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o2o.hkday.R;

abstract class KVPairView extends LinearLayout {

    private TextView tvKey;
    private TextView tvValue;

    public KVPairView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init has to run before setKey and setValue, since it assigns the text views they write
        // to.
        init(context);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KVPairView);
        try {
            String key = ta.getString(0);
            String value = ta.getString(1);
            setKey(key);
            setValue(value);
        } finally {
            ta.recycle();
        }
    }

    public KVPairView(Context context, CharSequence key, CharSequence value) {
        super(context);

        init(context);

        setKey(key);
        setValue(value);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(getLayout(), this, true);

        tvKey = (TextView) findViewById(getKeyViewId());
        tvValue = (TextView) findViewById(getValueViewId());
    }

    public void setKey(CharSequence key) {
        tvKey.setText(key);
    }

    public void setValue(CharSequence value) {
        tvValue.setText(value);
    }

    /**
     * These are called from the superclass constructor, before subclass fields are initialised, so
     * overrides must return constants.
     */
    abstract int getLayout();

    abstract int getKeyViewId();

    abstract int getValueViewId();
}
