// Stand-in for the Landi EPT SDK boolean holder.
package com.landicorp.android.eptapi.utils;

public class BooleanBuffer {

    private boolean data;

    public void setData(boolean data) {
        this.data = data;
    }
}
