// Stand-in for the absent server package com.valbelor.hexboxserver: the class registration the client
// and the server share, and a plain server that serves two tile layers and relays what the players
// send. Started alone (main) it serves a flat world; a hosting game gives it its own world.
package com.valbelor.hexboxserver;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class HServer {

    /** The port the client connects to, for TCP and UDP alike. */
    public static final int port = 25565;

    /**
     * The address the server listens on. Loopback lets only this machine join; set it to this
     * machine's network address (or 0.0.0.0) before the server is made to let other machines in.
     */
    public static String address = "127.0.0.1";

    public Server server;

    private int width;
    private int height;

    /** The tile ids of each layer, one byte per tile, x outer (index x * height + y). */
    private byte[] front;
    private byte[] back;

    /**
     * Serves the two layers, given in the save format (base64 of zlib, width * height bytes, x
     * outer), to every client that asks, from now on.
     */
    public HServer(String frontLayer, String backLayer, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        front = decodeLayer(frontLayer, width * height);
        back = decodeLayer(backLayer, width * height);

        // The same buffer sizes as the client: a layer must fit in 1 MB once compressed.
        server = new Server(1024 * 1024, 1024 * 1024);
        initKryoClasses(server.getKryo());
        server.addListener(new Listener() {
            public void connected(Connection connection) {
                connection.sendTCP("Connected");
            }

            public void received(Connection connection, Object object) {
                relay(connection.getID(), object);
            }

            public void disconnected(Connection connection) {
                Ndead dead = new Ndead();
                dead.id = connection.getID();
                server.sendToAllTCP(dead);
            }
        });
        server.bind(new InetSocketAddress(address, port), new InetSocketAddress(address, port));
        server.start();
    }

    /**
     * Serves a flat world of the game's size (2000 x 1500, the only size it builds) alone:
     * HServer [address], on loopback unless an address to listen on is given.
     */
    public static void main(String[] args) throws IOException {
        int width = 2000;
        int height = 1500;
        if (args.length >= 1) {
            address = args[0];
        }
        String layer = encodeLayer(flatLayer(width, height));
        new HServer(layer, layer, width, height);
        System.out.println("Serving a flat " + width + "x" + height + " world on " + address + ":" + port);
    }

    /** The id of the flat world's ground tile (dirt in the game's tile table); 0 is air. */
    public static byte groundTile = 1;

    /**
     * The flat world's layer: ground up to the game's base surface row, 800 rows below the top,
     * air above.
     */
    public static byte[] flatLayer(int width, int height) {
        byte[] tiles = new byte[width * height];
        int groundRows = height - 800;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < groundRows; y++) {
                tiles[x * height + y] = groundTile;
            }
        }
        return tiles;
    }

    /** Answers layer requests, applies block changes and passes each message on, stamped with its sender. */
    private void relay(int id, Object object) {
        if ("GetBackLayer".equals(object)) {
            server.sendToTCP(id, layerMessage(back, false));
        } else if ("GetMainLayer".equals(object)) {
            server.sendToTCP(id, layerMessage(front, true));
        } else if (object instanceof NBlockModification) {
            NBlockModification modification = (NBlockModification) object;
            if (modification.x >= 0 && modification.x < width && modification.y >= 0 && modification.y < height) {
                (modification.layer ? front : back)[modification.x * height + modification.y] = (byte) modification.id;
            }
            server.sendToAllExceptTCP(id, modification);
        } else if (object instanceof HMessage) {
            ((HMessage) object).id = id;
            // The sender shows its own line only when it comes back.
            server.sendToAllTCP(object);
        } else if (object instanceof NPlayerUpdate) {
            ((NPlayerUpdate) object).id = id;
            server.sendToAllExceptUDP(id, object);
        } else if (object instanceof NPlayer) {
            ((NPlayer) object).id = id;
            server.sendToAllExceptTCP(id, object);
        } else if (object instanceof NInputUpdate) {
            ((NInputUpdate) object).id = id;
            server.sendToAllExceptTCP(id, object);
        } else if (object instanceof Nclick) {
            ((Nclick) object).id = id;
            server.sendToAllExceptTCP(id, object);
        } else if (object instanceof NInputRightLeft) {
            ((NInputRightLeft) object).id = id;
            server.sendToAllExceptTCP(id, object);
        } else if (object instanceof NInputUpDown) {
            ((NInputUpDown) object).id = id;
            server.sendToAllExceptTCP(id, object);
        }
    }

    private static NCompressedLayer layerMessage(byte[] tiles, boolean isMain) {
        NCompressedLayer message = new NCompressedLayer();
        message.isMain = isMain;
        message.layer = encodeLayer(tiles);
        return message;
    }

    /** Base64 of the zlib-compressed bytes: the format MapLoader.decodeMap reads. */
    public static String encodeLayer(byte[] tiles) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(bytes);
            deflater.write(tiles);
            deflater.close();
            return new String(Base64Coder.encode(bytes.toByteArray()));
        } catch (IOException e) {
            // Streams over memory do not fail.
            throw new IllegalStateException(e);
        }
    }

    /** The size bytes of a layer in the save format. */
    public static byte[] decodeLayer(String layer, int size) throws IOException {
        byte[] tiles = new byte[size];
        DataInputStream input = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(Base64Coder.decode(layer))));
        input.readFully(tiles);
        input.close();
        return tiles;
    }

    /** Registers every message class, in one fixed order that client and server share. */
    public static void initKryoClasses(Kryo kryo) {
        kryo.register(Vector2.class);
        kryo.register(NCompressedLayer.class);
        kryo.register(NBlockModification.class);
        kryo.register(NPlayer.class);
        kryo.register(NPlayerUpdate.class);
        kryo.register(NInputUpdate.class);
        kryo.register(Nclick.class);
        kryo.register(Ndead.class);
        kryo.register(NInputRightLeft.class);
        kryo.register(NInputUpDown.class);
        kryo.register(HMessage.class);
    }
}
