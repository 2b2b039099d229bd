package customtabs;

import android.os.IInterface;

/**
 * The session callback handed to a Custom Tabs service by newSession: the service keeps its binder
 * to call the app back.
 */
public interface MenuScreen extends IInterface {
}
