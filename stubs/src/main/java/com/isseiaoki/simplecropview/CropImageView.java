// Stand-in for the SimpleCropView library (com.isseiaoki.simplecropview), written for this project.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture with a fixed crop frame: the largest centred frame of the custom ratio (the whole
 * picture when no ratio is set), outlined over the image.
 */
public class CropImageView extends ImageView {

    public enum ShowMode { NOT_SHOW }

    public enum RotateDegrees { ROTATE_90D }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap source;
    private int ratioW, ratioH;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    /** This stand-in draws no guide lines, so the mode changes nothing. */
    public void setGuideShowMode(ShowMode mode) {
    }

    public void setCustomRatio(int w, int h) {
        ratioW = w;
        ratioH = h;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        source = bm;
        super.setImageBitmap(bm);
    }

    /** Turns the held picture 90 degrees clockwise; does nothing while no picture is set. */
    public void rotateImage(RotateDegrees degrees) {
        if (source == null) return;
        Matrix m = new Matrix();
        m.postRotate(90);
        setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true));
    }

    /** Returns the frame's pixels as a new bitmap, or null while no picture is set. */
    public Bitmap getCroppedBitmap() {
        if (source == null) return null;
        Rect r = frame();
        Bitmap out = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
        return out == source ? source.copy(source.getConfig(), true) : out;
    }

    /** The largest centred rectangle of ratioW:ratioH inside the picture, in bitmap pixels. */
    private Rect frame() {
        int w = source.getWidth(), h = source.getHeight(), fw = w, fh = h;
        if (ratioW > 0 && ratioH > 0) {
            if (w * ratioH <= h * ratioW) {
                fh = w * ratioH / ratioW;
            } else {
                fw = h * ratioW / ratioH;
            }
        }
        int left = (w - fw) / 2, top = (h - fh) / 2;
        return new Rect(left, top, left + fw, top + fh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null || getDrawable() == null) return;
        RectF r = new RectF(frame());
        // Bitmap pixels to drawable units (they differ when densities differ), then to the view.
        Matrix m = new Matrix(getImageMatrix());
        m.preScale(getDrawable().getIntrinsicWidth() / (float) source.getWidth(),
                getDrawable().getIntrinsicHeight() / (float) source.getHeight());
        m.mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(r, framePaint);
    }
}
