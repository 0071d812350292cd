package com.dorrivik.core.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountDownTimer extends CountDownTimer {
    private final TextView textView;

    public MyCountDownTimer(TextView getCode, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = getCode;
    }

    @Override
    public void onTick(long l) {
        textView.setClickable(false);
        textView.setText(l / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setClickable(true);
    }
}
