/*
 * Gives MINA's codec filter one shared encoder and one shared decoder that every session receives,
 * converting TcpMessage objects to framed bytes and back. Outgoing messages are serialized by
 * FrameCodec and written as a single buffer. Incoming bytes build up in the
 * CumulativeProtocolDecoder until a frame containing two Codec.frameEnd bytes is present, and
 * MessageParser then turns that frame into the object passed downstream.
 */
package com.lib.smartlib.tcp.codec

import com.lib.smartlib.tcp.model.TcpMessage
import com.lib.smartlib.tcp.protocol.Codec
import com.lib.smartlib.tcp.utils.FrameCodec
import com.lib.smartlib.tcp.utils.MessageParser
import java.util.LinkedList
import org.apache.mina.core.buffer.IoBuffer
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.CumulativeProtocolDecoder
import org.apache.mina.filter.codec.ProtocolCodecFactory
import org.apache.mina.filter.codec.ProtocolDecoder
import org.apache.mina.filter.codec.ProtocolDecoderOutput
import org.apache.mina.filter.codec.ProtocolEncoder
import org.apache.mina.filter.codec.ProtocolEncoderAdapter
import org.apache.mina.filter.codec.ProtocolEncoderOutput

/**
 *
 *
 * @constructor 创建便于tcp传输的对象
 */
class TcpCodecFactory : ProtocolCodecFactory {
    private val encoder: ProtocolEncoder = MessageEncoder()
    private val decoder: ProtocolDecoder = MessageDecoder()

    override fun getDecoder(session: IoSession?): ProtocolDecoder {
        return decoder
    }

    override fun getEncoder(session: IoSession?): ProtocolEncoder {
        return encoder
    }

    class MessageEncoder : ProtocolEncoderAdapter() {
        override fun encode(session: IoSession?, message: Any?, out: ProtocolEncoderOutput?) {
            // Any message that is not a TcpMessage fails this cast before the try block is
            // entered.
            var tcpMessage: TcpMessage = message as TcpMessage
            try {
                val msg = FrameCodec.encodeMessage(tcpMessage)
                val buffer: IoBuffer = IoBuffer.allocate(256)
                // Auto-expand lets frames longer than 256 bytes fit, and flip limits the write to
                // the bytes actually put.
                buffer.setAutoExpand(true)
                buffer.put(msg)
                buffer.flip()
                out?.write(buffer)
                out?.flush()

                buffer.free()
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception is rethrown after logging, so the codec filter still sees the
                // encoding failure.
                throw e
            }
        }
    }

    class MessageDecoder : CumulativeProtocolDecoder() {
        override fun doDecode(
            session: IoSession?,
            buffer: IoBuffer?,
            out: ProtocolDecoderOutput?
        ): Boolean {

            // Returning false tells CumulativeProtocolDecoder to keep the buffered bytes and call
            // again when more data arrives.
            if (buffer == null || buffer.remaining() < Codec.headerSize) {
                return false
            }
            var data = LinkedList<Byte?>()
            buffer.mark()
            var tmp = 0
            // a complete frame is delimited by two frame-end markers
            while (buffer.hasRemaining()) {
                data.add(buffer.get())
                if (data.last() == Codec.frameEnd) {
                    tmp++
                }
                if (tmp == 2) break
            }
            if (tmp != 2) {
                // Seeing only one frameEnd leaves tmp at 1, so the read position rewinds to the
                // mark and the next call rescans the frame from its start.
                buffer.reset()
                return false
            }
            var out2 = ByteArray(data.size)
            for (i in 0 until data.size) {
                out2[i] = data[i] as Byte
            }
            val msg = MessageParser.parse(out2)
            if (out != null) {
                out.write(msg)
            }
            // After a true return, CumulativeProtocolDecoder calls again while bytes remain, so
            // several frames received in one read are each decoded.
            return true
        }
    }

}
