package voice;

/**
 * 录音端 取空缓冲 / 交回填满的缓冲
 */
public interface BufferSource {
    Buffer.BufferData getBuffer();

    void freeBuffer(Buffer.BufferData data);
}
