package app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.util.Log;
import app.common.ResultCode;

/**
 * Client of a service broker that another process binds out. A subclass gives the descriptor the
 * service must answer and the interface made from its binder.
 *
 * States: 1 disconnected, 2 binding, 3 bound (the service's descriptor is being checked),
 * 4 connected. Every step runs on a handler on the main looper; a message for an earlier binding
 * (another serviceId) is dropped.
 */
public abstract class ConnectionClient {

	public interface Callbacks {
		void onConnected(Bundle extras);
	}

	public interface FailureListener {
		void onFailed(ResultCode result);
	}

	/**
	 * Takes the outcome of binding: on success it moves the client to state 3 and posts the check
	 * of the broker's service; a failure goes to the failure listener.
	 */
	final class BindReport {

		void deliver(ResultCode result) {
			if (!result.isSuccess()) {
				if (failureListener != null) {
					failureListener.onFailed(result);
				}
				return;
			}
			BrokerInterface pending;
			int id;
			synchronized (lock) {
				if (broker == null || !advanceState(2, 3, null)) {
					return;
				}
				pendingInterface = broker;
				pending = broker;
				id = serviceId;
			}
			handler.sendMessage(handler.obtainMessage(1, id, -1,
					new ServiceConnectTask(ConnectionClient.this, 0, pending.asBinder(), null)));
		}

	}

	final Object lock = new Object();
	final Handler handler;
	final BindReport bindReport = new BindReport();
	final Callbacks callbacks;
	final FailureListener failureListener;
	/** The bound broker; null when the service is not bound. */
	BrokerInterface broker;
	/** The broker whose service is being checked, until the client is connected. */
	BrokerInterface pendingInterface;

	private final Context context;
	private final Intent serviceIntent;
	private int state = 1;
	private int serviceId;
	private IInterface service;
	private ClientServiceConnection connection;

	protected ConnectionClient(Context context, Intent serviceIntent, Callbacks callbacks,
			FailureListener failureListener) {
		this.context = context;
		this.serviceIntent = serviceIntent;
		this.callbacks = callbacks;
		this.failureListener = failureListener;
		this.handler = new Handler(context.getMainLooper(), this::handleMessage);
	}

	/** The descriptor the service's binder must answer. */
	protected abstract String getDescriptor();

	/** The interface made from the service's binder. */
	protected abstract IInterface createInterface(IBinder binder);

	/** The extras handed to onConnected; a subclass with connection hints gives them here. */
	protected Bundle buildExtras() {
		return null;
	}

	/** Binds the service; the client is then in state 2. */
	public void connect() {
		advanceState(1, 2, null);
	}

	/** Unbinds the service; the client is then in state 1. */
	public void disconnect() {
		setState(1, null);
	}

	public int getState() {
		synchronized (lock) {
			return state;
		}
	}

	/** The interface made by createInterface once connected, else null. */
	public IInterface getService() {
		synchronized (lock) {
			return service;
		}
	}

	public boolean isConnected() {
		return getState() == 4;
	}

	/** Connected without a bound broker: the service went away under the connection. */
	boolean isInvalidState() {
		synchronized (lock) {
			return broker == null;
		}
	}

	boolean advanceState(int from, int to, IInterface iface) {
		synchronized (lock) {
			if (state != from) {
				return false;
			}
			setState(to, iface);
			return true;
		}
	}

	/** Posts the binding's outcome (code 0 on success) as a ResultTask. */
	void sendResult(int code, Bundle extra, int serviceId) {
		handler.sendMessage(handler.obtainMessage(7, serviceId, -1, new ResultTask(this, code, extra)));
	}

	/** Posts the loss of the connection with this code, as message 6. */
	void reportError(int code) {
		synchronized (lock) {
			handler.sendMessage(handler.obtainMessage(6, serviceId, code));
		}
	}

	/** A failed step: the client unbinds and goes back to state 1. */
	void handleResult(ResultCode result) {
		Log.w("GmsClient", "connection failed: " + result.getCode());
		setState(1, null);
	}

	private void setState(int newState, IInterface iface) {
		synchronized (lock) {
			state = newState;
			service = iface;
			if (newState == 1) {
				serviceId++;
				broker = null;
				pendingInterface = null;
				if (connection != null) {
					context.unbindService(connection);
					connection = null;
				}
			} else if (newState == 2) {
				serviceId++;
				connection = new ClientServiceConnection(this, serviceId);
				if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
					sendResult(16, null, serviceId);
				}
			}
		}
	}

	private boolean handleMessage(Message msg) {
		synchronized (lock) {
			if (msg.arg1 != serviceId) {
				return true;
			}
		}
		if (msg.what == 6) {
			handleResult(new ResultCode(msg.arg2, null));
		} else {
			((ClientTask) msg.obj).run();
		}
		return true;
	}

}
