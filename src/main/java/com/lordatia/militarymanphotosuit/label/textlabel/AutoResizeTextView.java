package com.lordatia.militarymanphotosuit.label.textlabel;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An EditText whose text size shrinks until the text fits inside the view less its padding, never
 * going above the size last given to setTextSize or below 8 px. It also draws outer shadows, an
 * outer stroke, a top-to-bottom gradient fill and inner shadows.
 */
public class AutoResizeTextView extends EditText {
    private static final int MIN_TEXT_SIZE = 8;
    private final HashMap<String, Integer> mSizeCache = new HashMap<>();
    private final List<Shadow> mOuterShadows = new ArrayList<>();
    private final List<Shadow> mInnerShadows = new ArrayList<>();
    private boolean mEnableSizeCache;
    private float mMaxTextSize;
    private float mStrokeWidth;
    private int mStrokeColor;
    private int[] mGradient = new int[0];

    public AutoResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        reAdjust();
    }

    public void setEnableSizeCache(boolean enable) {
        mEnableSizeCache = enable;
        mSizeCache.clear();
    }

    /** Forgets cached sizes and fits the text again, e.g. after a resize or a new typeface. */
    public void reAdjust() {
        mSizeCache.clear();
        adjustTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reAdjust();
    }

    // Runs from the super constructor too, before the fields are set; the view has no width then.
    private void adjustTextSize() {
        int w = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (w <= 0 || h <= 0)
            return;
        CharSequence text = getText();
        Integer cached = mEnableSizeCache ? mSizeCache.get(text.toString()) : null;
        int size;
        if (cached != null) {
            size = cached;
        } else {
            // binary search for the largest size in [min, max] that fits
            int lo = Math.min(MIN_TEXT_SIZE, (int) mMaxTextSize), hi = (int) mMaxTextSize;
            size = lo;
            while (lo <= hi) {
                int mid = (lo + hi) >>> 1;
                if (fits(text, mid, w, h)) {
                    size = mid;
                    lo = mid + 1;
                } else {
                    hi = mid - 1;
                }
            }
            if (mEnableSizeCache)
                mSizeCache.put(text.toString(), size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        ensureLayout();
        applyGradient();
    }

    // A new text size or typeface drops the text layout until the next measure, which may come
    // after a draw when the size changes inside a layout pass; measuring at the current size
    // builds it again at once.
    private void ensureLayout() {
        if (getLayout() == null)
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    private boolean fits(CharSequence text, int size, int w, int h) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        // a word wider than the box would be broken inside the word
        for (String word : text.toString().split("\\s+"))
            if (paint.measureText(word) > w)
                return false;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, w)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .setBreakStrategy(getBreakStrategy())
                .setHyphenationFrequency(getHyphenationFrequency())
                .build();
        return layout.getHeight() <= h;
    }

    /** A top-to-bottom gradient of the non-zero colours; all three 0 removes it. */
    public void setGradient(int color1, int color2, int color3) {
        List<Integer> colors = new ArrayList<>();
        for (int c : new int[]{color1, color2, color3})
            if (c != 0)
                colors.add(c);
        if (colors.size() == 1)
            colors.add(colors.get(0));
        mGradient = new int[colors.size()];
        for (int i = 0; i < mGradient.length; i++)
            mGradient[i] = colors.get(i);
        applyGradient();
        invalidate();
    }

    // The gradient runs from the top of the first line to the bottom of the last.
    private void applyGradient() {
        float height = getLayout() == null ? getHeight() : getLayout().getHeight();
        getPaint().setShader(mGradient.length == 0 ? null
                : new LinearGradient(0, 0, 0, height, mGradient, null, Shader.TileMode.CLAMP));
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        mOuterShadows.add(new Shadow(radius, dx, dy, color));
        invalidate();
    }

    public void clearOuterShadows() {
        mOuterShadows.clear();
        invalidate();
    }

    public void addInnerShadow(float radius, float dx, float dy, int color) {
        mInnerShadows.add(new Shadow(radius, dx, dy, color));
        invalidate();
    }

    public void clearInnerShadows() {
        mInnerShadows.clear();
        invalidate();
    }

    /** A stroke drawn under the fill; a colour of 0 draws none. */
    public void setOuterStroke(float width, int color) {
        mStrokeWidth = width;
        mStrokeColor = color;
        invalidate();
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    /** This view draws no inner stroke, so there is nothing to remove. */
    public void removeInnerStroke() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ensureLayout();
        Layout layout = getLayout();
        TextPaint paint = getPaint();
        Shader shader = paint.getShader();
        int box = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int free = Math.max(0, box - layout.getHeight());
        float left = getCompoundPaddingLeft();
        float top = getExtendedPaddingTop() + (gravity == Gravity.TOP ? 0
                : gravity == Gravity.BOTTOM ? free : free / 2);

        // Outer shadows and stroke go under the fill, drawn by super.onDraw.
        canvas.save();
        canvas.translate(left, top);
        paint.setShader(null);
        for (Shadow s : mOuterShadows) {
            paint.setColor(s.color);
            paint.setShadowLayer(s.radius, s.dx, s.dy, s.color);
            layout.draw(canvas);
        }
        paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        if (mStrokeColor != 0) {
            float strokeWidth = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(mStrokeColor);
            layout.draw(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(strokeWidth);
        }
        canvas.restore();
        paint.setShader(shader);
        super.onDraw(canvas);

        // Inner shadow: the glyphs in the shadow colour, less a blurred copy moved by (dx, dy),
        // leaves a band along the inner edges facing away from the offset.
        paint.setShader(null);
        for (Shadow s : mInnerShadows) {
            int saved = canvas.saveLayer(null, null);
            canvas.translate(left, top);
            paint.setColor(s.color);
            layout.draw(canvas);
            canvas.translate(s.dx, s.dy);
            paint.setAlpha(255);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setMaskFilter(new BlurMaskFilter(s.radius, BlurMaskFilter.Blur.NORMAL));
            layout.draw(canvas);
            paint.setXfermode(null);
            paint.setMaskFilter(null);
            canvas.restoreToCount(saved);
        }
        paint.setShader(shader);
        paint.setColor(getCurrentTextColor());
    }

    private static class Shadow {
        final float radius, dx, dy;
        final int color;

        Shadow(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }
}
