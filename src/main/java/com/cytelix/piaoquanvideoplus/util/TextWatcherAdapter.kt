package com.cytelix.piaoquanvideoplus.util

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose callbacks do nothing; override the ones needed.
 */
open class TextWatcherAdapter : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
