/*
 * Stand-in for the Alibaba NLS speech SDK's SpeechSynthesizerCallback (the speech service is not reachable here): the events of one synthesis task.
 */
package com.alibaba.idst.util;

public interface SpeechSynthesizerCallback {
    void onSynthesisStarted(String msg, int code);

    void onBinaryReceived(byte[] data, int code);

    void onMetaInfo(String msg, int code);

    void onSynthesisCompleted(String msg, int code);

    void onTaskFailed(String msg, int code);

    void onChannelClosed(String msg, int code);
}
