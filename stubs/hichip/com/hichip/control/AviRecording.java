// Part of the HiChip camera SDK stand-in (not served): the recording file HiCamera.startRecording writes. It is
// an uncompressed AVI: RIFF 'AVI ', one video stream of 24-bit bottom-up DIB frames ('00db' chunks) at the live
// rate, and an idx1 index; the frames are the camera's solid pictures. The counts in the header are filled in
// when the recording stops.
package com.hichip.control;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class AviRecording {
    private static final int MOVI = 220;
    private final RandomAccessFile file;
    private final int frameSize;
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    private int frames;

    /** width: a multiple of 4, so rows need no padding. */
    AviRecording(String path, int width, int height, int fps) throws IOException {
        frameSize = width * height * 3;
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        ByteBuffer h = le(MOVI + 4);
        cc(h, "RIFF").putInt(0);
        cc(h, "AVI ");
        cc(h, "LIST").putInt(192);
        cc(h, "hdrl");
        cc(h, "avih").putInt(56).putInt(1000000 / fps).putInt(frameSize * fps).putInt(0).putInt(0x10).putInt(0).putInt(0)
                .putInt(1).putInt(frameSize).putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        cc(h, "LIST").putInt(116);
        cc(h, "strl");
        cc(h, "strh").putInt(56);
        cc(h, "vids");
        cc(h, "DIB ").putInt(0).putInt(0).putInt(0).putInt(1).putInt(fps).putInt(0).putInt(0).putInt(frameSize).putInt(-1)
                .putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        cc(h, "strf").putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(frameSize).putInt(0).putInt(0).putInt(0).putInt(0);
        cc(h, "LIST").putInt(0);
        cc(h, "movi");
        file.write(h.array());
    }

    /** Appends one frame of the solid colour (ARGB). */
    synchronized void add(int colour) throws IOException {
        long offset = file.getFilePointer();
        ByteBuffer f = le(8 + frameSize);
        cc(f, "00db").putInt(frameSize);
        while (f.hasRemaining()) {
            f.put((byte) colour).put((byte) (colour >> 8)).put((byte) (colour >> 16));
        }
        file.write(f.array());
        ByteBuffer i = le(16);
        cc(i, "00db").putInt(0x10).putInt((int) (offset - MOVI)).putInt(frameSize);
        index.write(i.array());
        frames++;
    }

    /** Writes the index and the counts, and closes the file. */
    synchronized void close() throws IOException {
        ByteBuffer i = le(8);
        cc(i, "idx1").putInt(index.size());
        file.write(i.array());
        file.write(index.toByteArray());
        patch(4, (int) file.length() - 8);
        patch(48, frames);
        patch(140, frames);
        patch(MOVI - 4, 4 + frames * (8 + frameSize));
        file.close();
    }

    private void patch(long at, int value) throws IOException {
        file.seek(at);
        file.write(le(4).putInt(value).array());
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer cc(ByteBuffer b, String fourcc) {
        return b.put(fourcc.getBytes(StandardCharsets.US_ASCII));
    }
}
