package app.service;

import android.os.Bundle;
import app.common.ResultCode;

/**
 * One step of a connection, run on the client's handler. Code 0 means the step may go on:
 * reportSuccess does it, and when it cannot, the step fails with code 8. Any other code is a
 * failure with the extras the step was given.
 */
public abstract class ClientTask {

	private static final int CONNECT_FAILED = 8;

	private final int code;
	private final Bundle extra;

	/**
	 * Each subclass keeps the client itself; the base keeps the code and the extras.
	 */
	protected ClientTask(ConnectionClient client, int code, Bundle extra) {
		this.code = code;
		this.extra = extra;
	}

	protected abstract boolean reportSuccess();

	protected abstract void handleFailure(ResultCode result);

	final void run() {
		if (code != 0) {
			handleFailure(new ResultCode(code, extra));
		} else if (!reportSuccess()) {
			handleFailure(new ResultCode(CONNECT_FAILED, null));
		}
	}

}
