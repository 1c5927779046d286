package com.cytelix.piaoquanvideoplus.http;

/**
 * api返回错误的code
 *
 */
public interface ApiErrorCode {
}
