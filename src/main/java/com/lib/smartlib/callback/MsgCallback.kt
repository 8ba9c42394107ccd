package com.lib.smartlib.callback

/**
 * 音乐云 推送/回复: msgid 为设备 id, operation 为命令码, message 为 JSON 文本
 */
interface MsgCallback {
    fun onMsgReceive(msgid: Long?, operation: Int, message: String?)
}
