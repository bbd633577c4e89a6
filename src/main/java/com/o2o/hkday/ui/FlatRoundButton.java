/*
 * A rounded outline button built from an inflated layout whose root background is a
 * GradientDrawable, with text and a tint color read from attributes. applyState is the single
 * place that paints it. When pressed with hover response on, or when the state is STATE_ACTIVE, it
 * is filled with the tint and has white text; otherwise it has a white fill and tinted text. The
 * touch listener, setHoverRespond and setButtonState each update their flag and then call
 * applyState.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o2o.hkday.R;

public class FlatRoundButton extends LinearLayout{

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ACTIVE = 1;

    private TextView tv;
    private View root;
    private int tintColor;
    private int buttonState = STATE_NORMAL;

    private boolean hovered = false;
    private boolean hoverRespond = true;


    public FlatRoundButton(Context context) {
        super(context);
        init(context, null);
    }

    public FlatRoundButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FlatRoundButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.button_flat_round, this);

        CharSequence t;
        int color;

        // bind view first
        tv = findViewById(R.id.text);
        root = findViewById(R.id.root);

        // init attr
        if(attrs != null) {
            TypedArray array =
                    context.
                            obtainStyledAttributes(attrs, R.styleable.FlatRoundButton);
            // Styleable entries are read by position: 0 is the tint color and 1 the text. A
            // missing color falls back to productServiceColor, and a missing text gives null.
            t = array.getText(1);
            color = array
                    .getColor(0
                    , context.getResources().getColor(R.color.productServiceColor));
            array.recycle();
        } else {
            t = "";
            color = context.getResources().getColor(R.color.productServiceColor);
        }

        // apply attr to view
        tv.setText(t);
        tintColor = color;
        ((GradientDrawable)root.getBackground()).setStroke(1, color);

        // init hover detect
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // UP and CANCEL clear the pressed look. Returning false lets click listeners still
                // receive the event.
                hovered = motionEvent.getActionMasked() != MotionEvent.ACTION_UP
                        && motionEvent.getActionMasked() != MotionEvent.ACTION_CANCEL;
                applyState();
                return false;
            }
        });

        // Paints the starting look, since the call above set only the outline.
        applyState();

    }

    private void applyState() {
        // With hoverRespond false, presses change nothing, while STATE_ACTIVE still fills the
        // button.
        boolean hovered = this.hovered && hoverRespond;
        if(hovered || buttonState == STATE_ACTIVE) {
            tv.setTextColor(Color.WHITE);
            ((GradientDrawable)root.getBackground()).setStroke(1, tintColor);
            ((GradientDrawable)root.getBackground()).setColor(tintColor);
        } else {
            tv.setTextColor(tintColor);
            ((GradientDrawable)root.getBackground()).setStroke(1, tintColor);
            ((GradientDrawable)root.getBackground()).setColor(Color.WHITE);
        }
    }

    public void setText(CharSequence t) {
        // Looks the text view up again; it is the same view already held in tv.
        TextView tv = findViewById(R.id.text);
        tv.setText(t);
    }

    public void setHoverRespond(boolean hoverRespond) {
        this.hoverRespond = hoverRespond;
        applyState();
    }

    /**
     * Any value other than STATE_ACTIVE, not only STATE_NORMAL, gives the outline look.
     */
    public void setButtonState(int buttonState) {
        this.buttonState = buttonState;
        applyState();
    }

}
