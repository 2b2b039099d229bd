/*
 * A ClientTask that, when a service binder arrives, checks that the binder speaks the interface
 * the client expects and then moves the client into its connected state.
 */
package app.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import app.common.ResultCode;

public final class ServiceConnectTask extends ClientTask {

	public final IBinder binder;
	final ConnectionClient client;

	public ServiceConnectTask(final ConnectionClient client, int code, IBinder binder, Bundle extra) {
		super(client, code, extra);
		this.client = client;
		this.binder = binder;
	}

	@Override
	protected final boolean reportSuccess() {
		String descriptor;
		IInterface localInterface;
		// A dead remote makes the descriptor read throw, and that counts as failure.
		try {
			Validation.checkNotNull(this.binder);
			descriptor = this.binder.getInterfaceDescriptor();
		} catch (RemoteException remoteException) {
			Log.w("GmsClient", "service probably died");
			return false;
		}
		// A null descriptor also fails this check, because equals returns false for it.
		if (!this.client.getDescriptor().equals(descriptor)) {
			Log.e("GmsClient", "service descriptor mismatch: " + this.client.getDescriptor() + " vs. " + descriptor);
			return false;
		}
		localInterface = this.client.createInterface(this.binder);
		// The state moves to 4 from 2, or from 3 if the first move fails. With no interface, or if
		// neither move succeeds, the task reports failure.
		if (localInterface != null && (this.client.advanceState(2, 4, localInterface) || this.client.advanceState(3, 4, localInterface))) {
			// Cleared before the callbacks run; onConnected then receives the client's extras, but
			// only if callbacks are set.
			this.client.pendingInterface = null;
			Bundle extras = this.client.buildExtras();
			if (this.client.callbacks != null) {
				this.client.callbacks.onConnected(extras);
			}
			return true;
		}
		return false;
	}

	@Override
	protected final void handleFailure(ResultCode result) {
		// The optional listener hears about the failure before the client's own handling runs.
		if (this.client.failureListener != null) {
			this.client.failureListener.onFailed(result);
		}
		this.client.handleResult(result);
	}
}
