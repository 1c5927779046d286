/*
 * Stand-in for the Alibaba NLS speech SDK's SpeechSynthesizer (the speech service is not reachable here): start() reports through onTaskFailed that synthesis is not available; no audio comes.
 */
package com.alibaba.idst.util;

public class SpeechSynthesizer {

    private static final String UNAVAILABLE = "speech synthesis is not available";

    private final SpeechSynthesizerCallback callback;

    SpeechSynthesizer(SpeechSynthesizerCallback callback) {
        this.callback = callback;
    }

    /**
     * Each setter drops its value, where the SDK's would store it for the request.
     */
    public void setToken(String token) { }
    public void setAppkey(String appKey) { }
    public void setText(String text) { }
    public void setFormat(String format) { }
    public void setSampleRate(String sampleRate) { }
    public void setVoice(String voice) { }
    public void setMethod(int method) { }
    public void setSpeechRate(int rate) { }
    public void setPitchRate(int rate) { }
    public void setVolume(int volume) { }
    public void setEnableSubtitle(boolean enable) { }

    /** The task is taken (0) and fails at once, as it would when the service can't be reached. */
    public int start() {
        callback.onTaskFailed(UNAVAILABLE, -1);
        return 0;
    }

    public void stop() {
    }

    public void cancel() {
    }
}
