/*
 * Declares what a screen can reach of the running game. It covers the graphics, input, menu and
 * music a screen draws and plays with, and the settings, server connection, sensors, permissions,
 * billing, adverts and toggles it calls. setScreen is how one screen hands over to the next.
 */
package framework;

import app.android.Adverts;
import app.core.BillingManager;
import app.core.PermissionManager;
import app.core.SensorReader;
import app.core.ServerCommunicationController;
import app.core.SettingsStore;
import app.core.ToggleState;
import game.Menu;
import game.Screen;

/** What a screen reaches of the running game. GameActivity is the one implementation. */
public interface GameEngine {
    GameGraphics getGraphics();

    Input getInput();

    Menu getMenu();

    SettingsStore getSettings();

    Screen getCurrentScreen();

    void setScreen(Screen screen, boolean fromMenu);

    void logError(String where, Exception e);

    RenderView getRenderer();

    Music getMusic();

    ServerCommunicationController getConnection();

    SensorReader getSensors();

    PermissionManager getPermissions();

    BillingManager getBilling();

    Adverts getAdverts();

    ToggleState getSubscription();

    ToggleState getAdTimer();

    int getBottomOffset();

    void requestStorage();
}
