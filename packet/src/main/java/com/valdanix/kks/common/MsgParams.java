package com.valdanix.kks.common;

/**
 * 帧的起始位与停止位
 */
public final class MsgParams {

    // 起始位 78 78，包长度 1 byte
    public static final byte[] START_SINGLE = {0x78, 0x78};

    // 起始位 79 79，包长度 2 byte
    public static final byte[] START_DOUBLE = {0x79, 0x79};

    // 停止位
    public static final byte[] END = {0x0D, 0x0A};

    /**
     * Holds constants only and is never instantiated.
     */
    private MsgParams() {
    }
}
