// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class NInputUpDown {
    public boolean up;
    public boolean pressed;
    public int id;

    public NInputUpDown() {
    }

    public NInputUpDown(boolean up, boolean pressed) {
        this.up = up;
        this.pressed = pressed;
    }
}
