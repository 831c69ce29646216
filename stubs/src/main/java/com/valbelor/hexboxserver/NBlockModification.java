// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class NBlockModification {
    /** Tile id to place, 0 to remove. */
    public int id;
    public int x;
    public int y;
    /** True for the front layer. */
    public boolean layer;

    public NBlockModification() {
    }
}
