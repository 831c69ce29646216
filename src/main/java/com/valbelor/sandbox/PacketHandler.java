package com.valbelor.sandbox;

/**
 * The packet queue under the names NetworkManager, ServerListener and GameScreen use: handle is
 * enqueue (network thread), update is processPending (each frame).
 */
public final class PacketHandler extends MessageProcessor {

    public final void handle(Object packet) {
        enqueue(packet);
    }

    public final void update() {
        processPending();
    }
}
