package com.vellanex.chan.time;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellanex.chan.R;

public class TimeCount extends CountDownTimer {

    private View view;
    private Context context;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TimeCount(long millisInFuture, long countDownInterval, Context context, View view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(view instanceof Button) {
            ((Button) view).setText((millisUntilFinished / 1000) + context.getString(R.string.code_time_continue));
        } else if ( view instanceof TextView) {
            ((TextView) view).setText((millisUntilFinished / 1000) + context.getString(R.string.code_time_continue));
        }

    }

    @Override
    public void onFinish() {
        if(view instanceof Button) {
            ((Button) view).setText(context.getString(R.string.get_valid_code));
        } else if ( view instanceof TextView) {
            ((TextView) view).setText(context.getString(R.string.get_valid_code));
        }
        view.setClickable(true);
    }
}
