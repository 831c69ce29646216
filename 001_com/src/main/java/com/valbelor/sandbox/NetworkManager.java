package com.valbelor.sandbox;

import com.esotericsoftware.kryonet.Client;
import com.valbelor.hexboxserver.HServer;

import java.io.IOException;

public final class NetworkManager {
    public static NetworkManager instance;
    public Client client;
    public PacketHandler packetHandler;
    boolean connected = false;
    String serverAddress = "127.0.0.1";
    private int serverPort = 25565;
    public Cooldown fastTimer, slowTimer;
    public NetworkManager() {
        instance = this;
        packetHandler = new PacketHandler();
        // Write and object buffers are 1 MB each, which caps the largest serialized packet.
        client = new Client(1024 * 1024, 1024 * 1024);
        // Class registration has to match the server's, or packets can't be deserialized.
        HServer.initKryoClasses(client.getKryo());
        fastTimer = new Cooldown(0.1F);
        slowTimer = new Cooldown(0.015F);
    }

    public final void connectTo(final String ip) {
        // The client thread runs before connect. connect blocks up to 10 s on one port for TCP and
        // UDP. A failure is only printed, and connected stays false.
        new Thread(client).start();
        try {
            client.addListener(new ServerListener(this));
            client.connect(10000, ip, serverPort,
                           serverPort);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public final void sendPacket(Object packet) {
        client.sendTCP(packet);
    }
}
