/*
 * Counts down on a TextView, showing the caller's message followed by the remaining whole seconds
 * in red and a notice that it will go back automatically, then closes the given Activity when time
 * runs out. The view stays disabled during ticks and is re-enabled in onFinish.
 */
package com.welmebex.mp.lib.views;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

public class CallBackCountDownTimer extends CountDownTimer{
	private Activity activity;
	private TextView textView;
	private String message;

	public CallBackCountDownTimer(long millisInFuture, long countDownInterval,TextView textView,String message,Activity activity) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		this.message = message;
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
    	textView.setClickable(false);
    	textView.setEnabled(false);
		// Integer division truncates, so 4999 ms left shows 4.
		String msgString = message+"   <font color='red'>"+millisUntilFinished/1000+"</font> 将会自动转回！";
		CharSequence charSequence = Html.fromHtml(msgString);
		textView.setText(charSequence);
	}

	@Override
	public void onFinish() {
		textView.setClickable(true);
		textView.setEnabled(true);
		textView.setTextSize(14);
		activity.finish();
	}
}
