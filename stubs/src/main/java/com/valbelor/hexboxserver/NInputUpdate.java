// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

import com.badlogic.gdx.math.Vector2;

public class NInputUpdate {
    public boolean Z;
    public boolean Q;
    public boolean S;
    public boolean D;
    public boolean Left;
    public boolean Right;
    public boolean Space;
    public Vector2 mousePos;
    public int id;

    public NInputUpdate() {
    }
}
