package voice.reedsolomon;

import com.google.zxing.common.reedsolomon.ReedSolomonException;

/**
 * Reed-Solomon decoder over a GenericGF, handing on to zxing's implementation.
 */
public final class ReedSolomonDecoder {
    private final com.google.zxing.common.reedsolomon.ReedSolomonDecoder mDecoder;

    public ReedSolomonDecoder(GenericGF field) {
        this.mDecoder = new com.google.zxing.common.reedsolomon.ReedSolomonDecoder(field.mField);
    }

    /**
     * Corrects received in place; twoS is the number of error-correction symbols.
     */
    public void decode(int[] received, int twoS) throws ReedSolomonException {
        mDecoder.decode(received, twoS);
    }
}
