/*
 * Records audio and decodes a symbol stream found in it into a string. The recorder and the FFT
 * recognizer are both given this object, and move blocks between the empty and full queues of one
 * shared Buffer through getBuffer/freeBuffer and getData/freeData. Each runs on its own thread
 * started by start(). When recognition ends, its symbol indices are unpacked, checked against a
 * trailing CRC-16 and mapped through the code book, and the listener gets a status and the text.
 */
package voice.decoder;

import android.media.AudioFormat;
import android.text.TextUtils;

import voice.Buffer;
import voice.BufferSource;
import voice.CRC;
import voice.DataSource;
import voice.LogHelper;
import voice.reedsolomon.GenericGF;
import voice.reedsolomon.ReedSolomonDecoder;

/**
 * 识别模块。
 *
 */
public class VoiceRecognition implements Record.Listener, DataSource, BufferSource, FFTVoiceRecognition.RecognitionListener {

    public enum AnalyseType {Signal, Directive, Both}

    private static final String TAG = "VoiceRecognition";
    /**
     * start() only acts from STATE_STOP and stop() only from STATE_START; STATE_PENDING marks a
     * transition, so a repeated or overlapping call does nothing.
     */
    private static final int STATE_START = 1;
    private static final int STATE_STOP = 2;
    private static final int STATE_PENDING = 3;
    final int ECCodeLen = 5;
    /**
     * 识别成功
     */
    public static final int Status_Success = 0;
    /**
     * 纠错信息错误
     */
    public static final int Status_ECCError = -2;
    /**
     * 信号长度不够
     */
    public static final int Status_NotEnoughSignal = 100;
    /**
     * 收不到前导码或结束码
     */
    public static final int Status_NotHeaderOrTail = 101;
    /**
     * 没有识别到有效编码
     */
    public static final int Status_RecogCountZero = 105;
    private Record mRecord;
    private FFTVoiceRecognition mRecognition;
    private Buffer mBuffer;
    private Thread mRecordThread;
    private Thread mRecognitionThread;
    private int mState;
    private String mCodeBook;
    private int mMaxCodeIndex;
    private VoiceRecognitionListener mListener;

    public VoiceRecognition() {
        this("0123456789abcdef");
    }

    private VoiceRecognition(String codeBook) {
        this(codeBook, 44100, 1024, 512, 3);
    }
    /**
     * Mono 16-bit PCM with overlapping windows; the recognizer reads windows of bufferSize with
     * the same overlap, and the pool holds bufferCount blocks of the recorder's byte size.
     */
    private VoiceRecognition(String codeBook, int sampleRate, int bufferSize, int _overlap , int bufferCount) {
        this.mState = STATE_STOP;
        this.mRecord = new Record(this, sampleRate, 1, AudioFormat.ENCODING_PCM_16BIT, bufferSize, _overlap);
        this.mRecord.setListener(this);
        this.mBuffer = new Buffer(bufferCount, this.mRecord.getByteBufferSize());
        this.mMaxCodeIndex = 17;
        // An empty or too-long code book is ignored, so an invalid one here leaves mCodeBook null.
        this.setCodeBook(codeBook);
        this.mRecognition = new FFTVoiceRecognition(this, this.mRecord.getFormat(), bufferSize, bufferSize, _overlap);
        this.mRecognition.setListener(this);
    }

    /**
     * Exactly 19 entries are required, the same count as the symbol values 0 to 18 that
     * decode2String interprets.
     */
    public void setFreqs(int[] _freqs) {
        if (_freqs == null || _freqs.length != 19) {
            throw new RuntimeException("无效的频率设置");
        } else {
            this.mRecognition.setFreqs(_freqs);
        }
    }

    public void setListener(VoiceRecognitionListener listener) {
        this.mListener = listener;
    }

    /**
     * Rejected books are dropped silently and the previous one is kept; at most 17 characters are
     * accepted.
     */
    public void setCodeBook(String codeBook) {
        if (!TextUtils.isEmpty(codeBook)) {
            if (codeBook.length() <= this.mMaxCodeIndex) {
                this.mCodeBook = codeBook;
            }
        }
    }

    /**
     * The recognition thread starts first so it is running before any audio block arrives.
     */
    public void start() {
        if (STATE_STOP == this.mState) {
            this.mState = STATE_PENDING;
            this.mRecognitionThread = new Thread() {
                public void run() {
                    mRecognition.start();
                }
            };
            if (this.mRecognitionThread != null)
                this.mRecognitionThread.start();

            // mRecord.start() blocks for the whole recording, so its thread tears recognition down
            // only after recording ends, whether it stopped on its own or through stop().
            this.mRecordThread = new Thread() {
                public void run() {
                    mRecord.start();
                    LogHelper.d(TAG, "record thread end");
                    LogHelper.d(TAG, "stop recognition start");
                    stopRecognition();
                    LogHelper.d(TAG, "stop recognition end");
                }
            };
            if (this.mRecordThread != null)
                this.mRecordThread.start();

            this.mState = STATE_START;
        }
    }
    /**
     * A zero-size block is queued as full data after stopping so the recognition side gets a final
     * item; its thread is joined before the pool is reset, so reset does not run while it still
     * uses buffers.
     */
    private void stopRecognition() {
        this.mRecognition.stop();
        Buffer.BufferData data = new Buffer.BufferData(0);
        this.mBuffer.putFull(data);
        if (this.mRecognitionThread != null) {
            try {
                this.mRecognitionThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                this.mRecognitionThread = null;
            }
        }
        this.mBuffer.reset();
    }
    public void pauseSignal(long _ms) {
        this.mRecognition.pauseSignalRecognition(_ms);
    }

