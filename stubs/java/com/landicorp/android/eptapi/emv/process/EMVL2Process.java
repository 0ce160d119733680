// Stand-in for the Landi EPT SDK EMV level-2 process: only the request/response step type that the project's fragments extend.
package com.landicorp.android.eptapi.emv.process;

import android.os.Parcel;

public class EMVL2Process {

    public abstract class a_2 {
        public a_2(String name) {
        }

        public abstract void handleResponseData(Parcel parcel);

        public abstract void makeRequestData(Parcel parcel);
    }
}
