/*
 * Callbacks a sticker icon gets as a touch on it goes down, moves and lifts.
 */
package com.lordatia.militarymanphotosuit.label;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(LabelView stickerView, MotionEvent event);

    void onActionMove(LabelView stickerView, MotionEvent event);

    void onActionUp(LabelView stickerView, MotionEvent event);
}
