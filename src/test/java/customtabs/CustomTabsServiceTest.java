/*
 * Checks that the proxy from CustomTabsServiceStub.asInterface turns warmup and newSession into
 * transactions on a fake browser Binder, and turns that binder's replies back into booleans.
 */
package customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsServiceTest {

    @Test
    public void proxySendsWarmupAndNewSessionToTheBrowser() throws RemoteException {
        // Stands for a browser's Custom Tabs service: warmup answers true, newSession false.
        List<Object> seen = new ArrayList<>();
        Binder browser = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws unless the proxy wrote this interface token first, so the descriptor
                // string is tested too.
                data.enforceInterface("android.support.customtabs.ICustomTabsService");
                // Code 2 is read as warmup with its long argument, and any other code as
                // newSession with the callback's binder.
                seen.add(code == 2 ? data.readLong() : data.readStrongBinder());
                reply.writeNoException();
                // The proxy reads the exception header first; after it, 1 gives true for warmup
                // and 0 gives false for newSession.
                reply.writeInt(code == 2 ? 1 : 0);
                return true;
            }
        };
        Binder callbackBinder = new Binder();
        MenuScreen callback = () -> callbackBinder;

        CustomTabsService service = CustomTabsService.CustomTabsServiceStub.asInterface(browser);
        assertTrue(service.warmup(0));
        assertFalse(service.newSession(callback));
        assertEquals(List.of(0L, callbackBinder), seen);
    }

}
