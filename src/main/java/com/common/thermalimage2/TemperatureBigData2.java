/*
 * Mutable holder for one measurement's raw bytes, the two floats amt and envirTem, and a list of
 * float arrays. The setters store references exactly as given, with no copy or check.
 */
package com.common.thermalimage2;

import java.util.List;

public class TemperatureBigData2 {

    private byte[] originData;
    private float amt;
    private float envirTem;
    /**
     * The list and its arrays stay shared with whoever passed them in.
     */
    private List<float[]> temInfoList;

    public byte[] getOriginData() {
        return originData;
    }

    public void setOriginData(byte[] originData) {
        this.originData = originData;
    }

    public float getAmt() {
        return amt;
    }

    public void setAmt(float amt) {
        this.amt = amt;
    }

    public float getEnvirTem() {
        return envirTem;
    }

    public void setEnvirTem(float envirTem) {
        this.envirTem = envirTem;
    }

    public List<float[]> getTemInfoList() {
        return temInfoList;
    }

    public void setTemInfoList(List<float[]> temInfoList) {
        this.temInfoList = temInfoList;
    }
}
