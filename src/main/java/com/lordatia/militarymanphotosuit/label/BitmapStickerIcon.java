/*
 * Handle drawn on a sticker's corner: LabelView places it at a mapped corner point, hit-tests
 * touches against a circle around it, and forwards those touches to its StickerIconEvent.
 */
package com.lordatia.militarymanphotosuit.label;

import android.graphics.drawable.Drawable;

// Drawn centred on the current sticker's corner given by gravity: 0 top-left, 1 top-right,
// 2 bottom-left, 3 bottom-right.
public class BitmapStickerIcon extends DrawableSticker {
    private final int gravity;
    private float x, y;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public float getRadius() {
        // Half the larger side, so a 48x40 drawable is hit within 24 pixels of its centre.
        return Math.max(getWidth(), getHeight()) / 2f;
    }

    void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        // Offsets by half the size so (x, y) becomes the icon's centre rather than its top-left
        // corner.
        getMatrix().setTranslate(x - getWidth() / 2f, y - getHeight() / 2f);
    }

    boolean hit(float px, float py) {
        return Math.hypot(px - x, py - y) <= getRadius();
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }
}
