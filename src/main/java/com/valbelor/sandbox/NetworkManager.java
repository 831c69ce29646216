package com.valbelor.sandbox;

import com.esotericsoftware.kryonet.Client;
import com.valbelor.hexboxserver.HServer;

import java.io.IOException;

public final class NetworkManager {
    public static NetworkManager instance;
    public Client client;
    public HServer server;
    public MessageProcessor packetHandler;
    /** Second name of packetHandler (the queue the listener fills). */
    public MessageProcessor messages;
    boolean connected = false;
    String serverAddress = "127.0.0.1";
    private int serverPort = 25565;
    public Cooldown stateTimer, movementTimer;
    public NetworkManager() {
        instance = this;
        packetHandler = new MessageProcessor();
        messages = packetHandler;
        // Write and object buffers are 1 MB each, which caps the largest serialized packet.
        client = new Client(1024 * 1024, 1024 * 1024);
        // Class registration has to match the server's, or packets can't be deserialized.
        HServer.initKryoClasses(client.getKryo());
        stateTimer = new Cooldown(0.1F);
        movementTimer = new Cooldown(0.015F);
    }

    public final boolean connectTo(final String ip) {
        // The client thread runs before connect. connect blocks up to 10 s on one port for TCP and
        // UDP. A failure is printed and returns false, and connected stays false.
        new Thread(client).start();
        try {
            client.addListener(new ServerListener(this));
            client.connect(10000, ip, serverPort,
                           serverPort);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /** Second name of connectTo. */
    public final boolean connect(String host) {
        return connectTo(host);
    }
    
    public final void sendPacket(Object packet) {
        client.sendTCP(packet);
    }

    /** Second name of sendPacket. */
    public final void send(Object obj) {
        sendPacket(obj);
    }

    /**
     * Hosting: serves this world's two layers, in the save format, from a server on this machine
     * (HServer.address, loopback by default) and joins it on 127.0.0.1. If the server cannot
     * start, the game goes on alone.
     */
    public final void host() {
        try {
            server = new HServer(encodeLayer(Game2.worldState.foreground), encodeLayer(Game2.worldState.background),
                                 Game2.worldState.width, Game2.worldState.height);
        } catch (IOException e) {
            e.printStackTrace();
            SandboxGame.hosting = false;
            return;
        }
        connectTo(serverAddress);
    }

    /** A whole layer as MapLoader.decodeMap reads it: base64 of zlib, one byte per tile, x outer. */
    static String encodeLayer(MapRenderer layer) {
        byte[] tiles = new byte[layer.width * layer.height];
        for (int x = 0; x < layer.width; x++) {
            for (int y = 0; y < layer.height; y++) {
                tiles[x * layer.height + y] = (byte) layer.tiles[x][y].id;
            }
        }
        return HServer.encodeLayer(tiles);
    }
}
