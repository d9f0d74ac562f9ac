/*
 * Runs on the main handler and gives up once retryCount reaches 4. Otherwise, it hands the event
 * to SendTask on the executor when online, or reschedules itself with the count raised by one when
 * offline.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.wa.track.model.Event;

class RetryTask implements Runnable {

	final EventTracker eventTracker;
	final int retryCount;
	final Event event;

	RetryTask(EventTracker tracker, int retry, Event e) {
		eventTracker = tracker;
		retryCount = retry;
		event = e;
	}

	@Override
	public void run() {
		if (retryCount >= 4) {
			return;
		}
		if (WANetworkManager.getInstance().isNetworkConnected()) {
			WAExecutor.getInstance().addExecTask(new SendTask(this));
		} else {
			eventTracker.scheduleRetry(event, retryCount + 1);
		}
	}
}
