/*
 * Fits an image to the view, lets a pinch zoom it between its fitted size and MAX_ZOOM times that,
 * and lets one finger pan it while it is zoomed. The matrix and zoom fields are shared by the
 * scale listener, onTouchEvent and canScrollHorizontally, and ExtendedViewPager asks
 * canScrollHorizontally before it turns a page.
 */
package app.timon.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image that fits the view and can be pinched up to four times larger and panned. */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so zoom stays between 1 and MAX_ZOOM. At zoom 3 a factor of 2
                // is cut to 4/3, giving 4. At zoom 1.25 a factor of 0.5 is raised to 0.8, giving
                // 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                // The first pinch copies the fitted matrix before switching to MATRIX, so scaling
                // starts from the fitted image and not from the drawable's raw size.
                if (zoom == 1f && getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags pan only while zoomed and not mid-pinch, moving the image by the distance since
        // the previous event.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Positions are stored on every event, DOWN included, so a drag's first MOVE measures from
        // where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (zoom <= 1f || drawable == null) return false;
        // Maps the drawable's bounds through the matrix to find the image's on-screen edges. A
        // negative direction can still scroll while the left edge lies off-screen, and a positive
        // one while the right edge lies past the view's width.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }
}
