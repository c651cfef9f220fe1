/*
 * Drives Animation directly with frame arrays. Each animation draws onto a square bitmap of
 * clock_canvas_size pixels, and that bitmap is also set into a digital clock RemoteViews. A latch
 * counted down by the completion listener tells whether the animation finished. The first test
 * runs the real boot scenario and checks pixels of its last frame. The second uses two recording
 * frames to check that each frame reaches the widget before the next one is drawn. The third stops
 * mid-frame and expects the listener never to run.
 */
package com.pelrara.familyclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.pelrara.familyclock.view.Animation;
import com.pelrara.familyclock.view.DigitalClockAnimationScenario;
import com.pelrara.familyclock.view.FamilyClockFactory;
import com.pelrara.familyclock.widget.FamilyClockWidget;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {

    /**
     * The fields are built again for each test, so every test starts from a blank bitmap.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final int mSize = (int) mApp.getResources().getDimension(R.dimen.clock_canvas_size);
    private final Bitmap mBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);

    @Test
    public void startDrawsTheBootScenarioOnTheCanvasAndCallsTheListener()
            throws InterruptedException {
        SparseArray<Animation.Frame> frames =
                new DigitalClockAnimationScenario(mApp).createScenario(360f, 450f);
        // A non-null frame at every key from 0 to size-1 shows that the scenario numbers its
        // frames from 0 with no gaps.
        for (int key = 0; key < frames.size(); key++) {
            assertNotNull(frames.get(key));
        }
        CountDownLatch completed = new CountDownLatch(1);

        animation(completed).start(frames);

        // Ten seconds is only an upper bound; the latch opens as soon as the listener runs.
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        // The last frame: the gray ring (radius 56 of the 120 px canvas) with the hands' white
        // dots at 3 and 6 o'clock.
        int centre = mSize / 2;
        assertEquals(Color.WHITE, mBitmap.getPixel(centre + 56, centre));
        assertEquals(Color.WHITE, mBitmap.getPixel(centre, centre + 56));
        assertEquals(mApp.getColor(R.color.colorGray), mBitmap.getPixel(centre - 56, centre));
        // The centre is transparent, so the last frame leaves the inside of the ring undrawn.
        assertEquals(Color.TRANSPARENT, mBitmap.getPixel(centre, centre));
    }

    @Test
    public void eachFrameReachesTheWidgetsAndStaysThereBeforeTheNextIsDrawn()
            throws InterruptedException {
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // A registered digital widget gives the frames a real widget view to be shown on.
        final int id = widgets.createWidget(FamilyClockWidget.class, R.layout.digital_clock);
        // Arrays let the anonymous Drawables write their results, because captured locals must be
        // effectively final.
        final long[] drawnAt = new long[2];
        final boolean[] shownBefore = new boolean[2];
        SparseArray<Animation.Frame> frames = new SparseArray<>();
        for (int key = 0; key < 2; key++) {
            // A final copy of the loop variable, so each Drawable records into its own slot.
            final int frameNum = key;
            Animation.Frame frame = new Animation.Frame();
            frame.addItem(new Animation.Drawable(0, Color.WHITE) {
                @Override
                public void render(Canvas canvas) {
                    drawnAt[frameNum] = SystemClock.uptimeMillis();
                    ImageView shown = widgets.getViewFor(id).findViewById(R.id.digital_draw);
                    // Before frame 0 is drawn, the widget has no image yet. Before frame 1, frame
                    // 0 must already have been pushed to the widget.
                    shownBefore[frameNum] = shown.getDrawable() != null;
                }
            });
            frames.put(key, frame);
        }
        CountDownLatch completed = new CountDownLatch(1);

        animation(completed).start(frames);

        assertTrue(completed.await(5, TimeUnit.SECONDS));
        assertFalse(shownBefore[0]);
        assertTrue(shownBefore[1]);
        // A later uptime for frame 1 confirms that the frames ran in key order.
        assertTrue(drawnAt[1] > drawnAt[0]);
    }

    @Test
    public void stopAbortsWithoutCallingTheListener() throws InterruptedException {
        final CountDownLatch drawing = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        Animation.Frame frame = new Animation.Frame();
        frame.addItem(new Animation.Drawable(0, Color.WHITE) {
            @Override
            public void render(Canvas canvas) {
                drawing.countDown();
                try {
                    // render blocks until stop has been called, so stop lands while frame 0 is
                    // still being drawn. The five-second limit keeps the test from hanging.
                    stopped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        });
        SparseArray<Animation.Frame> frames = new SparseArray<>();
        frames.put(0, frame);
        // The same frame under a second key leaves a frame still to draw when stop is called.
        frames.put(1, frame);
        CountDownLatch completed = new CountDownLatch(1);
        Animation animation = animation(completed);

        animation.start(frames);
        assertTrue(drawing.await(5, TimeUnit.SECONDS));
        animation.stop();
        stopped.countDown();

        // A full second with no count-down shows that the stopped animation never called its
        // listener.
        assertFalse(completed.await(1, TimeUnit.SECONDS));
    }

    private Animation animation(final CountDownLatch completed) {
        RemoteViews views = new RemoteViews(mApp.getPackageName(), R.layout.digital_clock);
        views.setImageViewBitmap(R.id.digital_draw, mBitmap);
        // The listener only counts the latch down, so each test can wait on it with a timeout.
        return new Animation(new FamilyClockFactory(mApp).create(1), views, new Canvas(mBitmap),
                completed::countDown);
    }
}
