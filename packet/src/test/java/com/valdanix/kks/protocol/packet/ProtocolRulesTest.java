/*
 * Checks packet-level rules without a server: GPS block decoding, the CRC check value, and that
 * frame times are read as UTC. Expected values are read from the packet's map after unpack.
 */
package com.valdanix.kks.protocol.packet;

import static org.assertj.core.api.Assertions.assertThat;

import com.valdanix.kks.common.GpsPosition;
import com.valdanix.kks.common.utils.CrcItuUtil;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HexFormat;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ProtocolRulesTest {

    /**
     * Epoch milliseconds expected from the six-byte time that opens every test body.
     */
    private static final long TIME = Instant.parse("2026-12-10T15:30:00Z").toEpochMilli();

    @Test
    void gpsBlockReadsPositionSpeedAndCourseStatusBits() {
        // 已定位、北纬、东经，航向 340
        assertThat(gps("1A0C0A0F1E00" + "C5" + "0269FB20" + "0C268110" + "3C" + "1554"))
                .containsEntry("worldSeconds", TIME).containsEntry("gpsNum", 5)
                .containsEntry("lat", 22.5).containsEntry("lng", 113.25).containsEntry("gpsSpeed", (short) 60)
                .containsEntry("gpsDirection", 340).containsEntry("latCode", "N").containsEntry("lonCode", "E")
                .containsEntry("isValid", true);
        // 未定位、南纬、西经，航向 3
        assertThat(gps("1A0C0A0F1E00" + "C5" + "0269FB20" + "0C268110" + "00" + "0803"))
                .containsEntry("gpsDirection", 3).containsEntry("latCode", "S").containsEntry("lonCode", "W")
                .containsEntry("isValid", false);
    }

    @Test
    void crcIsCrcItu() {
        assertThat(CrcItuUtil.getCrc16("123456789".getBytes(StandardCharsets.US_ASCII))).isEqualTo(0x906E);
    }

    @Test
    void frameTimeIsUtcWhateverTheLocalZone() {
        TimeZone local = TimeZone.getDefault();
        // This zone is eight hours from UTC, so a local-time reading would miss TIME by hours;
        // equality proves UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Packet0x1F packet = new Packet0x1F();
            // Six-byte time followed by two more bytes, the same 0x1F body ServerTest sends.
            packet.unpack(HexFormat.of().parseHex("1A0C0A0F1E00" + "0000"));
            assertThat(packet.get("worldSeconds")).isEqualTo(TIME);
        } finally {
            // Restored so the changed JVM-wide default cannot leak into later tests.
            TimeZone.setDefault(local);
        }
    }

    private static Map<String, Object> gps(String hex) {
        GpsPosition gpsPosition = new GpsPosition();
        // Assertions read the decoded entries straight from the packet's map.
        gpsPosition.unpack(HexFormat.of().parseHex(hex));
        return gpsPosition.getParamMap();
    }
}
