// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class Ndead {
    public int id;

    public Ndead() {
    }
}
