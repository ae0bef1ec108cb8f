package com.evredex.buildhouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/**
 * The app's start under Robolectric, its host here: `mvn test -Dtest=StartApp`. Starts the
 * stand-in game server, launches MainActivity and runs it until the game page is open.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Asserts nothing: it only prints what the server got and what the WebView loaded, so it
     * passes even when the page never opens.
     */
    @Test
    public void start() throws Exception {
        GameServer server = AppHost.server();
        AppHost host = new AppHost();
        host.launch();
        // Whether the page opened is only reported below, never failed on.
        boolean open = host.runUntil(() -> MainActivity.GAME_URL.equals(host.loadedUrl()));
        System.out.println("== game server " + server.address() + " got:");
        for (String request : server.requests) {
            System.out.println("   " + request);
        }
        System.out.println("== WebView loaded: " + host.loadedUrl() + (open ? "" : " (game page not opened in 10 s)"));
        System.out.println("== last JavaScript sent: " + host.lastJs());
    }
}
