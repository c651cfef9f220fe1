/*
 * Plays a short frame-by-frame animation on the widgets. It draws each Frame's shapes onto a
 * shared Canvas and sends the RemoteViews again to every widget id that FamilyClockWidgetManager
 * reports. A caller builds Frames of Drawable arcs and circles, keys them by frame number in a
 * SparseArray, and passes them to start. start runs the whole sequence as one task on a new
 * HandlerThread. stop clears a volatile flag that the loop checks before each frame, and also
 * quits the thread. The completion listener fires only when the loop reaches its end without a
 * stop, and release empties the frames afterwards.
 */
package com.pelrara.familyclock.view;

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
    /**
     * How long each frame stays on the widgets, about 60 frames a second.
     */
    private static final long FRAME_INTERVAL = 16L; // ms

    /**
     * Frames keyed by frame number. start reads keys 0 to size-1, so a frame whose key falls
     * outside that range is never drawn.
     */
    private SparseArray<Frame> mScenarios;
    /**
     * Created anew by each start call. stop quits it, which ends its looper.
     */
    private HandlerThread mHandlerThread;
    private final ClockBase mClock;
    private final Canvas mCanvas;
    private final RemoteViews mRemoteViews;
    private OnCompletionListener mListener;
    /**
     * Read by the handler thread before every frame and written by start and stop on the caller's
     * thread. volatile makes a stop visible to the running loop without locking.
     */
    private volatile boolean mAnimationOngoing = true;

    public Animation(@NonNull ClockBase clock, @NonNull RemoteViews remoteViews, @NonNull Canvas canvas,
                     @NonNull OnCompletionListener listener) {
        this.mClock = clock;
        this.mRemoteViews = remoteViews;
        this.mCanvas = canvas;
        this.mListener = listener;
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * One animation step: its shapes are drawn in list order, so later ones paint over earlier
     * ones.
     */
    public static class Frame {
        private ArrayList<Drawable> mDrawables = new ArrayList<>();

        public Frame() {
        }

        public void addItem(@NonNull Drawable item) {
            this.mDrawables.add(item);
        }

        /**
         * Returns the list itself, not a copy, so a caller's changes alter the frame.
         */
        public ArrayList<Drawable> getItem() {
            return this.mDrawables;
        }

        public void clear() {
            this.mDrawables.clear();
        }
    }

    /**
     * A shape that carries its own Paint. The constructor picks the style: a stroke width of 0
     * gives a filled shape, and any other value gives an outline of that width, so 3f draws a ring
     * 3 units wide.
     */
    public abstract static class Drawable {
        protected Paint mPaint = new Paint();

        public Drawable(float paintStrokeWidth, int paintColor) {
            mPaint.setAntiAlias(true);
            if (paintStrokeWidth != 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(paintStrokeWidth);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
            }
            mPaint.setColor(paintColor);
        }

        public abstract void render(@NonNull Canvas canvas);
    }

    /**
     * Angles are in degrees as Canvas.drawArc takes them, with 0 at three o'clock and growing
     * clockwise. With useCenter true the arc is closed through the oval's centre into a wedge.
     */
    public static class DrawableArc extends Drawable {
        private RectF mRect;
        private float mStartAngle;
        private float mSweepAngle;
        private boolean mUseCenter;

        public DrawableArc(RectF rect, float startAngle, float sweepAngle, boolean useCenter, float paintStrokeWidth, int paintColor) {
            super(paintStrokeWidth, paintColor);
            mRect = rect;
            mStartAngle = startAngle;
            mSweepAngle = sweepAngle;
            mUseCenter = useCenter;
        }

        @Override
        public void render(@NonNull Canvas canvas) {
            canvas.drawArc(mRect, mStartAngle, mSweepAngle, mUseCenter, mPaint);
        }
    }

    public static class DrawableCircle extends Drawable {
        private Point mPoint;
        private float mRadius;

        public DrawableCircle(Point point, float radius, float paintStrokeWidth, int paintColor) {
            super(paintStrokeWidth, paintColor);
            mPoint = point;
            mRadius = radius;
        }

        @Override
        public void render(@NonNull Canvas canvas) {
            canvas.drawCircle(mPoint.x, mPoint.y, mRadius, mPaint);
        }
    }

    /**
     * The frame array is kept in mScenarios so that release can empty it later. If the new
     * thread's looper can't be obtained, nothing is drawn and the listener is never called.
     */
    public void start(@NonNull SparseArray<Frame> scenarios) {
        mScenarios = scenarios;
        mAnimationOngoing = true;
        mHandlerThread = new HandlerThread("bootAnimation");
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        if (looper == null) {
            Timber.w("looper is null");
            return;
        }
        // A single posted task plays all frames, so SystemClock.sleep blocks only this background
        // thread, never the caller.
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                FamilyClockWidgetManager manager = new FamilyClockWidgetManager(mClock.mContext);
                // Widget ids are read once, so a widget added mid-animation receives no frames.
                int[] widgetIds = manager.getAllWidgetIds();
                // Frames are drawn one after another on the handler thread, in key order. Each is
                // pushed to every widget and shown for one frame interval.
                for (int frameNum = 0; frameNum < mScenarios.size(); frameNum++) {
                    // Checked before drawing, so after stop only the frame already in progress can
                    // finish.
                    if(!mAnimationOngoing) {
                        Timber.w("animation abort");
                        break;
                    }
                    Frame frame = mScenarios.get(frameNum);
                    if (frame == null)
                        continue;
                    drawFrame(frame, mCanvas);
                    for (int id : widgetIds) {
                        manager.update(id, mRemoteViews);
                    }
                    SystemClock.sleep(FRAME_INTERVAL);
                }
                // A stopped run skips the callback. Otherwise onCompletion runs on the background
                // thread, not on the caller's thread.
                if(mAnimationOngoing)
                    mListener.onCompletion();
            }
        });
    }

    /**
     * Quitting the looper drops posted work that has not begun. A loop that is already running is
     * ended by the flag at its next frame.
     */
    public void stop() {
        mHandlerThread.quit();
        mAnimationOngoing = false;
    }

    /**
     * Clears each frame's drawable list and removes its key. Does nothing if start was never given
     * frames.
     */
    public void release() {
        if (mScenarios == null)
            return;
        // size shrinks while frames are removed, so take it once
        int size = mScenarios.size();
        for (int frameNum = 0; frameNum < size; frameNum++) {
            Frame frame = mScenarios.get(frameNum);
            if (frame == null)
                continue;
            frame.clear();
            mScenarios.remove(frameNum);
        }
    }

    /**
     * The whole canvas is erased to transparent first, so each frame shows only its own shapes and
     * no leftovers from the last one. Locking on the Canvas keeps other code that locks the same
     * object from drawing in the middle of a frame.
     */
    private void drawFrame(@NonNull Frame frame, @NonNull Canvas canvas) {
        synchronized (canvas) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            ArrayList<Drawable> drawables = frame.getItem();
            for (Drawable d : drawables) {
                d.render(canvas);
            }
        }
    }
}
