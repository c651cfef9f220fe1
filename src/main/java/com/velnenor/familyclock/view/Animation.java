/*
 * Plays a frame-by-frame animation on the home-screen widgets from a background thread. start()
 * takes a SparseArray of Frame objects. A task on a new HandlerThread draws each frame's Drawable
 * items into the shared Canvas, pushes the RemoteViews given at construction to every widget id,
 * and then sleeps one frame interval. stop() clears a volatile flag that the task checks before
 * each frame. The listener runs only when the flag is still set after the loop. release() later
 * empties and removes the frames.
 */
package com.velnenor.familyclock.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.pelrara.familyclock.widget.FamilyClockWidgetManager;

import java.util.ArrayList;

import timber.log.Timber;

public class Animation {

    public static final int BOOT = 1;
    // Each frame stays on the widgets this long, about 60 frames a second.
    private static final long FRAME_INTERVAL = 16L; // ms

    private final ClockBase mClock;
    private final RemoteViews mRemoteViews;
    private final Canvas mCanvas;
    private OnCompletionListener mListener;

    private HandlerThread mHandlerThread;
    private SparseArray<Frame> mScenarios;
    /**
     * stop() writes this flag on the caller's thread and the animation thread reads it. Because it
     * is volatile, the change is seen at the next per-frame check.
     */
    private volatile boolean mAnimationOngoing = true;

    public Animation(@NonNull ClockBase clock,
                     @NonNull RemoteViews remoteViews,
                     @NonNull Canvas canvas,
                     @NonNull OnCompletionListener listener) {
        mClock = clock;
        mRemoteViews = remoteViews;
        mCanvas = canvas;
        mListener = listener;
    }

    /**
     * Each call makes a new HandlerThread. Frames must be keyed 0 to size-1, because get(i) looks
     * up by key. A key with no frame returns null and is skipped without a sleep.
     */
    public void start(@NonNull SparseArray<Frame> scenarios) {
        mScenarios = scenarios;
        mAnimationOngoing = true;
        mHandlerThread = new HandlerThread("bootAnimation");
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        // When the looper is null nothing is posted, so the listener is never called.
        if(looper == null) {
            Timber.w("looper is null");
        } else {
            Handler handler = new Handler(looper);
            // All frames are drawn in one posted task. Each frame clears the canvas first, is
            // pushed to every widget and stays there for one frame interval.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FamilyClockWidgetManager manager = new FamilyClockWidgetManager(mClock.mContext);
                    // The widget ids are read once, so a widget added during the animation gets no
                    // frames.
                    int[] widgetIds = manager.getAllWidgetIds();
                    for (int i = 0; i < mScenarios.size(); i++) {
                        if(!mAnimationOngoing) {
                            Timber.w("animation abort");
                            break;
                        }
                        Frame frame = mScenarios.get(i);
                        if (frame != null) {
                            drawFrame(frame, mCanvas);
                            for (int id : widgetIds) {
                                manager.update(id, mRemoteViews);
                            }
                            // The sleep blocks the animation thread, so the run lasts about 16 ms
                            // per frame plus the draw and update time. For example, 60 frames take
                            // a little over one second.
                            SystemClock.sleep(FRAME_INTERVAL);
                        }
                    }
                    // After stop() has cleared the flag, the listener is skipped, so an aborted
                    // run is never reported as complete.
                    if(mAnimationOngoing) {
                        mListener.onCompletion();
                    }
                }
            });
        }
    }

    /**
     * This must come after start(), because mHandlerThread is set only there. quit() drops tasks
     * that have not run yet but does not interrupt one that is already running. That task stops at
     * its next flag check, so at most the current frame finishes.
     */
    public void stop() {
        mHandlerThread.quit();
        mAnimationOngoing = false;
    }

    /**
     * Clears each frame's drawables, then removes it. Like start(), it reads only keys 0 to
     * size-1.
     */
    public void release() {
        if (mScenarios != null) {
            // Capture the size first: removing entries shrinks the array while iterating.
            int size = mScenarios.size();
            for (int i = 0; i < size; i++) {
                Frame frame = mScenarios.get(i);
                if(frame != null) {
                    frame.clear();

                    mScenarios.remove(i);
                }
            }
        }
    }

    /**
     * Clears every pixel to transparent, then renders the items in list order, so later items
     * paint over earlier ones.
     */
    private void drawFrame(@NonNull Frame frame, @NonNull Canvas canvas) {
        // Holding the canvas's monitor stops any other code that locks the same Canvas object from
        // drawing between the clear and the last item.
        synchronized (canvas) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            ArrayList<Drawable> drawables = frame.getItem();
            for (Drawable d : drawables) {
                d.render(canvas);
            }
        }
    }

    /**
     * Holds one frame's items in insertion order. getItem returns the live list, so changes made
     * through it reach the frame.
     */
    public static class Frame {

        public Frame() {
            mDrawables = new ArrayList<>();
        }

        private ArrayList<Drawable> mDrawables;

        public void addItem(@NonNull Drawable item) {
            mDrawables.add(item);
        }

        public ArrayList<Drawable> getItem() {
            return mDrawables;
        }

        public void clear() {
            mDrawables.clear();
        }
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public static abstract class Drawable {
        protected Paint mPaint = new Paint();

        /**
         * A nonzero stroke width gives an outline of that width, for example 4 gives a ring.
         * Exactly 0 gives a filled shape.
         */
        public Drawable(float paintStrokeWidth, int paintColor) {
            mPaint.setAntiAlias(true);
            if(paintStrokeWidth != 0.0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(paintStrokeWidth);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
            }
            mPaint.setColor(paintColor);
        }

        public abstract void render(@NonNull Canvas canvas);
    }

    public static class DrawableCircle extends Drawable {
        private Point mPoint;
        private float mRadius;

        /**
         * The point and radius are in canvas pixels.
         */
        public DrawableCircle(Point point, float radius, float paintStrokeWidth, int paintColor) {
            super(paintStrokeWidth, paintColor);
            mPoint = point;
            mRadius = radius;
        }

        public void render(@NonNull Canvas canvas) {
            canvas.drawCircle(mPoint.x, mPoint.y, mRadius, mPaint);
        }
    }

    public static class DrawableArc extends Drawable {
        private RectF mRect;
        private float mStartAngle;
        private float mSweepAngle;
        private boolean mUseCenter;

        /**
         * Canvas.drawArc takes degrees with 0 at 3 o'clock and sweeps clockwise. So start -90 with
         * sweep 90 covers 12 to 3 o'clock. With useCenter true the arc closes through the center
         * as a wedge.
         */
        public DrawableArc(RectF rect, float startAngle, float sweepAngle, boolean useCenter, float paintStrokeWidth, int paintColor) {
            super(paintStrokeWidth, paintColor);
            mRect = rect;
            mStartAngle = startAngle;
            mSweepAngle = sweepAngle;
            mUseCenter = useCenter;
        }

        public void render(@NonNull Canvas canvas) {
            canvas.drawArc(mRect, mStartAngle, mSweepAngle, mUseCenter, mPaint);
        }
    }
}
