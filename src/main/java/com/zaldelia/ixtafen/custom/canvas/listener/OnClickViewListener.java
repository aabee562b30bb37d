/*
 * Callback that reports a click with an item of type T, its index and the View that was clicked.
 */
package com.zaldelia.ixtafen.custom.canvas.listener;

import android.view.View;

public interface OnClickViewListener<T> {
    void onClick(T type, int index, View view);
}
