/*
 * Stand-in for the OPPO (heytap) push SDK's SubscribeResult (the push host is not reachable here): one alias
 * or tag in a result list (the stand-in sends none).
 */
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
