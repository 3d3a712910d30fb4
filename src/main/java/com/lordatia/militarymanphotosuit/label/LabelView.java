/*
 * Keeps stickers in drawing order and handles single-finger gestures on them. A touch-down first
 * tests the selected sticker's corner icons when the border is shown, then picks the top-most
 * sticker under the finger. A hit saves the sticker's matrix, centre, distance and angle, so each
 * later move rebuilds the matrix from that saved state instead of adding up small changes. On
 * lift, a drag past the touch slop reports onStickerDragFinished, otherwise a click. A second
 * click on the same sticker within the double-tap timeout also reports a double tap.
 */
package com.lordatia.militarymanphotosuit.label;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds image stickers drawn over the photo. Touches that hit neither a sticker nor a shown icon
 * are not consumed, so they reach the views below in the parent FrameLayout.
 */
@SuppressLint("ClickableViewAccessibility")
public class LabelView extends View {
    private final List<Sticker> stickers = new ArrayList<>();
    // Stickers added before the view had a size; they are centred in onSizeChanged.
    private final List<Sticker> pending = new ArrayList<>();
    /**
     * Shared by all stickers; placeIcons moves them to the current sticker's corners before each
     * draw and hit test.
     */
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the current sticker's matrix at touch-down; moves, rotations and zooms all restart
     * from it.
     */
    private final Matrix downMatrix = new Matrix();
    private Sticker currentSticker, lastTapSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    /**
     * moved records whether a drag ever left the touch slop, which separates a drag from a click.
     */
    private boolean showBorder, dragging, moved;
    private float downX, downY, oldDistance, oldRotation;
    private PointF midPoint = new PointF();
    /**
     * Time of the last single click, read with lastTapSticker to detect a double tap.
     */
    private long lastTapTime;
    private final int touchSlop;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void addSticker(Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            pending.add(sticker);
        } else {
            center(sticker, getWidth(), getHeight());
        }
        // A new sticker becomes the current one and is drawn last, so it sits on top.
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    private void center(Sticker sticker, int w, int h) {
        // A 200x100 sticker in a 1080x1920 view is moved to (440, 910).
        sticker.getMatrix().setTranslate((w - sticker.getWidth()) / 2f, (h - sticker.getHeight()) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size leaves pending stickers waiting for a later call.
        if (w > 0 && h > 0) {
            for (Sticker sticker : pending) {
                center(sticker, w, h);
            }
            pending.clear();
        }
    }

    public void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        stickers.remove(sticker);
        // Also dropped from pending, so a sticker removed before layout is not centred later.
        pending.remove(sticker);
        currentSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void showBorder() {
        showBorder = true;
        invalidate();
    }

    /**
     * Hiding the border also stops icon hit tests, since both onDraw and touch-down check
     * showBorder.
     */
    public void removeIconsAndBorder() {
        showBorder = false;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    private void placeIcons() {
        // Points come as four x,y pairs in the corner order of the gravity values, so gravity 2
        // reads indices 4 and 5.
        float[] points = currentSticker.getMappedBoundPoints();
        for (BitmapStickerIcon icon : icons) {
            icon.setPosition(points[icon.getGravity() * 2], points[icon.getGravity() * 2 + 1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (showBorder && currentSticker != null) {
            float[] p = currentSticker.getMappedBoundPoints();
            // Corners are joined in the order 0, 1, 3, 2 so the border traces the outline instead
            // of crossing it.
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
            canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
            // Icons are placed again on each draw, so they follow the sticker after any move, turn
            // or zoom.
            placeIcons();
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas);
            }
        }
    }

    // Turns the current sticker about its centre by the finger's angle change since the touch-down.
    public void rotateSticker(MotionEvent event) {
        // Resetting to downMatrix first makes the angle total rather than per move: a finger that
        // started at 0 degrees and is now at 30 turns the sticker 30 degrees in all.
        currentSticker.getMatrix().set(downMatrix);
        currentSticker.getMatrix().postRotate(angle(event) - oldRotation, midPoint.x, midPoint.y);
        invalidate();
    }

    // Scales the current sticker about its centre by the finger's distance from it relative to the touch-down.
    public void zoomSticker(MotionEvent event) {
        // Ratio of distances from the centre: a finger that began 100 px away and is now 150 px
        // away scales the touch-down matrix by 1.5.
        float scale = distance(event) / oldDistance;
        currentSticker.getMatrix().set(downMatrix);
        currentSticker.getMatrix().postScale(scale, scale, midPoint.x, midPoint.y);
        invalidate();
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - midPoint.y, event.getX() - midPoint.x));
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - midPoint.x, event.getY() - midPoint.y);
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downMatrix.set(currentSticker.getMatrix());
        // The centre is fixed at touch-down, so rotation and scaling pivot on where the sticker
        // was when the gesture began.
        midPoint = currentSticker.getMappedCenterPoint();
        oldDistance = distance(event);
        oldRotation = angle(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentIcon = null;
                dragging = false;
                moved = false;
                // If several icons overlap the touch, the loop keeps the last matching one in the
                // list.
                if (showBorder && currentSticker != null) {
                    placeIcons();
                    for (BitmapStickerIcon icon : icons) {
                        if (icon.hit(event.getX(), event.getY())) {
                            currentIcon = icon;
                        }
                    }
                    if (currentIcon != null) {
                        // startGesture runs before the icon's onActionDown so the icon works from
                        // the saved matrix and angles.
                        startGesture(event);
                        currentIcon.getIconEvent().onActionDown(this, event);
                        return true;
                    }
                }
                Sticker hit = null;
                // Searching from the end picks the top-most sticker, since later stickers are
                // drawn over earlier ones.
                for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        hit = stickers.get(i);
                    }
                }
                if (hit == null) {
                    // Not consuming the down also means this view gets no further events from this
                    // gesture.
                    return false;
                }
                currentSticker = hit;
                dragging = true;
                startGesture(event);
                if (listener != null) {
                    listener.onStickerTouchedDown(hit);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else if (dragging) {
                    float dx = event.getX() - downX, dy = event.getY() - downY;
                    // Once the slop is passed, moved stays true even if the finger returns to the
                    // start.
                    moved |= Math.hypot(dx, dy) > touchSlop;
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postTranslate(dx, dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                } else if (dragging && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                        // Example: with a 300 ms timeout, a previous lift at 1000 ms and a new
                        // touch-down at 1200 ms on the same sticker count as a double tap.
                        if (lastTapSticker == currentSticker
                                && event.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                            listener.onStickerDoubleTapped(currentSticker);
                            // Clearing lastTapSticker keeps a third quick tap from counting as
                            // another double tap.
                            lastTapSticker = null;
                        } else {
                            lastTapSticker = currentSticker;
                            lastTapTime = event.getEventTime();
                        }
                    }
                }
                currentIcon = null;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                currentIcon = null;
                dragging = false;
                return true;
        }
        return true;
    }

    /**
     * Listener events, sent from touch handling and from add and remove calls while a listener is
     * set.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
