/*
 * Converts between bytes and uppercase hex text, two digits per byte.
 */
package com.lib.smartlib.tcp.utils

/**
 * 字节 与 十六进制字符串 转换工具
 */
object ByteUtils {
    fun hexStringToBytes(s: String): ByteArray {
        // An odd trailing digit is dropped: "7E0" gives one byte.
        val bytes = ByteArray(s.length / 2)
        for (i in bytes.indices) {
            bytes[i] = s.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        }
        return bytes
    }

    fun byteToHexString(b: Byte): String {
        // Masking keeps a negative byte as two digits, so -1 gives "FF".
        return String.format("%02X", b.toInt() and 0xFF)
    }

    fun bytesToHexString(bytes: ByteArray, from: Int, to: Int): String {
        val sb = StringBuilder()
        for (i in from until to) sb.append(byteToHexString(bytes[i]))
        return sb.toString()
    }

    /**
     * 所有字节 异或
     */
    fun bytesXor(bytes: ByteArray): Byte {
        var x = 0
        for (b in bytes) x = x xor b.toInt()
        return x.toByte()
    }

    /**
     * long 编码为 8 字节 十六进制字符串 (高位在前)
     */
    fun encodePrimary(value: Long?): String {
        // Null encodes as sixteen zeros; 1 gives "0000000000000001".
        return String.format("%016X", value ?: 0L)
    }
}
