package com.valbelor.sandbox;

import com.esotericsoftware.kryonet.Client;
import com.valbelor.hexboxserver.HServer;

import java.io.IOException;

public final class NetworkManager {
    public static NetworkManager instance = null;
    public Friction airFriction, groundFriction;
    public MessageProcessor messages;
    boolean connected = false;
    public Client client;
    public HServer server;
    String host = "127.0.0.1";
    private int port = 25565;

    public NetworkManager() {
        instance = this;
        messages = new MessageProcessor();
        client = new Client(1048576, 1048576);
        HServer.initKryoClasses(client.getKryo());
        groundFriction = new Friction(0.1F);
        airFriction = new Friction(0.015F);
    }

    public final boolean connect(String host) {
        new Thread(client).start();

        try {
            client.addListener(new ClientListener(this));
            client.connect(10000, host, port, port);
            return true;

        } catch (IOException ignored) {

        }

        return false;
    }

    public final void send(Object obj) {
        client.sendTCP(obj);
    }
}
