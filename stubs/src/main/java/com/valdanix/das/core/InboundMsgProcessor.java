// Stand-in for the maker's library class com.valdanix.das.core.InboundMsgProcessor.
package com.valdanix.das.core;

import com.valdanix.das.msg.IMsg;

public interface InboundMsgProcessor {

    /**
     * @return 是否需要转发给业务平台
     */
    boolean processInboundMsg(IMsg msg, boolean hasThrow);
}
