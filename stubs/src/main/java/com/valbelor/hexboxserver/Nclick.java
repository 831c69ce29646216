// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class Nclick {
    public boolean left;
    public boolean right;
    public boolean jump;
    public int id;

    public Nclick() {
    }
}
