/*
 * Stand-in for the vivo push SDK's IPushActionListener (the push host is not reachable here): the answer to
 * turning push on.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
