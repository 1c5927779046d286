/*
 * Stand-in for Huawei HMS Push's RemoteMessage (the push host is not reachable here): a received message.
 */
package com.huawei.hms.push;

public class RemoteMessage {
}
