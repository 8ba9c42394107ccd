/*
 * Sends friend chat messages over TCP and turns incoming friend chat packets into ChatBean records
 * for a listener. sendChatMsg builds a FriendChatCS, packs its bytes under the type's full
 * descriptor name and sends them through RcTcpUtil. receiveChatResponse lets readData decode
 * incoming bytes and handles only payloads named FriendChatCS.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

/**
 * 类描述：聊天相关控制类
 */
public class ChatManagerController extends BaseController {
    public static void sendChatMsg(String content, int friendAcctid) {
        PBMessage.FriendChatCS friendChatCS = PBMessage.FriendChatCS.newBuilder()
                .setFriendAcctid(friendAcctid).setChat(content).build();
        // The same full name is what receiveChatResponse compares protoName against, so both
        // directions use the FriendChatCS type.
        String key = PBMessage.FriendChatCS.getDescriptor().getFullName();
        byte[] sendByte = ProtoUtil.getProtoPackage(key, friendChatCS.toByteArray());
        RcTcpUtil.sendMsg(sendByte);
    }

    // 接收聊天信息
    public static void receiveChatResponse(byte[] data, final DecodeListener decodeListener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] buf, int msgLength, String protoName) throws InvalidProtocolBufferException {
                // A payload of any other type is ignored and the listener is not called.
                if (protoName.equals(PBMessage.FriendChatCS.getDescriptor().getFullName())) {
                    PBMessage.FriendChatCS responseS = PBMessage.FriendChatCS.newBuilder().mergeFrom(buf).build();
                    ChatBean chatBean = new ChatBean();
                    // The stored time is the local receive time in milliseconds, not a time
                    // carried in the message.
                    chatBean.setChatData(System.currentTimeMillis());
                    chatBean.setContent(responseS.getChat());
                    // 这几个账号的消息统一记为账号0
                    if (responseS.getFriendAcctid() == 5391105 || responseS.getFriendAcctid() == 5391106
                            || responseS.getFriendAcctid() == 5391107) {
                        chatBean.setFriendAccountId(0);
                    } else {
                        // Any account id other than the three listed is stored exactly as
                        // received.
                        chatBean.setFriendAccountId(responseS.getFriendAcctid());
                    }
                    // Marks the message as coming from the other party rather than from this
                    // client.
                    chatBean.setMeSaid(false);
                    LogUtils.e("receiveChatResponse", "收到聊天消息：" + responseS.getChat());
                    if (decodeListener != null) {
                        decodeListener.onSuccess(chatBean);
                    }
                }
            }
        });
    }

}
