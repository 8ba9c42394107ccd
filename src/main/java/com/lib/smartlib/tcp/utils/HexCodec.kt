/*
 * Converts strings to uppercase hexadecimal of their bytes and back, using Apache Commons Codec
 * Hex. The single-argument overloads use the charset named in Constants.CHARSET_UT. The other
 * overloads take a charset name, and an empty name falls back to the platform default. Encoding
 * rejects empty input, while decoding returns an empty string for empty input or malformed hex.
 */
package com.lib.smartlib.tcp.utils

import android.util.Log
import com.lib.smartlib.tcp.Constants
import org.apache.commons.codec.DecoderException
import org.apache.commons.codec.binary.Hex
import java.nio.charset.Charset

/**
 *
 * 十六进制 字符串进行 编码/解码 工具单元类
 **/
class HexCodec {
    companion object {
        /**
         * 将原字符串 转换进行编码
         */
        fun encode(string: String): String {
            var result = ""
            // An empty string throws NullPointerException; with a UTF-8 charset, "AB" encodes to
            // "4142".
            if (string.isEmpty()) throw NullPointerException()
            val charset = Constants.CHARSET_UT
            val bytes: ByteArray =
                if (charset.isNotEmpty()) string.toByteArray(charset = Charset.forName(charset)) else
                    string.toByteArray()
            result += String(Hex.encodeHex(bytes))
            return result.uppercase()
        }

        fun decode(hexString: String): String {
            var result = ""
            try {
                // Odd-length or non-hex input makes decodeHex throw DecoderException, which is
                // logged and yields the empty result; an unknown charset name is not caught.
                if (hexString.isEmpty()) return result
                val bytes = hexString.toCharArray()
                val encode = Constants.CHARSET_UT
                return if (encode.isNotEmpty()) String(
                    Hex.decodeHex(bytes), charset = Charset.forName(encode)
                ) else String(
                    Hex.decodeHex(bytes)
                )
            } catch (e: DecoderException) {
                Log.e("EncodeError", "" + e.message)
            }
            return result
        }

        /**
         * 将原字符串 转换进行编码
         */
        fun encode(string: String, charsetName: String): String {
            var result = ""
            if (string.isEmpty()) throw NullPointerException()
            val bytes: ByteArray =
                if (charsetName.isNotEmpty()) string.toByteArray(charset = Charset.forName(charsetName)) else
                    string.toByteArray()
            result += String(Hex.encodeHex(bytes))

            return result.uppercase()
        }

        fun decode(hexString: String, charsetName: String): String {
            var result = ""
            try {
                if (hexString.isEmpty()) return result
                val bytes = hexString.toCharArray()
                // For example, "4142" with "UTF-8" decodes to "AB".
                return if (charsetName.isNotEmpty()) String(
                    Hex.decodeHex(bytes), charset = Charset.forName(charsetName)
                ) else String(
                    Hex.decodeHex(bytes)
                )
            } catch (e: DecoderException) {
                Log.e("EncodeError", "" + e.message)
            }
            return result
        }
    }
}
