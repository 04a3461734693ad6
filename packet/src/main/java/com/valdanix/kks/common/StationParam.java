/*
 * Holds one cell's LAC, CID and signal as strings; rx can be set but has no getter.
 */
package com.valdanix.kks.common;

/**
 * 基站信息
 */
public class StationParam {

    private String lac;
    private String cid;
    private String rx;

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    @Override
    public String toString() {
        // ServerTest matches this format, e.g. lac=10342, cid=991016, rx=81.
        return "StationParam{lac=" + lac + ", cid=" + cid + ", rx=" + rx + "}";
    }
}
