/*
 * Binds a String State both ways to an EditText or an OptionView, with each side copying its value
 * into the other. Equality checks stop a copy from bouncing back forever.
 */
package com.o2o.hkday.presenters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.o2o.hkday.ui.forms.OptionView;

public class StateBindings {
    public static void linkEditText(final State<String> state, final EditText et, final boolean realTime) {
        state.addListener(new State.Consumer2<String, String>() {
            @Override
            public void consume(@NonNull String newValue, @Nullable String oldValue) {
                // Writes to the view only when its text differs, so the TextWatcher that setText
                // triggers sees equal text and does not set the state again.
                if (!et.getText().toString().equals(state.get())) {
                    et.setText(state.get());
                }
            }
        });
        // With realTime the state follows each keystroke from onTextChanged, and otherwise it is
        // set from afterTextChanged. Both callbacks fire on every edit, and the flag picks which
        // one acts.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (realTime && !et.getText().toString().equals(state.get())) {
                    state.set(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!realTime && !et.getText().toString().equals(state.get())) {
                    state.set(s.toString());
                }
            }
        });
    }

    public static void linkOptionView(State<String> state, final OptionView optionView) {
        state.addListener(new State.Consumer2<String, String>() {
            @Override
            public void consume(@NonNull String newValue, @Nullable String oldValue) {
                // Skips setValue when the view already shows the state's value, which ends the
                // round trip started by onValueChanged.
                if (!optionView.getValue().equals(state.get())) {
                    optionView.setValue(state.get());
                }
            }
        });
        optionView.setOnValueChangeListener(new OptionView.OnValueChangeListener() {
            @Override
            public void onValueChanged(String newValue) {
                state.set(newValue);
            }
        });
    }
}
