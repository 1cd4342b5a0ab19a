package com.syvolor.activities.global_activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolor.R;

/**
 * Keypad for choosing a new PIN: the PIN is typed once and then again. When both entries match,
 * getLocalPasscode returns it and the listener's onSuccess gets it; when they differ, onFail runs
 * and entry starts over.
 */
public class PassCodeView extends LinearLayout implements View.OnClickListener {

    public interface PasscodeViewListener {
        void onFail();

        void onSuccess(String number);
    }

    private static final int PASSCODE_LENGTH = 4;

    private final TextView titleView;
    private final TextView dotsView;
    private PasscodeViewListener listener;
    /** Digits typed in the current entry. */
    private String input = "";
    /** The first entry, while the second one is being typed; null before that. */
    private String firstInput;
    private String localPasscode = "";

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.pass_code_view, this);
        titleView = findViewById(R.id.passcode_title);
        dotsView = findViewById(R.id.passcode_dots);
        int[] keys = {R.id.passcode_key_0, R.id.passcode_key_1, R.id.passcode_key_2, R.id.passcode_key_3,
                R.id.passcode_key_4, R.id.passcode_key_5, R.id.passcode_key_6, R.id.passcode_key_7,
                R.id.passcode_key_8, R.id.passcode_key_9, R.id.passcode_key_delete};
        for (int key : keys) {
            findViewById(key).setOnClickListener(this);
        }
        showDots();
    }

    public void setListener(PasscodeViewListener listener) {
        this.listener = listener;
    }

    /**
     * The PIN confirmed by the last matching pair of entries; empty until then.
     */
    public String getLocalPasscode() {
        return localPasscode;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passcode_key_delete) {
            if (input.length() > 0)
                input = input.substring(0, input.length() - 1);
        } else if (input.length() < PASSCODE_LENGTH) {
            // Each digit key shows its own digit.
            input = input + ((Button) v).getText();
        }
        if (input.length() == PASSCODE_LENGTH)
            onCodeEntered();
        showDots();
    }

    private void onCodeEntered() {
        String code = input;
        input = "";
        if (firstInput == null) {
            firstInput = code;
            titleView.setText(R.string.passcode_repeat);
            return;
        }
        boolean matches = firstInput.equals(code);
        firstInput = null;
        if (matches) {
            localPasscode = code;
            titleView.setText(R.string.passcode_enter_new);
            if (listener != null)
                listener.onSuccess(code);
        } else {
            titleView.setText(R.string.passcode_not_matching);
            if (listener != null)
                listener.onFail();
        }
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PASSCODE_LENGTH; i++) {
            dots.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
    }
}
