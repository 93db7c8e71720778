// Stand-in for XUI (com.xuexiang.xui), which no registry serves: the SMS code button's countdown.
package com.xuexiang.xui.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButtonHelper {
    private final TextView button;
    private final CountDownTimer timer;
    private CharSequence text;

    public CountDownButtonHelper(TextView button, int seconds) {
        this.button = button;
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                restore();
            }
        };
    }

    /** Disables the button and shows the seconds left until the time is up. */
    public void start() {
        text = button.getText();
        button.setEnabled(false);
        timer.start();
    }

    public void recycle() {
        timer.cancel();
        if (text != null) {
            restore();
        }
    }

    private void restore() {
        button.setText(text);
        button.setEnabled(true);
    }
}
