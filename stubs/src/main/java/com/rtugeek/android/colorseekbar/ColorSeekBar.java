// Stand-in for the ColorSeekBar library (com.rtugeek.android.colorseekbar), written for this project.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of colours with a thumb. Positions 0 to 100 run evenly across the bar through
 * black, red, yellow, green, cyan, blue, magenta and white, blending linearly between neighbours.
 * The listener is called on every touch down or move and on every setColorBarPosition, always with
 * an alpha position of 255.
 */
public class ColorSeekBar extends View {
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener mListener;
    private int mPosition;

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mListener = listener;
    }

    public void setColorBarPosition(int position) {
        mPosition = Math.max(0, Math.min(100, position));
        invalidate();
        if (mListener != null)
            mListener.onColorChangeListener(mPosition, 255, getColor());
    }

    public int getColor() {
        float f = mPosition / 100f * (COLORS.length - 1);
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    // The bar runs from one thumb radius in from the left edge to one in from the right edge.
    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f, right = getWidth() - r;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(new LinearGradient(r, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(r, r * 2 / 3, right, r * 4 / 3, r / 3, r / 3, mPaint);
        mPaint.setShader(null);
        float x = r + (right - r) * mPosition / 100f;
        mPaint.setColor(getColor());
        canvas.drawCircle(x, r, r * 0.8f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r * 0.15f);
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, r, r * 0.8f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float r = getHeight() / 2f;
            setColorBarPosition(Math.round((event.getX() - r) / (getWidth() - 2 * r) * 100));
        }
        return true;
    }
}
