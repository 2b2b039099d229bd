package app.core;

import engine.GameEngine;

public class ToggleState {
    private final GameEngine host;
    public boolean enabled = false, paused = false;

    public ToggleState(GameEngine host) {
        this.host = host;
    }
}
