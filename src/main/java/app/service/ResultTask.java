/*
 * A ClientTask whose success delivers SUCCESS to the client's bindReport. On failure it raises
 * error 16 when the client is connected but in an invalid state; otherwise it delivers the result
 * and then passes it to handleResult.
 */
package app.service;

import android.os.Bundle;
import app.common.ResultCode;

public final class ResultTask extends ClientTask {

	final ConnectionClient client;

	public ResultTask(final ConnectionClient client, int code, Bundle extra) {
		super(client, code, null);
		this.client = client;
	}

	@Override
	protected final boolean reportSuccess() {
		this.client.bindReport.deliver(ResultCode.SUCCESS);
		return true;
	}

	@Override
	protected final void handleFailure(ResultCode result) {
		if (this.client.isConnected() && this.client.isInvalidState()) {
			this.client.reportError(16);
			return;
		}
		this.client.bindReport.deliver(result);
		this.client.handleResult(result);
	}

}
