/*
 * Lets the user draw freehand outlines with a finger. Each touch-down starts a path, moves extend
 * it, and lift closes it back to the start point and stores it in CropUtilities.cropPaths. Every
 * handled touch also widens the shared bounding box in CropUtilities. While the finger is down, a
 * snapshot of the main layout taken at touch-down feeds a magnifier ImageView. setMain, setZoom
 * and setDoneButton must be called before the first touch, since onTouchEvent uses all three.
 */
package com.lordatia.militarymanphotosuit.free_crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CropView extends View {
    /**
     * Static, and the same object is stored with every outline, so changing it restyles all of
     * them on the next draw.
     */
    public static Paint outlinePaint = new Paint();
    private Path mPath;
    private float mStartX, mStartY;
    private ImageView mDoneButton, mZoom;
    private RelativeLayout mMain;
    private Bitmap mSnap;

    public CropView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4f);
        outlinePaint.setColor(Color.RED);
        // A new view starts with no outlines, which also makes the next touch-down reset the
        // bounds.
        CropUtilities.cropPaths.clear();
    }

    public void setDoneButton(ImageView doneButton) {
        mDoneButton = doneButton;
    }

    public void setZoom(ImageView zoom) {
        mZoom = zoom;
        mZoom.setVisibility(GONE);
    }

    public void setMain(RelativeLayout main) {
        mMain = main;
    }

    public void reset() {
        mPath = null;
        CropUtilities.cropPaths.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Pair<Path, Paint> p : CropUtilities.cropPaths)
            canvas.drawPath(p.first, p.second);
        // The outline in progress is drawn over the finished ones.
        if (mPath != null)
            canvas.drawPath(mPath, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(x, y);
                mStartX = x;
                mStartY = y;
                // The first outline starts the bounds; later outlines only widen them.
                if (CropUtilities.cropPaths.isEmpty()) {
                    CropUtilities.minX = CropUtilities.maxX = (int) x;
                    CropUtilities.minY = CropUtilities.maxY = (int) y;
                }
                // The snapshot is taken once per stroke, so later moves only cut pieces from it
                // rather than redraw the layout.
                mSnap = Bitmap.createBitmap(mMain.getWidth(), mMain.getHeight(), Bitmap.Config.ARGB_8888);
                mMain.draw(new Canvas(mSnap));
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Joining the end back to the start makes the outline a closed shape even if the
                // finger lifted elsewhere.
                mPath.lineTo(mStartX, mStartY);
                mPath.close();
                CropUtilities.cropPaths.add(new Pair<>(mPath, outlinePaint));
                mPath = null;
                // Each finished outline makes the done button usable.
                mDoneButton.setEnabled(true);
                break;
            default:
                // Any other action, such as a second finger going down, returns early and leaves
                // the path and bounds alone.
                return true;
        }
        // For example, stroke points running from (50,80) to (300,20) leave minX 50, minY 20, maxX
        // 300 and maxY 80.
        CropUtilities.minX = Math.min(CropUtilities.minX, (int) x);
        CropUtilities.minY = Math.min(CropUtilities.minY, (int) y);
        CropUtilities.maxX = Math.max(CropUtilities.maxX, (int) x);
        CropUtilities.maxY = Math.max(CropUtilities.maxY, (int) y);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mZoom.setVisibility(GONE);
        } else {
            // A 100x100 piece around the finger, shown at twice its size.
            int w = Math.min(100, mSnap.getWidth()), h = Math.min(100, mSnap.getHeight());
            // The piece is clamped inside the snapshot: at x=30 on a 1080-wide snapshot, l =
            // max(0, min(-20, 980)) = 0.
            int l = Math.max(0, Math.min((int) x - w / 2, mSnap.getWidth() - w));
            int t = Math.max(0, Math.min((int) y - h / 2, mSnap.getHeight() - h));
            Matrix m = new Matrix();
            m.postScale(2f, 2f);
            mZoom.setImageBitmap(Bitmap.createBitmap(mSnap, l, t, w, h, m, true));
            mZoom.setVisibility(VISIBLE);
        }
        invalidate();
        return true;
    }
}
