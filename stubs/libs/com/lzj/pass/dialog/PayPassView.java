// Stand-in for the AlipayPassDialog library's PayPassView (com.lzj.pass.dialog), written from this
// app's calls: a six-digit pay-password pad. Digits typed on its keypad fill six boxes (shown as
// dots); the sixth one reports the password. A close button and a "forgot password" link report
// themselves too.
package com.lzj.pass.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the typed digits in password and shows one dot per digit in boxes, so the dot at index
 * length-1 is filled on each key press and the box at the new length is cleared on delete. The
 * constructor collects the ten digit keys in grid order into digitKeys and then calls
 * setRandomNumber to label them. The sixth digit hands the whole string to onPassFinish; password
 * is not cleared here, so further digits are ignored until the delete key removes some.
 */
public class PayPassView extends LinearLayout {
    private static final int LENGTH = 6;

    public interface OnPayClickListener {
        void onPassFinish(String passContent);

        void onPayClose();

        void onPayForget();
    }

    private final StringBuilder password = new StringBuilder();
    private final TextView[] boxes = new TextView[LENGTH];
    private final List<TextView> digitKeys = new ArrayList<>();
    private OnPayClickListener listener;

    public PayPassView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        FrameLayout header = new FrameLayout(context);
        header.addView(text("请输入支付密码", 17, Color.BLACK), new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = text("✕", 20, Color.GRAY);
        close.setOnClickListener(v -> {
            if (listener != null) listener.onPayClose();
        });
        header.addView(close, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        addView(header);

        LinearLayout boxRow = new LinearLayout(context);
        boxRow.setPadding(dp(16), dp(8), dp(16), dp(8));
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = text("", 20, Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(dp(1), Color.LTGRAY);
            boxes[i].setBackground(border);
            boxRow.addView(boxes[i], new LayoutParams(0, dp(48), 1f));
        }
        addView(boxRow);

        TextView forget = text("忘记密码？", 14, Color.rgb(0x1E, 0x88, 0xE5));
        forget.setOnClickListener(v -> {
            if (listener != null) listener.onPayForget();
        });
        LayoutParams forgetParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgetParams.gravity = Gravity.END;
        addView(forget, forgetParams);

        // Keypad: 1-9 in three rows, then a blank, 0 and delete.
        LinearLayout keypad = new LinearLayout(context);
        keypad.setOrientation(VERTICAL);
        keypad.setBackgroundColor(Color.LTGRAY);
        for (int row = 0; row < 4; row++) {
            LinearLayout keys = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                TextView key = text("", 22, Color.BLACK);
                LayoutParams params = new LayoutParams(0, dp(52), 1f);
                params.setMargins(1, 1, 1, 1);
                keys.addView(key, params);
                if (row == 3 && column == 0) {
                    key.setBackgroundColor(Color.LTGRAY);
                } else if (row == 3 && column == 2) {
                    key.setText("删除");
                    key.setTextSize(16);
                    key.setBackgroundColor(Color.LTGRAY);
                    key.setOnClickListener(v -> deleteDigit());
                } else {
                    key.setBackgroundColor(Color.WHITE);
                    key.setOnClickListener(v -> addDigit(((TextView) v).getText().toString()));
                    digitKeys.add(key);
                }
            }
            keypad.addView(keys);
        }
        addView(keypad);
        setRandomNumber(false);
    }

    /** Lays the digits out in random order, or in keypad order (1-9, then 0). */
    public PayPassView setRandomNumber(boolean random) {
        List<String> digits = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"));
        if (random) Collections.shuffle(digits);
        for (int i = 0; i < digitKeys.size(); i++) digitKeys.get(i).setText(digits.get(i));
        return this;
    }

    public void setPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    private void addDigit(String digit) {
        if (password.length() >= LENGTH) return;
        password.append(digit);
        boxes[password.length() - 1].setText("●");
        if (password.length() == LENGTH && listener != null) listener.onPassFinish(password.toString());
    }

    private void deleteDigit() {
        if (password.length() == 0) return;
        password.deleteCharAt(password.length() - 1);
        boxes[password.length()].setText("");
    }

    private TextView text(String text, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), dp(12), dp(12), dp(12));
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
