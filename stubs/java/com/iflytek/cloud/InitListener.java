// Stand-in for the iFlytek MSC SDK (not served by any registry): init callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
