/*
 * Touches go only to a ScaleGestureDetector. On the first scale step the view copies its current
 * fit-centre matrix and switches to MATRIX scaling, so zooming starts from what is on screen. Each
 * step multiplies that shared matrix, and the scale field keeps the running total.
 */
package in.shopview.surajkundmelaview.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture is pinch-zoomed (1x to 5x) about the fingers.
 */
public class ZoomableImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Runs once per view: after the switch the type stays MATRIX, and the matrix built
                // so far is kept.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the new total and divides by the old one to get the step: at scale 4 a
                // gesture factor of 1.5 gives min(5, 6) / 4 = 1.25, which lands exactly on 5.
                float factor = Math.max(1f, Math.min(5f, scale * d.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so ordinary click handling on this view does not
        // run.
        return detector.onTouchEvent(event);
    }
}