    /**
     * Joining the record thread also waits for stopRecognition, so both threads have ended when
     * this returns.
     */
    public void stop() {
        if (STATE_START == this.mState) {
            this.mState = STATE_PENDING;
            LogHelper.d(TAG, "force stop start");
            this.mRecord.stop();
            if (this.mRecordThread != null) {
                try {
                    this.mRecordThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    this.mRecordThread = null;
                }
            }

            this.mState = STATE_STOP;
            LogHelper.d(TAG, "force stop end");
        }

    }

    public void onStartRecord() {
        LogHelper.d(TAG, "start record");
    }

    public void onStopRecord() {
        LogHelper.d(TAG, "stop record");
    }

    /**
     * Called to obtain a free block to fill; a null result is only logged.
     */
    public Buffer.BufferData getBuffer() {
        Buffer.BufferData data = null;
        data = this.mBuffer.getEmpty();
        if (data == null) {
            LogHelper.e(TAG, "get null empty buffer");
        }
        return data;
    }

    /**
     * A filled block moves to the full queue for the recognizer.
     */
    public void freeBuffer(Buffer.BufferData _data) {
        if (_data != null) {
            boolean success = this.mBuffer.putFull(_data);
            if (!success) {
                LogHelper.e(TAG, "put full buffer failed");
            }
        }
    }

    /**
     * A consumed block goes back to the empty queue for reuse.
     */
    public void freeData(Buffer.BufferData _data) {
        if (_data != null) {
            boolean success = this.mBuffer.putEmpty(_data);
            if (!success) {
                LogHelper.e(TAG, "put empty buffer failed");
            }
        }
    }

    public Buffer.BufferData getData() {
        Buffer.BufferData data = null;
        data = this.mBuffer.getFull();
        if (data == null) {
            LogHelper.e(TAG, "get null full buffer");
        }
        return data;
    }

    public void onStartRecognition() {
        if(this.mListener != null) {
            this.mListener.onRecognitionStart();
        }
        LogHelper.d(TAG, "start recognition");
    }
    ReedSolomonDecoder decoder = new ReedSolomonDecoder(GenericGF.AZTEC_PARAM);
    /**
     * Only a success status is decoded; a failed CRC or decoding error turns it into
     * Status_ECCError, and every other status is passed on with a null value.
     */
    public void onStopRecognition(int _recogStatus, int[] _indexs, int _count) {
        int status = _recogStatus;
        String value = null;

        if(_recogStatus == Status_Success) {
            value = VoiceRecognition.decode2String(_indexs, _count, mCodeBook);
            if(value == null) {
                status = Status_ECCError;
            }
        }

        if(this.mListener != null) {
            this.mListener.onRecognitionEnd(status, value);
        }
    }

    /**
     * Returns null whenever the CRC check fails, fewer than five data symbols remain, or any
     * exception occurs (such as an index beyond the code book).
     */
    public static String decode2String(int[] _indexs, int _count, String _codeBook) {
        String rt = null;
        int len = 0;
        char c = 0;

        try
        {
            int[] indexs = new int[_count];//去除多余的编码后的真正数据
            for(int i = 0; i < _count; ++i) {
                char index = (char)_indexs[i];
                // A leading 0 is the header and a trailing 18 is the tail marker; neither is data.
                if(i == 0 && index == 0) {
                    continue;
                }
                if(i == _count - 1 && index == 18) {
                    continue;
                }
                // 17 repeats the previous symbol; otherwise values 1 to 16 shift down to 0 to 15.
                // Raw [0, 3, 17, 5, 18] becomes [2, 2, 4].
                if(index == 17) {
                    index = c;
                } else {
                    index = (char)(_indexs[i] - 1);
                }
                c = index;
                indexs[len++] = c;
            }
            // 长度不足以容纳CRC校验时无法解码
            if(len > 4) {
                boolean success = decode(indexs, len);
                if(success == true) {
                    // The last four symbols are the CRC, so only the rest are mapped to
                    // characters.
                    len -= 4;
                    StringBuffer buffer = new StringBuffer(10);
                    for(int i = 0; i < len; ++i) {
                        int index = indexs[i];
                        buffer.append(_codeBook.charAt(index));
                    }
                    rt = buffer.toString();
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * The CRC-16 covers every symbol except the last four, which carry it as nibbles, most
     * significant first: trailing [1, 2, 3, 4] must equal 0x1234.
     */
    private static boolean decode(int[] indexs, int signalLen) {
        int crc16 = CRC.calc_crc16(indexs, signalLen - 4);

        int dataCrc16 = ((indexs[signalLen - 4] & 0xf) << 12) | ((indexs[signalLen - 3] & 0xf) << 8)
                | ((indexs[signalLen - 2] & 0xf) << 4)
                | (indexs[signalLen - 1] & 0xf);

        return crc16 == dataCrc16;
    }
}
