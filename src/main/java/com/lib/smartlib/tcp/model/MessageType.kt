package com.lib.smartlib.tcp.model

/**
 * Kind of a frame: DEVICE_MSG carries a player command or reply (text "01"), SYSTEM_MSG the
 * token and heartbeat frames (text "00").
 */
enum class MessageType {
    SYSTEM_MSG, DEVICE_MSG
}
