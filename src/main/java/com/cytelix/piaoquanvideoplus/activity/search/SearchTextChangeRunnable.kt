/*
 * Runs the delayed search with the text captured when the watcher posted it, trimmed here.
 */
package com.cytelix.piaoquanvideoplus.activity.search

class SearchTextChangeRunnable(private val watcher: SearchTextWatcher, private val currentInput: String): Runnable {
    override fun run() {
        watcher.activity.search(currentInput.trim(), 3)
    }
}
