// Stand-in for the absent server package com.valbelor.hexboxserver: the message as the client uses it.
package com.valbelor.hexboxserver;

public class HMessage {
    public String str;
    public String owner;
    public int id;

    public HMessage() {
    }

    public HMessage(String str, String owner) {
        this.str = str;
        this.owner = owner;
    }
}
