/*
 * Posts a RetryTask's event on the executor and turns exceptions into result codes: 404 for
 * network errors, 408 for wrapped SDK errors and 417 for anything else. Any code other than 200
 * schedules another RetryTask with the count raised by one. Because RetryTask stops at 4, an event
 * gets at most four send attempts.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkWrappedException;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.NetworkException;

class SendTask implements Runnable {

	final RetryTask retryTask;

	SendTask(RetryTask task) {
		retryTask = task;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		WAResult result = null;
		try {
			result = retryTask.event.post();
		} catch (NetworkException e) {
			result = new WAResult(404,
					"Network error!");
		} catch (SdkWrappedException e) {
			result = new WAResult(408,
					"Http request timeout!");
		} catch (Exception e) {
			result = new WAResult(417,
					"Http request exeption!");
		}
		if (200 != result.getCode()) {
			retryTask.eventTracker.scheduleRetry(retryTask.event,
					retryTask.retryCount + 1);
		}
		LogUtil.v(SdkConstants.logTag, "WASdkTrack--Response Code: "
				+ result.getCode() + " -- EventName:"
				+ retryTask.event.getEvent());
		WALogcat.logEvent(retryTask.event, startTime,
				System.currentTimeMillis(), result);

	}

}
