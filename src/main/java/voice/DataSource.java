package voice;

/**
 * 识别端 取填满的缓冲 / 交回用完的缓冲
 */
public interface DataSource {
    Buffer.BufferData getData();

    void freeData(Buffer.BufferData data);
}
