package voice;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 录音缓冲池: 空缓冲 给录音端填充, 满缓冲 给识别端分析, 用完再放回空池。
 */
public class Buffer {
    private final int mCount;
    private final int mSize;
    private final LinkedBlockingQueue<BufferData> mEmpty = new LinkedBlockingQueue<BufferData>();
    private final LinkedBlockingQueue<BufferData> mFull = new LinkedBlockingQueue<BufferData>();

    public Buffer(int count, int size) {
        this.mCount = count;
        this.mSize = size;
        reset();
    }

    /**
     * An empty buffer, or null when all are in use.
     */
    public BufferData getEmpty() {
        return mEmpty.poll();
    }

    /**
     * Waits for a filled buffer; null when interrupted.
     */
    public BufferData getFull() {
        try {
            return mFull.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    public boolean putEmpty(BufferData data) {
        return mEmpty.offer(data);
    }

    public boolean putFull(BufferData data) {
        return mFull.offer(data);
    }

    /**
     * Drops the queued data and refills the empty pool.
     */
    public void reset() {
        mFull.clear();
        mEmpty.clear();
        for (int i = 0; i < mCount; ++i) {
            mEmpty.offer(new BufferData(mSize));
        }
    }

    public static class BufferData {
        public byte[] mData;
        /** Bytes of mData holding samples; 0 marks the end of the stream. */
        public int mFilledSize;

        public BufferData(int size) {
            this.mData = new byte[size];
            this.mFilledSize = 0;
        }
    }
}
