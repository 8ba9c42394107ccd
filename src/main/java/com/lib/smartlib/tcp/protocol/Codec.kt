/*
 * Holds protocol constants in a companion object. Private consts cover hex formats and digit text.
 * The public properties have private setters, so outside code can read them but only Codec can
 * change them.
 */
package com.lib.smartlib.tcp.protocol

class Codec {
    companion object {
        private const val nibbleBits = 16
        /**
         * With nibbleBits at 16, this is (1 shl 16) - 1 = 65535.
         */
        private const val maxUint16 = (1 shl nibbleBits) - 1
        private const val byteHexFormat = "%02x"
        private const val intHexFormat = "%08x"
        var shortHexFormat = "%04x"
            private set
        private const val zeroText = "0"
        private const val oneText = "1"


        private const val doubleZero = "00"
        var zeroDigit = "0"
            private set
        var hexLetterA = "A"
            private set
        var hexLetterF = "F"
            private set

        private const val zeroNibble = "0"
        private const val oneNibble = "1"
        var seed: Long = 236523015018623455
            private set
        var markerLength: Byte = 0x02
            private set
        var escapeByte: Byte = 0x7D
            private set
        var frameEnd: Byte = 0x7E
            private set
        /**
         * Works out to 18, maxFrameSize to 20 and headerSize to 18; digitBase and radix are both
         * 0x10, which is sixteen.
         */
        var minFrameSize = 16 + 2
            private set
        var maxFrameSize = 16 + 4
            private set
        var digitBase: Int = 0x10
            private set
        var radix: Int = 0x10
            private set
        var versionByte: Byte = 0x01
            private set
        var headerSize = 16 + 2
            private set
    }
}
