/*
 * Holds a sticker's placement as one matrix that maps sticker space, where the sticker spans 0 to
 * its width and 0 to its height, onto the view, and uses it to place corners, the centre and hit
 * tests.
 */
package com.lordatia.militarymanphotosuit.label;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    // Corners in sticker space, in icon gravity order: top-left, top-right, bottom-left, bottom-right.
    public float[] getBoundPoints() {
        return new float[]{0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
    }

    public float[] getMappedBoundPoints() {
        float[] points = getBoundPoints();
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, such as at zero scale, invert returns false and leaves
        // inverse as identity. Example: width 100, height 50, scale 2, then move 10 right: touch
        // (110, 50) maps back to (50, 25), inside.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
