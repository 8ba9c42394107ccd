/*
 * Reads microphone PCM into buffers taken from a BufferSource and returns each filled one through
 * freeBuffer. The constructor turns sample counts into byte sizes. start() runs the read loop on
 * the caller's thread, and stop() from another thread ends it once the current read returns. The
 * listener hears onStartRecord after recording begins and onStopRecord after the recorder is
 * released.
 */
package voice.decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import voice.Buffer;
import voice.BufferSource;

/**
 * 录音模块: 从麦克风 (AudioRecord) 读取 PCM 填入缓冲。
 * Each buffer holds bufferSize samples per channel; its first overlap samples repeat the end of the
 * previous buffer.
 */
public class Record {

    public interface Listener {
        void onStartRecord();

        void onStopRecord();
    }

    private BufferSource mSource;
    private Listener mListener;
    private int mSampleRate;
    private int mChannelConfig;
    private int mEncoding;
    private int mByteBufferSize;
    private int mOverlapBytes;
    private volatile boolean mStop;

    public Record(BufferSource source, int sampleRate, int channels, int encoding, int bufferSize, int overlap) {
        this.mSource = source;
        this.mSampleRate = sampleRate;
        this.mChannelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        this.mEncoding = encoding;
        // Bytes per sample frame are channels times 1 for 8-bit PCM, else 2; stereo 16-bit with
        // bufferSize 1024 and overlap 256 gives 4096 and 1024 bytes.
        int frameBytes = channels * (encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        this.mByteBufferSize = bufferSize * frameBytes;
        this.mOverlapBytes = overlap * frameBytes;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public int getByteBufferSize() {
        return mByteBufferSize;
    }

    public AudioFormat getFormat() {
        return new AudioFormat.Builder().setSampleRate(mSampleRate).setEncoding(mEncoding)
                .setChannelMask(mChannelConfig).build();
    }

    /**
     * Records until stop() is called; blocks the calling thread.
     */
    public void start() {
        int minSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mEncoding);
        // The recorder's own buffer holds at least two handed-out buffers and is never smaller
        // than the platform minimum.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig, mEncoding,
                Math.max(minSize, mByteBufferSize * 2));
        try {
            record.startRecording();
        } catch (RuntimeException e) {
            // Released before rethrowing so a failed start does not leave the recorder allocated.
            record.release();
            throw e;
        }
        if (mListener != null) {
            mListener.onStartRecord();
        }
        byte[] tail = new byte[mOverlapBytes];
        byte[] spare = new byte[mByteBufferSize];
        // Each pass reads only the bytes after the carried overlap: 4096 - 1024 = 3072 in the
        // example above.
        int step = mByteBufferSize - mOverlapBytes;
        while (!mStop) {
            Buffer.BufferData data = mSource.getBuffer();
            // No free buffer: the samples are read and dropped so the recorder keeps up.
            byte[] dst = data != null ? data.mData : spare;
            System.arraycopy(tail, 0, dst, 0, mOverlapBytes);
            int n = 0;
            while (n < step && !mStop) {
                int r = record.read(dst, mOverlapBytes + n, step - n);
                if (r < 0) {
                    mStop = true;
                    break;
                }
                n += r;
            }
            // Keeps the overlap bytes that end at overlap + n, the last ones filled, for the front
            // of the next buffer.
            System.arraycopy(dst, n, tail, 0, mOverlapBytes);
            if (data != null) {
                data.mFilledSize = mOverlapBytes + n;
                mSource.freeBuffer(data);
            }
        }
        record.stop();
        record.release();
        // Cleared so the same Record can be started again.
        mStop = false;
        if (mListener != null) {
            mListener.onStopRecord();
        }
    }

    public void stop() {
        mStop = true;
    }
}
