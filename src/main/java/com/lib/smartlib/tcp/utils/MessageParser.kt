/*
 * Converts a TcpMessage to and from a frame. serialize writes the fields as hex, in order, with no
 * start or end handling or escaping. parse removes the escaping between the first and last byte
 * and reads the fields at fixed offsets.
 */
package com.lib.smartlib.tcp.utils

import com.lib.smartlib.tcp.model.TcpMessage
import com.lib.smartlib.tcp.protocol.Codec
import java.io.ByteArrayOutputStream

/**
 * 帧 与 TcpMessage 互转
 * 帧: 7E | 命令码(2) | text(1) | 长度(2) | 时间戳(8) | 数据 | 效验(1) | 7E
 */
object MessageParser {

    /**
     * 未转义的 整帧 十六进制字符串
     */
    fun serialize(message: TcpMessage): String {
        val sb = StringBuilder()
        sb.append(ByteUtils.byteToHexString(message.kind!!))
            .append(String.format(Codec.shortHexFormat, message.code))
            .append(message.text)
            .append(String.format(Codec.shortHexFormat, message.length))
            .append(ByteUtils.encodePrimary(message.timestamp))
            .append(message.label)
            .append(ByteUtils.byteToHexString(message.level!!))
            .append(ByteUtils.byteToHexString(message.getStatus()!!))
        return sb.toString().uppercase()
    }

    /**
     * 收到的一帧 (含首尾 7E) 去转义后 解析
     */
    fun parse(frame: ByteArray): TcpMessage {
        val out = ByteArrayOutputStream()
        // The first and last bytes are copied unchanged; only the bytes between them are
        // unescaped.
        out.write(frame[0].toInt())
        var i = 1
        while (i < frame.size - 1) {
            // An escape byte followed by markerLength becomes frameEnd; followed by anything else
            // it becomes the escape byte itself.
            if (frame[i] == Codec.escapeByte) {
                i++
                out.write(if (frame[i] == Codec.markerLength) Codec.frameEnd.toInt() else Codec.escapeByte.toInt())
            } else {
                out.write(frame[i].toInt())
            }
            i++
        }
        out.write(frame[frame.size - 1].toInt())
        val b = out.toByteArray()
        val n = b.size
        val message = TcpMessage()
        message.kind = b[0]
        // Big-endian with masking: bytes 0x01 0x02 give 258.
        message.code = ((b[1].toInt() and 0xFF) shl 8) or (b[2].toInt() and 0xFF)
        message.text = ByteUtils.byteToHexString(b[3])
        message.length = ((b[4].toInt() and 0xFF) shl 8) or (b[5].toInt() and 0xFF)
        var ts = 0L
        // Eight bytes, big-endian; fewer than 14 bytes after unescaping throws here.
        for (k in 6..13) ts = (ts shl 8) or (b[k].toLong() and 0xFF)
        message.timestamp = ts
        // The label is everything between the timestamp and the last two bytes.
        message.label = ByteUtils.bytesToHexString(b, 14, n - 2)
        message.level = b[n - 2]
        message.setStatus(b[n - 1])
        return message
    }
}
