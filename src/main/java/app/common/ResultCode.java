package app.common;

import android.os.Bundle;

/**
 * The outcome of one connection step: code 0 is success, any other code tells why it failed. The
 * extras are what the step was handed with the code.
 */
public final class ResultCode {

	public static final ResultCode SUCCESS = new ResultCode(0, null);

	private final int code;
	private final Bundle extras;

	public ResultCode(int code, Bundle extras) {
		this.code = code;
		this.extras = extras;
	}

	public int getCode() {
		return code;
	}

	public Bundle getExtras() {
		return extras;
	}

	public boolean isSuccess() {
		return code == 0;
	}

}
