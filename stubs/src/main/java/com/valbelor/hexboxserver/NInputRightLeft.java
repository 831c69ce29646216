// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class NInputRightLeft {
    public boolean right;
    public boolean pressed;
    public int id;

    public NInputRightLeft() {
    }

    public NInputRightLeft(boolean right, boolean pressed) {
        this.right = right;
        this.pressed = pressed;
    }
}
