/*
 * Wraps Android's CountDownTimer so that each tick and the finish are forwarded to an optional
 * TimerCallback, without the remaining time. Events that fire while no listener is set are
 * silently ignored, so set it before starting the timer.
 */
package com.zaldevo.imooc.logic.utils;

import android.os.CountDownTimer;

/**
 * 定时处理类
 */
public class CountDownHelper extends CountDownTimer {
	private TimerCallback listener;
	public void setListener(TimerCallback listener) {
		this.listener = listener;
	}

	public interface TimerCallback {
		void onTick2();
		void onFinish2();
	}

	public CountDownHelper(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if(null!=listener){
			listener.onTick2();
		}
	}

	@Override
	public void onFinish() {
		if(null!=listener){
			listener.onFinish2();
		}
	}

}
