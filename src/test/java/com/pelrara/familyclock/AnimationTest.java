package com.pelrara.familyclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.pelrara.familyclock.view.Animation;
import com.pelrara.familyclock.view.DigitalClockAnimationScenario;
import com.pelrara.familyclock.view.FamilyClockFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final int mSize = (int) mApp.getResources().getDimension(R.dimen.clock_canvas_size);
    private final Bitmap mBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);

    @Test
    public void startDrawsTheBootScenarioOnTheCanvasAndCallsTheListener()
            throws InterruptedException {
        SparseArray<Animation.Frame> frames =
                new DigitalClockAnimationScenario(mApp).createScenario(360f, 450f);
        for (int key = 0; key < frames.size(); key++) {
            assertNotNull(frames.get(key));
        }
        CountDownLatch completed = new CountDownLatch(1);

        animation(completed).start(frames);

        assertTrue(completed.await(10, TimeUnit.SECONDS));
        // The last frame: the gray ring (radius 56 of the 120 px canvas) with the hands' white
        // dots at 3 and 6 o'clock.
        int centre = mSize / 2;
        assertEquals(Color.WHITE, mBitmap.getPixel(centre + 56, centre));
        assertEquals(Color.WHITE, mBitmap.getPixel(centre, centre + 56));
        assertEquals(mApp.getColor(R.color.colorGray), mBitmap.getPixel(centre - 56, centre));
        assertEquals(Color.TRANSPARENT, mBitmap.getPixel(centre, centre));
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
                    stopped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        SparseArray<Animation.Frame> frames = new SparseArray<>();
        frames.put(0, frame);
        frames.put(1, frame);
        CountDownLatch completed = new CountDownLatch(1);
        Animation animation = animation(completed);

        animation.start(frames);
        assertTrue(drawing.await(5, TimeUnit.SECONDS));
        animation.stop();
        stopped.countDown();

        assertFalse(completed.await(1, TimeUnit.SECONDS));
    }

    private Animation animation(final CountDownLatch completed) {
        return new Animation(new FamilyClockFactory(mApp).create(1),
                new RemoteViews(mApp.getPackageName(), R.layout.digital_clock),
                new Canvas(mBitmap), completed::countDown);
    }
}
