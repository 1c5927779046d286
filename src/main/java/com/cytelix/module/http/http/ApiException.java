/*
 * An unchecked exception carrying the server's result code alongside the message, read back
 * through getResult.
 */
package com.cytelix.module.http.http;

/**
 * 业务错误: the envelope's code (getResult) and message of a response that is not ok.
 */
public class ApiException extends RuntimeException {
    private final int result;

    public ApiException(int result, String msg) {
        super(msg);
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
