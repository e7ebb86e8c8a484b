/*
 * Draws count dots spread evenly across the view and moves the active dot forward every STEP_MS.
 * The step is read from the uptime clock inside onDraw, so the view keeps no animation state
 * beyond the constructor values. Each draw schedules the next one while the view is visible.
 */
package cn.evmevex.support.ui.scaleprogress;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * A loading animation: a row of dots whose size and colour pulse one after another, from the
 * start colour at full size to the end colour at half size.
 */
public class ScaleLoadingView extends View {

    private static final long STEP_MS = 150;

    private final int width;
    private final int pointSize;
    private final int count;
    private final int startColor;
    private final int endColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    /**
     * @param width     width of the whole row in pixels
     * @param pointSize radius of a dot at full size in pixels
     * @param count     number of dots
     */
    public ScaleLoadingView(Context context, int width, int pointSize, int count, int startColor, int endColor) {
        super(context);
        this.width = width;
        this.pointSize = pointSize;
        // A count below 1 becomes 1, which keeps the modulo and division in onDraw away from zero.
        this.count = Math.max(count, 1);
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is four radii, twice the diameter of a full-size dot.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(pointSize * 4, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot sits at the centre of its slot: with a width of 300 and 3 dots, the centres are
        // at 50, 150 and 250.
        float gap = getWidth() / (float) count;
        // The active index steps once per 150 ms and wraps: an uptime of 1000 ms with 4 dots gives
        // (1000 / 150) % 4 = 6 % 4 = 2.
        int active = (int) ((SystemClock.uptimeMillis() / STEP_MS) % count);
        for (int i = 0; i < count; i++) {
            // 0 for the active dot, growing to 1 for the dot farthest behind it
            float fraction = ((active - i + count) % count) / (float) count;
            // With 4 dots and active 2, dot 1 gets fraction 1/4 and dot 3 gets (2 - 3 + 4) % 4 / 4
            // = 3/4, so the trail behind the active dot shrinks and shifts colour.
            paint.setColor((Integer) evaluator.evaluate(fraction, startColor, endColor));
            // The radius runs from pointSize at fraction 0 down toward half of it as the fraction
            // grows.
            canvas.drawCircle(gap * (i + 0.5f), getHeight() / 2f, pointSize * (1f - fraction / 2f), paint);
        }
        if (getVisibility() == VISIBLE) {
            // Redraws are tied to the step length, and the loop ends at the first draw that finds
            // the view not visible.
            postInvalidateDelayed(STEP_MS);
        }
    }
}
