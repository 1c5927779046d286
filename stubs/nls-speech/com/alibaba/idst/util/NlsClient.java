/*
 * Stand-in for the Alibaba NLS speech SDK's NlsClient (the speech service is not reachable here): makes synthesizer requests that report the service unavailable.
 */
package com.alibaba.idst.util;

public class NlsClient {

    public SpeechSynthesizer createSynthesizerRequest(SpeechSynthesizerCallback callback) {
        return new SpeechSynthesizer(callback);
    }
}
