// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class NPlayerUpdate {
    public int id;
    public float x;
    public float y;
    public float vx;
    public float vy;
    public int currentItem;
    /** Mouse position in world coordinates. */
    public float mousex;
    public float mousey;

    public NPlayerUpdate() {
    }

    public NPlayerUpdate(float x, float y, float vx, float vy, int currentItem, float mousex, float mousey) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.currentItem = currentItem;
        this.mousex = mousex;
        this.mousey = mousey;
    }
}
