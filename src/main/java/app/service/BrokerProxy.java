package app.service;

import android.os.IBinder;

/**
 * A broker in another process, reached through its binder.
 */
public final class BrokerProxy implements BrokerInterface {

	private final IBinder remote;

	BrokerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

}
