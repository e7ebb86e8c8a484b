/*
 * Decodes a GIF into an android.graphics.Movie and redraws it every animation frame, taking the
 * frame time from uptime since movieStart. Pausing freezes pausedTime, and resuming moves
 * movieStart back by that offset, so playback continues where it stopped. Both setters clear both
 * sources first, so at most one of movie or still is set. The view measures to the source's
 * natural size and draws it scaled to fit and centred.
 */
package cn.evmevex.support.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Plays an animated GIF from a resource or a file, looping until paused. A resource that is not a
 * GIF is drawn as a still drawable.
 */
public class GifView extends View {

    private Movie movie;
    private Drawable still;
    private boolean paused;
    private long movieStart;
    private int pausedTime;

    public GifView(Context context) {
        super(context);
        // Movie only draws through a software canvas, so hardware acceleration is turned off for
        // this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int resId) {
        movie = null;
        still = null;
        // Id 0 clears the view, re-measuring it to zero size, without resetting the clock.
        if (resId == 0) {
            requestLayout();
            return;
        }
        try (InputStream in = getResources().openRawResource(resId)) {
            // decodeStream gives null for data it cannot read; the catch also covers an id with no
            // raw resource.
            movie = Movie.decodeStream(in);
        } catch (Exception e) {
            movie = null;
        }
        // && binds tighter than ||, so the test is: no movie, or one with zero duration and zero
        // width. Such a result is treated as not a GIF, e.g. a PNG, and the resource is loaded as
        // a drawable instead.
        if (movie == null || movie.duration() == 0 && movie.width() == 0) {
            movie = null;
            still = getContext().getDrawable(resId);
        }
        restart();
    }

    public void setGifResource(File file) {
        movie = null;
        still = null;
        try (InputStream in = new FileInputStream(file)) {
            movie = Movie.decodeStream(in);
        } catch (Exception e) {
            movie = null;
        }
        // A file that fails to decode leaves both sources null, so the view measures to zero and
        // draws nothing; files have no still fallback.
        restart();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Subtracting the frozen offset resumes mid-loop: paused at 700 ms, the next frame
            // computes (now - movieStart) % duration = 700.
            movieStart = SystemClock.uptimeMillis() - pausedTime;
            invalidate();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Runs after every source change: it rewinds to the first frame and re-measures for the new
     * size.
     */
    private void restart() {
        movieStart = SystemClock.uptimeMillis();
        pausedTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (movie != null) {
            w = movie.width();
            h = movie.height();
        } else if (still != null) {
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size,
            // such as a plain colour, so both are clamped to 0.
            w = Math.max(still.getIntrinsicWidth(), 0);
            h = Math.max(still.getIntrinsicHeight(), 0);
        }
        // resolveSize honours an exact or at-most limit from the parent and otherwise uses the
        // natural size.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            int duration = movie.duration();
            if (!paused) {
                // The elapsed time wraps by the duration to loop: a duration of 1000 ms and 2350
                // ms elapsed gives frame 350. A zero duration stays at time 0 and avoids dividing
                // by zero, and while paused the last value is kept.
                pausedTime = duration > 0 ? (int) ((SystemClock.uptimeMillis() - movieStart) % duration) : 0;
            }
            movie.setTime(pausedTime);
            // One scale for both axes that fits the whole frame: a 100×50 GIF in a 300×300 view
            // gets min(3, 6) = 3. A zero size is raised to 1 to avoid dividing by zero.
            float scale = Math.min(getWidth() / (float) Math.max(movie.width(), 1),
                    getHeight() / (float) Math.max(movie.height(), 1));
            canvas.save();
            // Centres the scaled frame: in that example the x offset is (300 - 300) / 2 = 0 and
            // the y offset is (300 - 150) / 2 = 75.
            canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
            canvas.scale(scale, scale);
            movie.draw(canvas, 0, 0);
            canvas.restore();
            if (!paused && getVisibility() == VISIBLE) {
                // Schedules the next frame only while playing and visible; setPaused(false)
                // restarts the loop through invalidate.
                postInvalidateOnAnimation();
            }
        } else if (still != null) {
            // The still is stretched over the whole view, while the movie keeps its aspect ratio.
            still.setBounds(0, 0, getWidth(), getHeight());
            still.draw(canvas);
        }
    }
}
