/*
 * A WebView that clips everything it draws to a rounded rectangle the size of the view. The
 * rectangle is updated on each size change, and the clip path is rebuilt before every draw.
 */
package cn.elrero.gamesdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角网页
 */
public class RoundedWebView extends WebView {
    private Paint paint;
    private Path path;
    private RectF rect;
    private float radius;

    public RoundedWebView(Context context) {
        super(context);
        init();
    }

    public RoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
        rect = new RectF();
        // The corner radius is in pixels and is used for both the x and y radii, so the corners
        // are circular arcs.
        radius = 60;
    }

    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The path is reset first so shapes from earlier frames are not added to it. Clipping
        // before super.onDraw keeps page content inside the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
    }
}
