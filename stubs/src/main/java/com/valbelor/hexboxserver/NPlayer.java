// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class NPlayer {
    public int id;
    public float x;
    public float y;
    public int armId;
    public int legId;
    public int headId;
    public int bodyId;
    public int currentItem;
    public int helmetId;
    public int armorId;
    public int legginsId;
    public int gloveId;
    public int hookId;

    public NPlayer() {
    }
}
