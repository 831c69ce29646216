/*
 * Handles network callbacks for one manager. A "Connected" string or a connect event sets the
 * manager's connected flag, and a disconnect clears it. Compressed layer messages are stored on
 * the loading screen. Every other non-string message is queued on the manager for later
 * processing.
 */
package com.valbelor.sandbox;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.valbelor.hexboxserver.NCompressedLayer;

final class ClientListener extends Listener {
    private NetworkManager manager;

    ClientListener(NetworkManager mgr) {
        manager = mgr;
    }

    public final void received(Connection connection, Object message) {
        // Strings other than "Connected" are only printed; they are never queued.
        if (message instanceof String) {
            String strMessage;
            System.out.println(strMessage = (String) message);
            if (strMessage.equals("Connected")) {
                manager.connected = true;
                return;
            }
        } else if (message instanceof NCompressedLayer) {
            NCompressedLayer layer;
            if ((layer = (NCompressedLayer) message).isMain) {
                SandboxGame.loadingScreen.frontLayer = layer;
                SandboxGame.loadingScreen.frontReady = true;
                return;
            }

            // A non-main layer fills the back slot and then asks the server for the main layer,
            // which comes back through the isMain branch above.
            SandboxGame.loadingScreen.backLayer = layer;
            SandboxGame.loadingScreen.backReady = true;
            NetworkManager.instance.send("GetMainLayer");
            return;
        } else {
            manager.messages.enqueue(message);
        }
    }

    public final void connected(Connection connection) {
        manager.connected = true;
        System.out.println("online");
    }

    public final void disconnected(Connection connection) {
        manager.connected = false;
    }
}
