package app.service;

import android.os.IInterface;

/**
 * The service broker that the bound service hands out: a same-process broker is its own object,
 * any other is reached through a {@link BrokerProxy}. Its binder is the service the client checks.
 */
public interface BrokerInterface extends IInterface {
}
