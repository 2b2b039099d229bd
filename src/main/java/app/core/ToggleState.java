/*
 * Holds an on/off feature flag, a paused flag and its creation time, so callers can switch
 * features and read elapsed whole seconds.
 */
package app.core;

import android.os.SystemClock;

import framework.GameEngine;

public class ToggleState {
    private final GameEngine host;
    public boolean enabled = false, paused = false;
    private final long createdAt = SystemClock.elapsedRealtime();

    public ToggleState(GameEngine host) {
        this.host = host;
    }

    public void setActive(boolean active) {
        enabled = active;
    }

    public void enableFeatures() {
        enabled = true;
    }

    public void disableFeatures() {
        enabled = false;
    }

    /** Seconds since this state was created, at the app's start. */
    public long getElapsed() {
        // Integer division truncates, so 1999 ms reads as 1.
        return (SystemClock.elapsedRealtime() - createdAt) / 1000;
    }
}
