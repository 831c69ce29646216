/*
 * Drives the networked game end to end against a real HServer on the loopback address, and covers
 * one more case with a recording client in place of the network. Before each test, makeWorld
 * builds a new world. record attaches a listener that collects what a client receives. await polls
 * that collection, so assertions can wait for packets that arrive on KryoNet's own threads. The
 * first test serves a known two-layer map, loads it through the joining loader, then checks that
 * block, chat and disconnect traffic reach a second raw client. The second test feeds a block
 * change straight into ServerListener and checks that it is applied and not sent back.
 */
package com.valbelor.sandbox;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.valbelor.hexboxserver.HMessage;
import com.valbelor.hexboxserver.HServer;
import com.valbelor.hexboxserver.NBlockModification;
import com.valbelor.hexboxserver.Ndead;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MultiplayerTest {
    /**
     * World size in tiles, shared by the served layers, the Game2 instance and the index x * H +
     * y, which stores each column as H consecutive bytes.
     */
    private static final int W = 750, H = 750;

    /**
     * Rebuilds the world and the shared BlockPlacer.instance before each test, so changes a
     * previous test made to them do not carry over.
     */
    @Before
    public void makeWorld() throws Exception {
        FakeGame.files();
        new Game2("calmap2", W, H);
        BlockPlacer.instance = new BlockPlacer();
    }

    /** What a client receives, KryoNet's own keep-alives left out. */
    private static List<Object> record(Client client) {
        final List<Object> received = new ArrayList<>();
        client.addListener(new Listener() {
            public void received(Connection connection, Object object) {
                if (!(object instanceof FrameworkMessage)) {
                    // The listener runs on the client's update thread while await reads on the
                    // test thread, so both lock the same list.
                    synchronized (received) {
                        received.add(object);
                    }
                }
            }
        });
        return received;
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, giving a packet about five seconds before the
     * AssertionError naming the type. The first match is removed, so two awaits for one type
     * consume two packets in arrival order, and objects of other types stay queued.
     */
    private static <T> T await(List<Object> received, Class<T> type) throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            synchronized (received) {
                for (Object o : received) {
                    if (type.isInstance(o)) {
                        received.remove(o);
                        return type.cast(o);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " arrived");
    }

    /**
     * The 60 second timeout bounds the whole exchange in case a connect or an await hangs on the
     * network threads.
     */
    @Test(timeout = 60000)
    public void aPlayerLoadsTheServedWorldAndPlayersSeeEachOther() throws Exception {
        // Stone ground with a brick on it in front, clay behind.
        byte[] front = new byte[W * H], back = new byte[W * H];
        // Rows 0 to 99 of every column get stone in front and clay behind; every other cell stays
        // the byte 0 in both layers.
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < 100; y++) {
                front[x * H + y] = (byte) TileSet.instance.stone.id;
                back[x * H + y] = (byte) TileSet.instance.clay.id;
            }
        }
        // Index 30 * H + 100 is column 30, row 100, the first row past the stone fill.
        front[30 * H + 100] = (byte) TileSet.instance.bricks.id;
        HServer server = new HServer(HServer.encodeLayer(front), HServer.encodeLayer(back), W, H);
        NetworkManager network = new NetworkManager();
        // The peer gets 1 MiB write and object buffers.
        Client peer = new Client(1024 * 1024, 1024 * 1024);
        try {
            assertTrue(network.connectTo("127.0.0.1"));
            // The listener is attached only after connectTo has returned true, so anything
            // received before that is not in mine.
            List<Object> mine = record(network.client);

            // The joining game's loader, as the Connect button starts it.
            SandboxGame.joining = true;
            SandboxGame.loadingScreen = new LoadingScreen(false);
            // run() is called on the test thread, so loading has finished when it returns and
            // ready can be checked at once.
            new WorldLoadTask(SandboxGame.loadingScreen).run();
            assertTrue(SandboxGame.loadingScreen.ready);
            // Rows 0, 1, H-2 and H-1 are the map's border, whatever is served there.
            for (int x = 0; x < W; x++) {
                for (int y = 2; y < H - 2; y++) {
                    assertEquals(front[x * H + y], Game2.worldState.foreground.getTile(x, y).id);
                    assertEquals(back[x * H + y], Game2.worldState.background.getTile(x, y).id);
                }
            }

            // A second player.
            HServer.initKryoClasses(peer.getKryo());
            List<Object> theirs = record(peer);
            // start() launches the thread that delivers packets to the listener; connect then
            // waits up to 5000 ms, using one port for both TCP and UDP.
            peer.start();
            peer.connect(5000, "127.0.0.1", HServer.port, HServer.port);

            // The dig leaves id unset, so it goes out with the default 0, and the relayed copy
            // must keep that id along with the coordinates and layer.
            NBlockModification dig = new NBlockModification();
            dig.x = 30;
            dig.y = 100;
            dig.layer = true;
            network.sendPacket(dig);
            NBlockModification relayed = await(theirs, NBlockModification.class);
            assertEquals(0, relayed.id);
            assertEquals(30, relayed.x);
            assertEquals(100, relayed.y);
            assertTrue(relayed.layer);

            network.sendPacket(new HMessage("hello", "Ann"));
            // Each list queues on its own, so the order of these two awaits does not matter; both
            // copies must carry the sender's connection ID.
            HMessage echo = await(mine, HMessage.class);
            HMessage line = await(theirs, HMessage.class);
            assertEquals("hello", line.str);
            assertEquals("Ann", line.owner);
            assertEquals(network.client.getID(), echo.id);
            assertEquals(network.client.getID(), line.id);

            int id = network.client.getID();
            // Stopping the client disconnects it, and the peer must then receive an Ndead with the
            // ID read just before.
            network.client.stop();
            assertEquals(id, await(theirs, Ndead.class).id);
        } finally {
            // Runs even after a failed assertion, so the next test meets no running server or
            // client and starts with joining false.
            SandboxGame.joining = false;
            network.client.stop();
            peer.stop();
            server.server.stop();
        }
    }

    @Test
    public void aReceivedBlockChangeIsAppliedAndNotSentBack() {
        // No server here: sendTCP is overridden to record instead of send, and connected is forced
        // true so NetworkManager acts as online.
        NetworkManager network = new NetworkManager();
        final List<Object> sent = new ArrayList<>();
        network.client = new Client() {
            public int sendTCP(Object object) {
                sent.add(object);
                return 0;
            }
        };
        network.connected = true;

        NBlockModification place = new NBlockModification();
        place.id = TileSet.instance.bricks.id;
        place.x = 40;
        place.y = 120;
        place.layer = true;
        // The packet comes in with a null connection, then processPending runs so any handling
        // deferred to packetHandler takes effect before the checks.
        new ServerListener(network).received(null, place);
        network.packetHandler.processPending();

        assertEquals(TileSet.instance.bricks, Game2.worldState.foreground.getTile(40, 120));
        // An empty list shows that applying a remote change sends nothing to the server, even
        // though connected is true.
        assertTrue(sent.isEmpty());
    }
}
