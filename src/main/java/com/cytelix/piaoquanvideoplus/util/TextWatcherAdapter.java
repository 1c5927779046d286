/*
 * Base class for text listeners. All three TextWatcher callbacks are empty, so a subclass reacts
 * only to the callbacks it overrides.
 */
package com.cytelix.piaoquanvideoplus.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose callbacks do nothing; override the ones needed. Written in Java so that
 * Kotlin callers may take the Editable as nullable or not (both forms stand in the code).
 */
public class TextWatcherAdapter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after the change is applied, with the editable text that now holds it.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
