// Stand-in for the Telpo SDK identity-card record (number and name).
package com.telpo.tps550.api.idcard;

import java.io.Serializable;

public class IdentityMsg implements Serializable {

    private String no;
    private String name;

    public IdentityMsg() {
    }

    IdentityMsg(String no, String name) {
        this.no = no;
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }
}
