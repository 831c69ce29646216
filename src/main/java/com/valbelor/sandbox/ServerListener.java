/*
 * Routes incoming network objects by type. Strings are printed, and "Connected" marks the manager
 * connected. Compressed layers are handed to the loading screen, and a back layer prompts a
 * request for the main layer. All other objects are queued on the packet handler. Connection
 * events set or clear the shared connected flag.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.valbelor.hexboxserver.NCompressedLayer;

/**
 * Kryonet calls these from the client's update thread, not the game thread.
 */
final class ServerListener extends Listener {
    private NetworkManager manager;
    
    ServerListener(NetworkManager manager) {
        this.manager = manager;
    }

    public final void received (final Connection connection,
                                final Object object) {
        if (object instanceof String) {
            final String message = (String) object;
            System.out.println(message);
            // A "Connected" string also sets the flag, along with connected().
            if (message.equals("Connected"))
                manager.connected = true;
        } 
        else if (object instanceof NCompressedLayer) {
            System.out.println("layer");
            final NCompressedLayer world = (NCompressedLayer) object;
            if (world.isMain) {
                SandboxGame.loadingScreen.frontLayer = world;
                // The ready flag is set only after the layer field is stored.
                SandboxGame.loadingScreen.frontReady = true;
            }
            else {
                SandboxGame.loadingScreen.backLayer = world;
                SandboxGame.loadingScreen.backReady = true;
                // Receiving the back layer is what asks the server for the main one.
                NetworkManager.instance.sendPacket("GetMainLayer");
            }
        }
        else {
            // Other packets are queued here rather than handled on this thread.
            manager.packetHandler.enqueue(object);
        }
    }

    public final void connected(Connection connection) {
        manager.connected = true;
        System.out.println("online");
    }

    public final void disconnected(Connection connection) {
        manager.connected = false;
        // A connection lost in game returns to the menu with a message.
        if (SandboxGame.gameStarted)
            SandboxGame.showBanner("Connection lost", Color.RED);
    }
}
