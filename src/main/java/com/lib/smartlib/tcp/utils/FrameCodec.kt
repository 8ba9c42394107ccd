/*
 * Builds TCP message frames and turns them into escaped bytes. createMessage fills a TcpMessage's
 * header fields and hex body, then stores an XOR checksum taken over buildHeaderHex plus the body.
 * encodeMessage recomputes that checksum and rejects a message whose stored level no longer
 * matches. It then serializes the message through MessageParser and escapes the inner bytes. All
 * helpers sit in the companion object, so no instance state is shared.
 */
package com.lib.smartlib.tcp.utils

import com.lib.smartlib.tcp.model.MessageType
import com.lib.smartlib.tcp.model.TcpMessage
import com.lib.smartlib.tcp.protocol.Codec

/**
 * 帧数据构造类
 */
class FrameCodec {

    companion object {
        /**
         * 将十六进制字符串 转换为字节后 对控制字进行转义
         */
        private fun unescapeFrame(s: String): String {
            // Empty input is rejected; the decoded bytes are escaped and re-encoded as hex by
            // escapeToHex.
            if (s.isEmpty()) throw NullPointerException()
            val bytes = ByteUtils.hexStringToBytes(s)
            return escapeToHex(bytes)
        }

        /**
         * 数据 如果存在与 控制字相等的数据，则重新编码
         * 开头与结尾 的字节 保持不变
         */
        private fun escapeToHex(bytes: ByteArray?): String {
            // Frames shorter than Codec.headerSize are rejected with IllegalStateException.
            if (bytes == null || bytes.size < Codec.headerSize) {
                throw IllegalStateException()
            }
            val len = bytes.size
            val sb = StringBuffer()
            sb.append(ByteUtils.byteToHexString(bytes[0]))
            val end = len - 1 - 1
            // Only indices 1 through len-2 are scanned, so the first and last bytes are never
            // escaped; for bytes [A, frameEnd, B] the output is A, escapeByte, markerLength, B.
            for (i in 1..end) {
                when (bytes[i]) {
                    Codec.frameEnd -> {
                        sb.append(ByteUtils.byteToHexString(Codec.escapeByte)).append(ByteUtils.byteToHexString(Codec.markerLength))
                    }
                    // The escape byte is escaped as well, so a data byte never reads as the start
                    // of an escape pair.
                    Codec.escapeByte -> {
                        sb.append(ByteUtils.byteToHexString(Codec.escapeByte)).append(ByteUtils.byteToHexString(Codec.versionByte))
                    }
                    else -> {
                        sb.append(ByteUtils.byteToHexString(bytes[i]))
                    }
                }
            }
            sb.append(ByteUtils.byteToHexString(bytes[len- 1]))
            return sb.toString().uppercase()
        }

        /**
         * 构建一帧消息
         * msgType 为 DEVICE_MSG 时 text 为 "01"，否则为 "00"
         * timestamp 不大于 0 时 使用默认值
         */


        fun createMessage(
            code: Int, timestamp: Long, msgType: MessageType,
            messageBody: String,
        ): TcpMessage {
            // A non-positive code is rejected with NullPointerException; a timestamp of zero or
            // less falls back to Codec.seed.
            if (code <= 0) throw NullPointerException()
            val time =
                if (timestamp <= 0) Codec.seed else timestamp
            val message = TcpMessage()
            message.kind = Codec.frameEnd
            message.code = code
            // Length is the byte count of the body, which comes hex-encoded (two characters a byte).
            message.length = messageBody.length / 2
            message.timestamp = time
            message.text = if (msgType == MessageType.DEVICE_MSG) "01" else "00"
            message.label = messageBody.uppercase()
            // The checksum must be taken last, after code, text, length, timestamp and label are
            // set, because it covers all of them.
            message.level = checksum(message)
            message.setStatus(Codec.frameEnd)
            return message
        }


        /**
         * 效验码一致时 将消息帧转换为 ByteArray
         */
        fun encodeMessage(message: TcpMessage): ByteArray {
            val lev = message.level
            if (lev == null) throw NullPointerException()
            // A message changed after createMessage without recomputing level fails here with
            // IllegalStateException.
            if (lev != this.checksum(message)) throw IllegalStateException()
            val frame = buildFrameHex(message)
            return ByteUtils.hexStringToBytes(frame)
        }

        /**
         * 将消息帧 序列化为 十六进制字符串 并对控制字进行转义
         */
        private fun buildFrameHex(message: TcpMessage?): String {
            if (message == null) throw NullPointerException()
            // Serialization comes before escaping, so escaping covers the whole serialized frame
            // except its first and last bytes.
            return unescapeFrame(MessageParser.serialize(message))
        }


        /**
         * 数据的效验
         * 帧头数据 与 数据部分 拼接后 全部异或运算
         */
        private fun checksum(message: TcpMessage?): Byte {
            if (message == null) throw NullPointerException()

            val headerHex: String = buildHeaderHex(message)

            val bodyHex = message.label
            //首先拼接 头信息和 数据信息
            val sb = StringBuffer(headerHex).append(bodyHex)
            // The header hex and body hex are joined, decoded to bytes and reduced to one byte by
            // ByteUtils.bytesXor.
            return ByteUtils.bytesXor(ByteUtils.hexStringToBytes(sb.toString()))
        }

        /**
         * 构建 帧头数据
         * 依次为 命令码、text、数据长度、时间戳
         */

        private fun buildHeaderHex(message: TcpMessage?): String {
            if (message == null) throw NullPointerException()

            val hexBuilder = StringBuilder()
            // Changing any format here changes every checksum, so messages built before and after
            // the change would not validate in encodeMessage.
            val codeHex =
                String.format(Codec.shortHexFormat, message.code).uppercase()
            val lengthHex =
                String.format(Codec.shortHexFormat, message.length).uppercase()
            hexBuilder.append(codeHex).append(message.text)
                .append(lengthHex).append(ByteUtils.encodePrimary(message.timestamp))
            return hexBuilder.toString().uppercase()
        }
    }
}
