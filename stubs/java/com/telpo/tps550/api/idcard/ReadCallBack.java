// Stand-in for the Telpo SDK reader callback.
package com.telpo.tps550.api.idcard;

public interface ReadCallBack {
    void checkIDSuccess(IdentityMsg identityMsg);

    void checkIDfailed();

    void checkICSuccess(String icCard);

    void checkICfailed();
}
