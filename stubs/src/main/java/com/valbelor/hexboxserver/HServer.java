// Stand-in for the absent server package com.valbelor.hexboxserver: the class registration the client
// and the server share. The server itself comes with the network issue.
package com.valbelor.hexboxserver;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.Kryo;

public class HServer {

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
