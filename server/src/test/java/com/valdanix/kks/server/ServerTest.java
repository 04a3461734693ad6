/*
 * Boots the Spring context on a port picked before startup, starts the TCP server once, and talks
 * to it over real sockets through Terminal, which frames bodies as a device would. Most tests log
 * in first, then check reply bytes or the "to cloud: " lines captured from standard output.
 * Serials start at 1 on each connection and come back in replies, so a reply's serial shows which
 * frame it answers and that frames sent before it got none.
 */
package com.valdanix.kks.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;
import static org.awaitility.Awaitility.await;

import com.valdanix.kks.common.utils.CrcItuUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HexFormat;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 终端经 TCP 连上启动后的服务，逐项验证应答与上行给业务平台的消息
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ServerTest {

    /**
     * Uppercase output lets formatted replies compare with the uppercase constants; parsing
     * accepts either case.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    // 2026-12-10 15:30:00，卫星 5 颗，纬度 22.5，经度 113.25，速度 0，已定位、北纬、东经、航向 340
    private static final String GPS = "1A0C0A0F1E00" + "C5" + "0269FB20" + "0C268110" + "00" + "1554";
    // mcc 460，mnc 0，LAC 0x2866，CID 0x0F1F28
    private static final String STATION = "01CC00" + "2866" + "0F1F28";
    /**
     * Seven six-byte entries, each made of LAC, CID and one signal byte, as in the 0x18 test.
     */
    private static final String SEVEN_STATIONS = "28660F1F2850".repeat(7);
    private static final String PHONE = "00".repeat(21);
    // 应答地址内容："113.25" + "," + "22.5"（经纬度为 UNICODE）
    private static final String ADDRESS = "003100310033002E00320035" + "2C" + "00320032002E0035";
    // 应答基站内容：LAC + "," + CID
    private static final String LAC_CID = "2866" + "2C" + "0F1F28";
    // 应答内容长度之后：服务器标志位 4 字节 + "ADDRESS"
    private static final String FLAG_ADDRESS = "00000000" + "41444452455353";

    private static int port;

    @Autowired
    private Server server;

    @DynamicPropertySource
    static void tcpPort(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the OS pick a free port; the socket is closed before the server binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        registry.add("das.port", () -> port);
    }

    /**
     * PER_CLASS lets this non-static method run once, after injection, for all tests.
     */
    @BeforeAll
    void startServer() {
        server.start();
    }

    @Test
    void loginIsAckedAndGoesUpWithTheConnection(CapturedOutput output) throws IOException {
        try (Terminal terminal = new Terminal()) {
            // Length 5 = protocol 1 + serial 2 + CRC 2; serial 0001 echoes the login frame.
            assertThat(terminal.request("01", "0123456789012345" + "0001")).isEqualTo("787805010001D9DC0D0A");
        }
        // Expects the connection message, logged with code=null, carrying the node id and the peer
        // address.
        assertThat(upLine(output, "null", "0123456789012345"))
                .contains("DeviceConnectionMsg", "connected=true", "dasNodeId=kks-das-1", "terminalIp=127.0.0.1");
        assertThat(upLine(output, "01", "0123456789012345")).contains("deviceId=0123456789012345");
    }

    @Test
    void statusIsAckedAndGoesUpWithStateBatteryAndSignal(CapturedOutput output) throws IOException {
        try (Terminal terminal = login("0000000000000013")) {
            // Serial 0002 because login used 0001.
            assertThat(terminal.request("13", "200406")).startsWith("787805130002");
        }
        // battery=66 is level 4 through BatteryUtil; the tags must appear in this order.
        assertThat(upLine(output, "13", "0000000000000013")).contains("sosType=1", "battery=66", "signalLevel=6",
                "tag=STAFF_SIGNAL,STAFF_BATTERY,STAFF_SOS");
    }

    @Test
    void timeRequestIsAnsweredWithUtcSeconds() throws IOException {
        try (Terminal terminal = login("000000000000001F")) {
            String reply = terminal.request("1F", "1A0C0A0F1E00" + "0000");
            assertThat(reply).startsWith("78780B1F");
            // Hex characters 8 to 16 are the four bytes after the protocol number, read as Unix
            // seconds and allowed 5 s of drift.
            assertThat(Long.parseLong(reply.substring(8, 16), 16)).isCloseTo(System.currentTimeMillis() / 1000, within(5L));
        }
    }

    @Test
    void gpsStationsAndWifiGoUpWithoutReply(CapturedOutput output) throws IOException {
        String id = "0000000000000010";
        try (Terminal terminal = login(id)) {
            // These three frames take serials 2, 3 and 4, and nothing is read after them.
            terminal.send("10", GPS);
            terminal.send("18", "1A0C0A0F1E00" + "01CC00" + "28660F1F2851" + "28660F1F2952" + "FF00");
            terminal.send("2C", "1A0C0A0F1E00" + "01CC00" + SEVEN_STATIONS + "00" + "02" + "AABBCCDDEEFF40" + "11223344556641");
            // 三帧都不应答：收到的下一帧是 0x13（流水号 5）的应答
            assertThat(terminal.request("13", "000406")).startsWith("787805130005");
        }
        assertThat(upLine(output, "10", id)).contains("lat=22.5", "lng=113.25", "isValid=true", "gpsDirection=340");
        // Decimal values of the hex fields: LAC 0x2866 = 10342, CID 0x0F1F28 = 991016, signal 0x51
        // = 81.
        assertThat(upLine(output, "18", id)).contains("stationNumber=2", "lac=10342, cid=991016, rx=81",
                "lac=10342, cid=991017, rx=82");
        assertThat(upLine(output, "2C", id)).contains("wifiNumber=2", "mac=AABBCCDDEEFF, signalIntensity=64",
                "mac=112233445566, signalIntensity=65");
    }

    @Test
    void sosAlarmIsAnsweredWithItsPosition(CapturedOutput output) throws IOException {
        // The byte appended per request picks the reply framing.
        String alarm = GPS + "09" + STATION + "20" + "04" + "04";
        try (Terminal terminal = login("0000000000000016")) {
            // Last byte 00 gives a 78 78 frame with length 0x41 = 1 protocol + 1 content length +
            // 59 content + 2 serial + 2 CRC.
            assertThat(terminal.request("16", alarm + "00")).startsWith("78784116" + "3B" + FLAG_ADDRESS).contains(ADDRESS);
            // Last byte 02 gives a 79 79 frame with protocol 0x96 and two-byte lengths, so 0x42 is
            // one more than 0x41.
            assertThat(terminal.request("16", alarm + "02")).startsWith("7979004296" + "003B" + FLAG_ADDRESS).contains(ADDRESS);
        }
        assertThat(upLine(output, "16", "0000000000000016")).contains("lac=10342, cid=991016");
    }

    @Test
    void gpsAddressRequestIsAnsweredWithItsPosition() throws IOException {
        try (Terminal terminal = login("000000000000001A")) {
            assertThat(terminal.request("1A", GPS + PHONE + "00")).startsWith("7878411A").contains(ADDRESS);
            assertThat(terminal.request("1A", GPS + PHONE + "02")).startsWith("797900429A" + "003B" + FLAG_ADDRESS).contains(ADDRESS);
        }
    }

    @Test
    void stationAddressRequestsAreAnsweredWithLacAndCid() throws IOException {
        try (Terminal terminal = login("0000000000000017")) {
            // Content length 0x2C = 44 bytes; frame length 0x32 = 1 + 1 + 44 + 2 + 2.
            assertThat(terminal.request("17", STATION + PHONE + "00")).startsWith("78783217" + "2C" + FLAG_ADDRESS).contains(LAC_CID);
            assertThat(terminal.request("17", STATION + PHONE + "02")).startsWith("7979003397" + "002C" + FLAG_ADDRESS).contains(LAC_CID);
            // 0x19 carries three other bytes before the last one but gets the same reply layout as
            // 0x17.
            assertThat(terminal.request("19", STATION + "000404" + "00")).startsWith("78783219" + "2C" + FLAG_ADDRESS).contains(LAC_CID);
            assertThat(terminal.request("19", STATION + "000404" + "02")).startsWith("7979003399" + "002C" + FLAG_ADDRESS).contains(LAC_CID);
        }
    }

    @Test
    void passThroughIsAnsweredWithTimeClockAndKeepInfo() throws IOException {
        // The body starts with its own six-byte time, so GPS.substring(12) drops the GPS block's
        // time.
        String body = "1A0C0A0F1E00" + "01" + "ABCD" + GPS.substring(12) + "04" + "04" + "04" + "0000"
                + "01CC00" + SEVEN_STATIONS + "00" + "01" + "AABBCCDDEEFF40";
        // Reply length 0x0F = protocol 1 + time 6 + two single bytes + ABCD 2 + serial 2 + CRC 2.
        try (Terminal terminal = login("00000000000000B0")) {
            // 时间 + 校验值 1 + 打卡状态 1(上班) + 保留信息
            assertThat(terminal.request("B0", body)).startsWith("78780FB0" + "1A0C0A0F1E00" + "01" + "01" + "ABCD");
        }
    }

    @Test
    void framesBeforeLoginAndUnknownDeviceTypesGetNoReply(CapturedOutput output) throws IOException {
        try (Terminal terminal = new Terminal()) {
            // Serial 1, before any login, so it gets no reply and is logged as device not login
            // message.
            terminal.send("13", "000406");
            // Serial 2 is a login with type 9999, which DeviceType does not define, so no ack
            // comes back.
            terminal.send("01", "0000000000000099" + "9999");
            // 前两帧都不应答：收到的第一帧是流水号 3 的登录应答
            assertThat(terminal.request("01", "0000000000000099" + "0001")).startsWith("787805010003");
        }
        assertThat(output).contains("device not login message", "hex9999");
    }

    /**
     * Reads and discards the login ack so later requests read their own replies.
     */
    private static Terminal login(String deviceId) throws IOException {
        Terminal terminal = new Terminal();
        terminal.request("01", deviceId + "0001");
        return terminal;
    }

    /**
     * Polls captured stdout until a matching line appears, since the server logs on its own
     * thread.
     */
    private static String upLine(CapturedOutput output, String code, String deviceId) {
        String key = "to cloud: ";
        // Same shape as DeviceMsg.toString; the trailing comma stops a match on a longer id with
        // this prefix.
        String source = "{code=" + code + ", source=KKS:" + deviceId + ",";
        return await().until(() -> output.getOut().lines().filter(l -> l.contains(key) && l.contains(source)).findFirst(),
                Optional::isPresent).get();
    }

    /**
     * 模拟终端：按 78 78 帧格式发送，逐帧读取应答
     */
    private static final class Terminal implements AutoCloseable {

        /**
         * Connects on construction to the port chosen for this context.
         */
        private final Socket socket = new Socket("localhost", port);
        private int serial;

        private Terminal() throws IOException {
            // A missing reply fails the read after 5 s instead of hanging the test.
            socket.setSoTimeout(5000);
        }

        private void send(String code, String body) throws IOException {
            // Length byte = body bytes + 5 (protocol 1, serial 2, CRC 2); a 10-byte login body
            // gives 0x0F.
            String content = String.format("%02X%s%s%04X", body.length() / 2 + 5, code, body, ++serial);
            // The CRC covers everything between the start bits and the CRC itself.
            int crc = CrcItuUtil.getCrc16(HEX.parseHex(content));
            socket.getOutputStream().write(HEX.parseHex(String.format("7878%s%04X0D0A", content, crc)));
        }

        private String request(String code, String body) throws IOException {
            send(code, body);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(in.readNBytes(2));
            // 78 78 frames carry a one-byte length; anything else is read as 79 79 with two bytes.
            byte[] length = in.readNBytes(frame.toByteArray()[0] == 0x78 ? 1 : 2);
            frame.write(length);
            // The length counts up to the CRC; the extra 2 reads the stop bits too.
            frame.write(in.readNBytes(Integer.parseInt(HEX.formatHex(length), 16) + 2));
            return HEX.formatHex(frame.toByteArray());
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
