/*
 * Feeds raw bytes into Decoder on an EmbeddedChannel and checks which whole frames come out, head
 * to stop bits included, across merged reads, split reads and junk.
 */
package com.valdanix.kks.server;

import static org.assertj.core.api.Assertions.assertThat;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class DecoderTest {

    /**
     * Length 0x0F counts protocol, 10 body bytes, serial and CRC: 1 + 10 + 2 + 2 = 15.
     */
    private static final String LOGIN = "78780F01012345678901234500010001423D0D0A";
    private static final String STATUS = "787808132004060002FBE70D0A";
    // 79 79 帧，包长度 2 byte
    private static final String DOUBLE = "797900080500000000030000" + "0D0A";

    /**
     * Each test gets a fresh channel, since JUnit creates a new instance per test by default.
     */
    private final EmbeddedChannel channel = new EmbeddedChannel(new Decoder());

    @Test
    void cutsSeveralFramesOfOneRead() {
        write(LOGIN + DOUBLE + STATUS);
        assertThat(frames()).containsExactly(LOGIN, DOUBLE, STATUS);
    }

    @Test
    void waitsForTheRestOfASplitFrame() {
        // Twelve bytes of a 20-byte frame, so nothing may be emitted yet.
        write(LOGIN.substring(0, 24));
        assertThat(frames()).isEmpty();
        write(LOGIN.substring(24));
        assertThat(frames()).containsExactly(LOGIN);
    }

    @Test
    void dropsJunkBeforeTheHeadAndReadsWithoutAHead() {
        write("0102030405" + LOGIN);
        assertThat(frames()).containsExactly(LOGIN);
        // Eleven bytes with no head must be discarded, not joined onto the next frame.
        write("0102030405060708090A0B");
        write(STATUS);
        assertThat(frames()).containsExactly(STATUS);
    }

    private void write(String hex) {
        channel.writeInbound(Unpooled.wrappedBuffer(HexFormat.of().parseHex(hex)));
    }

    private List<String> frames() {
        List<String> frames = new ArrayList<>();
        for (ByteBuf frame = channel.readInbound(); frame != null; frame = channel.readInbound()) {
            // hexDump gives lowercase, while the constants are uppercase.
            frames.add(ByteBufUtil.hexDump(frame).toUpperCase());
        }
        return frames;
    }
}
