/*
 * Binds a local EchoService through Robolectric and checks how ConnectionClient handles the
 * binder's interface descriptor. The service's binder reports DESCRIPTOR; EchoClient expects it,
 * and an anonymous subclass expects another one. A match leaves the client in state 4 and calls
 * the connected callback; a mismatch leaves state 1 and passes failure code 8 to the listener.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionClientTest {

	/** The README's example: a local Service whose binder answers the descriptor... */
	public static class EchoService extends Service {
		private final Binder binder = new Binder();

		@Override
		public void onCreate() {
			// Sets the descriptor that the binder reports, with no local interface object
			// attached.
			binder.attachInterface(null, EchoClient.DESCRIPTOR);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return binder;
		}
	}

	/** ...and the client that binds it. */
	static class EchoClient extends ConnectionClient {
		static final String DESCRIPTOR = "app.example.IEcho";

		EchoClient(Context context, Intent intent, Callbacks callbacks, FailureListener listener) {
			super(context, intent, callbacks, listener);
		}

		@Override
		protected String getDescriptor() {
			return DESCRIPTOR;
		}

		@Override
		protected IInterface createInterface(IBinder binder) {
			// A minimal IInterface whose asBinder returns the bound binder.
			return () -> binder;
		}
	}

	/**
	 * The callbacks append to this list in order, so each test checks both which callbacks ran and
	 * how many times.
	 */
	private final List<String> events = new ArrayList<>();

	/** Android's binding, done by Robolectric: bindService hands over the EchoService's binder. */
	private Intent bindableEchoService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, EchoService.class);
		// The service is created before onBind so that onCreate has attached the descriptor to the
		// binder it hands out.
		IBinder binder = Robolectric.buildService(EchoService.class, intent).create().get().onBind(intent);
		// Robolectric then answers bindService for this intent with that binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
		return intent;
	}

	@Test
	public void clientBindsTheServiceAndConnects() {
		Intent intent = bindableEchoService();
		EchoClient client = new EchoClient(RuntimeEnvironment.getApplication(), intent,
				extras -> events.add("connected"), result -> events.add("failed " + result.getCode()));
		client.connect();
		// Idling the main looper delivers the service connection, which the client then checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, client.getState());
		assertEquals(List.of("connected"), events);
	}

	@Test
	public void wrongDescriptorFailsAndTellsTheListener() {
		Intent intent = bindableEchoService();
		EchoClient client = new EchoClient(RuntimeEnvironment.getApplication(), intent,
				extras -> events.add("connected"), result -> events.add("failed " + result.getCode())) {
			@Override
			protected String getDescriptor() {
				return "app.example.IOther";
			}
		};
		client.connect();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, client.getState());
		assertEquals(List.of("failed 8"), events);
	}

}
