/*
 * Turns a GPS position report into parameters by handing the bytes to GpsPosition. Only a fix
 * flagged valid replaces this packet's parameter map and gets STAFF_GPS as its business type; pack
 * produces no bytes.
 */
package com.valdanix.kks.protocol.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.kks.common.GpsPosition;

import java.util.Map;
import java.util.Set;

/**
 * gps定位上报处理类
 */
public class Packet0x10 extends AbstractPacket {

    public Packet0x10() {
        super("10");
    }

    @Override
    public byte[] pack() {
        return new byte[0];
    }

    public void unpack(byte[] bytes) {
        // Inputs shorter than the 18-byte GPS block are dropped before parsing, leaving the map
        // untouched.
        if (bytes.length < 18) {
            return;
        }
        GpsPosition gpsPosition = new GpsPosition();
        gpsPosition.unpack(bytes);
        Map<String, Object> paramMap = gpsPosition.getParamMap();
        if ((Boolean) paramMap.get("isValid")) {
            // The whole map from GpsPosition replaces the current one, so the business type has to
            // be added after this call.
            super.setParamMap(paramMap);
            setBusinessDataType();
        }
    }

    private void setBusinessDataType() {
        Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
        businessDataSet.add(BusinessDataEnum.STAFF_GPS);

        super.put("businessDataType", super.getBusinessDataType(businessDataSet));
    }
}
