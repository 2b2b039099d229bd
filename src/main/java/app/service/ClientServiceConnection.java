/*
 * A binding callback that hands a connected service's broker interface to a ConnectionClient and
 * reports connect and disconnect events tagged with serviceId.
 */
package app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class ClientServiceConnection implements ServiceConnection {

	private final int serviceId;
	final ConnectionClient client;

	public ClientServiceConnection(final ConnectionClient client, int serviceId) {
		this.client = client;
		this.serviceId = serviceId;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		if (service == null) {
			client.reportError(16);
			return;
		}
		// The broker is swapped under client.lock, and sendResult runs only after the lock is
		// released.
		synchronized (client.lock) {
			// A binder in the same process returns its local object. Anything else, including a
			// local object of another type, is wrapped in BrokerProxy for calls across processes.
			final IInterface iInterface = service.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
			BrokerInterface brokerInterface;
			if (iInterface == null || !(iInterface instanceof BrokerInterface)) {
				brokerInterface = new BrokerProxy(service);
			} else {
				brokerInterface = (BrokerInterface) iInterface;
			}
			client.broker = brokerInterface;
		}
		client.sendResult(0, null, serviceId);
		return;
	}

	public final void onServiceDisconnected(ComponentName name) {
		synchronized (client.lock) {
			client.broker = null;
		}
		Handler handler = client.handler;
		// Posts message 6, with serviceId and 1 as its arguments, to the client's handler instead
		// of calling the client directly.
		handler.sendMessage(handler.obtainMessage(6, serviceId, 1));
		return;
	}

}
