package voice.decoder;

import android.media.AudioFormat;

import voice.Buffer;
import voice.DataSource;

/**
 * 频率识别: 每帧求 19 个码频 的能量 (Goertzel, 即单个 DFT 频点), 最强且明显强于其余者 为该帧的码。
 * A signal runs from the first loud frame to 8 quiet frames (or stop); its codes, each taken
 * when it holds for two frames and differs from the last one, must run from 0 (header) to 18
 * (tail).
 */
public class FFTVoiceRecognition {

    public interface RecognitionListener {
        void onStartRecognition();

        void onStopRecognition(int recogStatus, int[] indexs, int count);
    }

    private static final int QUIET_FRAMES = 8;
    private static final double SIGNAL_RMS = 300;
    private static final double DOMINANCE = 4;
    private static final int MAX_CODES = 256;

    private DataSource mSource;
    private RecognitionListener mListener;
    private int mSampleRate;
    private int mChannels;
    private int mFftSize;
    private int[] mFreqs = new int[19];
    private volatile boolean mStop;
    private volatile long mPauseUntil;

    private boolean mInSignal;
    private int mQuiet;
    private int mLastFrameCode;
    private int[] mCodes = new int[MAX_CODES];
    private int mCount;

    public FFTVoiceRecognition(DataSource source, AudioFormat format, int fftSize, int bufferSize, int overlap) {
        this.mSource = source;
        this.mSampleRate = format.getSampleRate();
        this.mChannels = format.getChannelCount();
        this.mFftSize = Math.min(fftSize, bufferSize);
        for (int i = 0; i < mFreqs.length; ++i) {
            mFreqs[i] = 1500 + 200 * i;
        }
    }

    public void setListener(RecognitionListener listener) {
        this.mListener = listener;
    }

    public void setFreqs(int[] freqs) {
        this.mFreqs = freqs.clone();
    }

    /**
     * Frames arriving in the next ms milliseconds are not analysed.
     */
    public void pauseSignalRecognition(long ms) {
        mPauseUntil = System.currentTimeMillis() + ms;
    }

    /**
     * Analyses buffers until stop() and an empty buffer arrive; blocks the calling thread.
     */
    public void start() {
        mInSignal = false;
        while (true) {
            Buffer.BufferData data = mSource.getData();
            // a buffer of size 0 is the end mark queued on stop
            if (data == null || data.mData.length == 0) {
                if (mStop) {
                    break;
                }
                continue;
            }
            if (System.currentTimeMillis() >= mPauseUntil) {
                analyse(data.mData, data.mFilledSize);
            }
            mSource.freeData(data);
        }
        if (mInSignal) {
            endSignal();
        }
        mStop = false;
    }

    public void stop() {
        mStop = true;
    }

    private void analyse(byte[] pcm, int size) {
        int n = Math.min(mFftSize, size / (2 * mChannels));
        double[] x = new double[n];
        double energy = 0;
        for (int i = 0; i < n; ++i) {
            int p = i * 2 * mChannels;
            x[i] = (short) ((pcm[p] & 0xFF) | (pcm[p + 1] << 8));
            energy += x[i] * x[i];
        }
        boolean loud = n > 0 && Math.sqrt(energy / n) >= SIGNAL_RMS;
        if (!mInSignal) {
            if (!loud) {
                return;
            }
            mInSignal = true;
            mCount = 0;
            mQuiet = 0;
            mLastFrameCode = -1;
            if (mListener != null) {
                mListener.onStartRecognition();
            }
        }
        if (!loud) {
            mLastFrameCode = -1;
            if (++mQuiet >= QUIET_FRAMES) {
                endSignal();
            }
            return;
        }
        mQuiet = 0;
        int code = strongest(x, n);
        // a code counts once it holds for two frames in a row
        if (code >= 0 && code == mLastFrameCode && (mCount == 0 || mCodes[mCount - 1] != code) && mCount < MAX_CODES) {
            mCodes[mCount++] = code;
        }
        mLastFrameCode = code;
    }

    /**
     * Index of the code frequency with the most power, or -1 when none stands out.
     */
    private int strongest(double[] x, int n) {
        double best = 0;
        double second = 0;
        int index = -1;
        for (int f = 0; f < mFreqs.length; ++f) {
            double w = 2 * Math.PI * mFreqs[f] / mSampleRate;
            double c = 2 * Math.cos(w);
            double s1 = 0;
            double s2 = 0;
            for (int i = 0; i < n; ++i) {
                double s0 = x[i] + c * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double power = s1 * s1 + s2 * s2 - c * s1 * s2;
            if (power > best) {
                second = best;
                best = power;
                index = f;
            } else if (power > second) {
                second = power;
            }
        }
        return best > DOMINANCE * second ? index : -1;
    }

    private void endSignal() {
        mInSignal = false;
        int status;
        if (mCount == 0) {
            status = VoiceRecognition.Status_RecogCountZero;
        } else if (mCodes[0] != 0 || mCodes[mCount - 1] != 18) {
            status = VoiceRecognition.Status_NotHeaderOrTail;
        } else if (mCount < 7) {
            // header, tail, 4 CRC codes and at least one data code
            status = VoiceRecognition.Status_NotEnoughSignal;
        } else {
            status = VoiceRecognition.Status_Success;
        }
        if (mListener != null) {
            int[] codes = new int[mCount];
            System.arraycopy(mCodes, 0, codes, 0, mCount);
            mListener.onStopRecognition(status, codes, mCount);
        }
    }
}
