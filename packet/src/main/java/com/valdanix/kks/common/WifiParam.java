/*
 * Holds one access point's MAC and signal strength, readable only through toString.
 */
package com.valdanix.kks.common;

/**
 * WIFI 信息
 */
public class WifiParam {

    private String mac;
    private String signalIntensity;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSignalIntensity(String signalIntensity) {
        this.signalIntensity = signalIntensity;
    }

    @Override
    public String toString() {
        // ServerTest matches this text, e.g. mac=AABBCCDDEEFF, signalIntensity=64.
        return "WifiParam{mac=" + mac + ", signalIntensity=" + signalIntensity + "}";
    }
}
