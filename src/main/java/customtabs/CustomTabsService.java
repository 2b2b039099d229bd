/*
 * Defines a binder interface with two calls, warmup and newSession, plus a client-side proxy that
 * sends each call as a Parcel transaction to a remote binder. asInterface uses the same-process
 * object when the binder reports one under the interface descriptor, and otherwise wraps the
 * binder in the proxy. Each proxy call writes the descriptor token and then its argument. It
 * transacts with a fixed code (2 for warmup, 3 for newSession), rethrows any remote exception and
 * reads back an int as the boolean result.
 */
package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {

    boolean warmup(long flags) throws RemoteException;

    boolean newSession(MenuScreen sessionBinder) throws RemoteException;

    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {

        /**
         * Wraps a binder as a {@link CustomTabsService}, using the local
         * implementation when one is available and a proxy otherwise.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy around nothing.
            if (binder == null) return null;
            IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            return (iInterface != null && iInterface instanceof CustomTabsService)
                ? (CustomTabsService) iInterface
                : new CustomTabsServiceProxy(binder);
        }

        private static class CustomTabsServiceProxy implements CustomTabsService {

            private IBinder remote;

            CustomTabsServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the receiving side checks it before reading the
                    // arguments.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // Flag 0 makes this a two-way call that blocks until the reply parcel is
                    // filled.
                    remote.transact(2, data, reply, 0);
                    // The reply begins with an exception header, so it must be read before the
                    // result int.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(MenuScreen sessionBinder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null session is sent as a null binder rather than failing here.
                    data.writeStrongBinder(sessionBinder != null ? sessionBinder.asBinder() : null);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so wrapping it again through asInterface
                // gives another proxy over the same binder.
                return remote;
            }

        }
    }
}
