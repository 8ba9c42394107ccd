package voice.decoder;

public interface VoiceRecognitionListener {
    void onRecognitionStart();

    /**
     * status is one of VoiceRecognition.Status_*; value is the decoded text on success, else null.
     */
    void onRecognitionEnd(int status, String value);
}
