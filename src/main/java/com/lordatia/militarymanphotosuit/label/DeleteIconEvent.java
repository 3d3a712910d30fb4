/*
 * Icon action that removes LabelView's current sticker when the finger lifts from the icon; down
 * and move do nothing.
 */
package com.lordatia.militarymanphotosuit.label;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(LabelView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(LabelView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(LabelView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
