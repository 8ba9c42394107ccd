package voice.reedsolomon;

/**
 * Galois field for Reed-Solomon, handing on to zxing's implementation.
 */
public final class GenericGF {
    public static final GenericGF AZTEC_PARAM = new GenericGF(com.google.zxing.common.reedsolomon.GenericGF.AZTEC_PARAM);

    final com.google.zxing.common.reedsolomon.GenericGF mField;

    private GenericGF(com.google.zxing.common.reedsolomon.GenericGF field) {
        this.mField = field;
    }
}
