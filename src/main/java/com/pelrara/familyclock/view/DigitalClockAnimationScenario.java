/*
 * Builds the start-up animation of the large digital clock as a SparseArray of Animation.Frame
 * objects, keyed by consecutive frame indices from 0. createScenario measures the square canvas
 * from resources and then runs six phase builders in a fixed order: scale-up, swing, scale-up,
 * rise, arc writing and hand moving. Each builder appends frames from the index it is given and
 * returns the next free index, so the phases play back to back without gaps or overwrites. Every
 * point on a circle comes from calcAngleToPoint, where angles run clockwise from 3 o'clock and 270
 * is 12 o'clock.
 */
package com.pelrara.familyclock.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.pelrara.familyclock.R;

/**
 * デジタル時計の開始時のアニメーションシナリオを作成するクラス
 */
public class DigitalClockAnimationScenario {
    /**
     * Start angle for the arc and both hands; with calcAngleToPoint it is the top of the dial,
     * straight above the center.
     */
    private static final float DEGREE_270 = 270f;
    private static final float DEGREE_360 = 360f;
    /**
     * Used only to read dimensions and colors, so the scenario reflects the current resource
     * configuration each time it is built.
     */
    private final Context mContext;

    public DigitalClockAnimationScenario(@NonNull Context context) {
        this.mContext = context;
    }

    /**
     * シナリオ作成
     *
     * @param hourHandAngle   時針角度
     * @param minuteHandAngle 分針角度
     * @return 大時計での起動シーン
     */
    public SparseArray<Animation.Frame> createScenario(float hourHandAngle, float minuteHandAngle) {
        Resources resources = mContext.getResources();
        // Width and height read the same dimension, so the canvas is square and the center is at
        // half of it on both axes.
        int bitmapW = (int) resources.getDimension(R.dimen.clock_canvas_size);
        int bitmapH = (int) resources.getDimension(R.dimen.clock_canvas_size);
        float circleHandFillWidth = resources.getDimension(R.dimen.digital_circle_stroke_width);
        float circleRadius = resources.getDimension(R.dimen.digital_hand_circle_radius);

        Point centerPoint = new Point(0, 0);
        centerPoint.x = bitmapW / 2;
        centerPoint.y = bitmapH / 2;

        float maxCanvasPixel = bitmapW > bitmapH ? bitmapH : bitmapW;
        // Radius of the dial ring, pulled in by the stroke width and half a hand circle so the
        // ring and the circles riding on it stay inside the canvas.
        float arcRadius = (maxCanvasPixel / 2) - circleHandFillWidth - (circleRadius / 2);

        // The index threaded through the builders below is the next free key; a builder started
        // from a wrong index would overwrite frames of an earlier phase.
        SparseArray<Animation.Frame> series = new SparseArray<Animation.Frame>();
        int lastSeriesIndex = 0;

        // 大きくなって消える白丸アニメーション
        lastSeriesIndex = createScaleUpCircleAnimation(series, lastSeriesIndex,
                centerPoint, ContextCompat.getColor(mContext, R.color.colorWhite),
                0f, circleRadius, circleRadius + 24f, 0.5f, 0.75f, 10);
        // 上から描画される白丸アニメーション
        float moveCircleRadius = arcRadius / 2;
        // The swing pivot sits moveCircleRadius above the center, so at the start angle of 90
        // (straight down) the circle lies exactly on the canvas center where the previous phase
        // left it.
        Point moveCircleStartCenterPoint = new Point(centerPoint.x, centerPoint.y - (int) moveCircleRadius);
        lastSeriesIndex = createMoveCircleAsArcAnimation(series, lastSeriesIndex,
                moveCircleStartCenterPoint, circleRadius,
                ContextCompat.getColor(mContext, R.color.colorWhite), moveCircleRadius,
                90f, 10f, 0.125f, 0.125f);
        // 大きくなって消える白丸アニメーション
        lastSeriesIndex = createScaleUpCircleAnimation(series, lastSeriesIndex,
                centerPoint, ContextCompat.getColor(mContext, R.color.colorWhite),
                circleRadius, circleRadius, circleRadius + 10f, 0.5f, 0.5f, 10);
        // 中心から上へ移動する白丸アニメーション
        Point startPoint = new Point(centerPoint);
        // The rise ends at the top of the ring (center.y − arcRadius), which is the point at angle
        // 270 where the arc phase starts its leading circle.
        Point endPoint = new Point(centerPoint.x, centerPoint.y - (int) arcRadius);
        lastSeriesIndex = createCircleMoveAnimation(series, lastSeriesIndex, startPoint, endPoint,
                circleRadius, ContextCompat.getColor(mContext, R.color.colorWhite), 8);
        // 円弧描画アニメーション
        RectF rectf = new RectF(centerPoint.x - arcRadius, centerPoint.y - arcRadius,
                centerPoint.x + arcRadius, centerPoint.y + arcRadius);
        lastSeriesIndex = createWriteArcAnimation(series, lastSeriesIndex,
                rectf, DEGREE_270, DEGREE_360, 2.5f,
                centerPoint, arcRadius, circleRadius, circleHandFillWidth,
                ContextCompat.getColor(mContext, R.color.colorGray));
        // 針2本移動アニメーション
        float moveCircle1stAngle = hourHandAngle;
        float moveCircle2ndAngle = minuteHandAngle;
        // Hand angles above 630 (one full turn past the 270 start) are brought back by a single
        // 360, so a hand sweeps at most one turn clockwise from the top.
        if (moveCircle1stAngle > DEGREE_270 + DEGREE_360) {
            moveCircle1stAngle = moveCircle1stAngle - DEGREE_360;
        }
        if (moveCircle2ndAngle > DEGREE_270 + DEGREE_360) {
            moveCircle2ndAngle = moveCircle2ndAngle - DEGREE_360;
        }
        // The returned index is not kept, because this is the last phase; a later phase would have
        // to start from it.
        createMoveCircleAsArcToPointAnimation(series, lastSeriesIndex,
                centerPoint, arcRadius, circleHandFillWidth,
                ContextCompat.getColor(mContext, R.color.colorGray),
                DEGREE_270, moveCircle1stAngle, moveCircle2ndAngle,
                circleRadius, 2f, 15f,
                ContextCompat.getColor(mContext, R.color.colorWhite));

        // The series holds frames 0..n−1 with no gaps, in playback order.
        return series;
    }

    /**
     * Grows a filled circle from startRadius by easiUpRate per frame until it exceeds maxRadius,
     * then fades a ring while the filled circle shrinks back toward circleRadius; it ends when
     * alpha drops below 0. With an opaque color and alphaReduceRate 10, the fade phase draws alpha
     * 255, 245, …, 5, which is 26 frames. In the second call, the radii r, r+0.5, …, r+10 give 21
     * growth frames.
     */
    private int createScaleUpCircleAnimation(SparseArray<Animation.Frame> series,
                                             int lastSeriesIndex,
                                             Point centerPoint, int circleColor,
                                             float startRadius, float circleRadius, float maxRadius,
                                             float easiUpRate, float easiDownRate,
                                             int alphaReduceRate) {
        boolean finish = false;
        int seriesIndex = lastSeriesIndex;
        boolean scaleUp = true;
        float radius = startRadius;
        // The alpha is masked after the shift because >> on an int sign-extends for colors with a
        // high alpha byte.
        int alpha = (circleColor >> 24) & 0xff;
        while (!finish) {
            Animation.Frame scene = new Animation.Frame();
            Animation.DrawableCircle circle = new Animation.DrawableCircle(centerPoint,
                    radius, 0f, circleColor);
            Animation.DrawableCircle circle2nd;
            // While fading, the ring's radius is maxRadius − radius and its width is maxRadius.
            // During growth, a zero-size placeholder keeps two items in every frame.
            if (!scaleUp) {
                circle2nd = new Animation.DrawableCircle(centerPoint,
                        maxRadius - radius, maxRadius,
                        Color.argb(alpha,
                                (circleColor >> 16) & 0xff,
                                (circleColor >> 8) & 0xff,
                                circleColor & 0xff));
            } else {
                circle2nd = new Animation.DrawableCircle(centerPoint,
                        0f, 0f,
                        Color.argb(alpha,
                                (circleColor >> 16) & 0xff,
                                (circleColor >> 8) & 0xff,
                                circleColor & 0xff));
            }
            scene.addItem(circle2nd);
            scene.addItem(circle);
            series.put(seriesIndex, scene);
            seriesIndex++;
            if (scaleUp) {
                radius = radius + easiUpRate;
                if (radius > maxRadius) {
                    scaleUp = false;
                }
            } else {
                // Shrinking stops once the radius is no longer above circleRadius, but the alpha
                // keeps falling, so the fade length depends only on the alpha.
                if (radius > circleRadius) {
                    radius = radius - easiDownRate;
                }
                alpha = alpha - alphaReduceRate;
                if (alpha < 0) {
                    finish = true;
                }
            }
        }
        return seriesIndex;
    }

    /**
     * Swings a circle along an arc of radius moveCircleRadius around the pivot from startAngle to
     * startAngle+moveAngle and back. With 90, 10 and 0.125 steps, it draws 90..99.875 forward and
     * 100..90.125 back, which makes 160 frames; the final 90 is computed but not drawn.
     */
    private int createMoveCircleAsArcAnimation(SparseArray<Animation.Frame> series,
                                               int lastSeriesIndex,
                                               Point moveCircleStartCenterPoint,
                                               float circleRadius, int circleColor,
                                               float moveCircleRadius,
                                               float startAngle, float moveAngle,
                                               float easiUpRate, float easiDownRate) {
        boolean finish = false;
        int seriesIndex = lastSeriesIndex;
        float moveAngleDiff = startAngle;
        boolean forward = true;
        while (!finish) {
            Animation.Frame scene = new Animation.Frame();
            Point moveCircleCenterPoint = calcAngleToPoint(moveCircleStartCenterPoint, moveCircleRadius, moveAngleDiff);
            Animation.DrawableCircle moveCircle = new Animation.DrawableCircle(moveCircleCenterPoint,
                    circleRadius, 0f, circleColor);
            scene.addItem(moveCircle);
            series.put(seriesIndex, scene);
            seriesIndex++;
            if (forward) {
                moveAngleDiff = moveAngleDiff + easiUpRate;
            } else {
                moveAngleDiff = moveAngleDiff - easiDownRate;
            }
            // The direction flips after the frame at the far end is queued, so the turning angle
            // appears exactly once.
            if (moveAngleDiff >= startAngle + moveAngle) {
                forward = false;
            }
            if (!forward && (moveAngleDiff <= startAngle)) {
                finish = true;
            }
        }
        return seriesIndex;
    }

    /**
     * Moves a circle vertically by stepY per frame and copies the point for each frame because
     * centerPoint is mutated. It stops once y has passed above endPoint.y. For example, a 100 px
     * rise in steps of 8 draws offsets 0..96, which is 13 frames, and 104 ends it, so the exact
     * endpoint is drawn only when the distance is a multiple of stepY.
     */
    private int createCircleMoveAnimation(SparseArray<Animation.Frame> series,
                                          int lastSeriesIndex,
                                          Point startPoint, Point endPoint,
                                          float circleRadius, int circleColor, int stepY) {
        boolean finish = false;
        int seriesIndex = lastSeriesIndex;
        boolean down = true;
        Point centerPoint = new Point(startPoint);
        if (startPoint.y > endPoint.y) {
            down = false;
        }
        while (!finish) {
            Animation.Frame scene = new Animation.Frame();
            Animation.DrawableCircle circle = new Animation.DrawableCircle(
                    new Point(centerPoint),
                    circleRadius, 0f, circleColor);
            scene.addItem(circle);
            series.put(seriesIndex, scene);
            seriesIndex++;
            if (down) {
                centerPoint.y = centerPoint.y + stepY;
            } else {
                centerPoint.y = centerPoint.y - stepY;
            }
            if (centerPoint.y < endPoint.y) {
                finish = true;
            }
        }
        return seriesIndex;
    }

    /**
     * Grows an arc from startAngle by easiUpRate per frame, with a circle riding on its leading
     * end at startAngle+sweep on the ring radius. With 2.5 and 360, it draws sweeps 2.5..357.5 in
     * 143 frames, and the closed ring first appears in the next phase.
     */
    private int createWriteArcAnimation(SparseArray<Animation.Frame> series,
                                        int lastSeriesIndex,
                                        RectF rectF,
                                        float startAngle, float maxAngle, float easiUpRate,
                                        Point centerPoint, float fixedCircleRadius,
                                        float moveCircleRadius, float lineWidth, int fillColor) {
        boolean finish = false;
        float incAngle = easiUpRate;
        int seriesIndex = lastSeriesIndex;
        while (!finish) {
            Animation.Frame scene = new Animation.Frame();
            Animation.DrawableArc arc = new Animation.DrawableArc(
                    new RectF(rectF),
                    startAngle, incAngle,
                    false, lineWidth, fillColor);
            float childCircleDiffAngle = startAngle + incAngle;
            Point childCircleCenterPoint = calcAngleToPoint(centerPoint, fixedCircleRadius, childCircleDiffAngle);
            Animation.DrawableCircle childCircle = new Animation.DrawableCircle(childCircleCenterPoint,
                    moveCircleRadius, 0f, fillColor);
            scene.addItem(arc);
            scene.addItem(childCircle);
            series.put(seriesIndex, scene);
            seriesIndex++;
            incAngle = incAngle + easiUpRate;
            if (incAngle >= maxAngle) {
                finish = true;
            }
        }
        return seriesIndex;
    }

    /**
     * Each frame draws the full gray ring, then hand 1 at startAngle + 2·frame, clamped to its
     * target, then hand 2. Hand 2 waits at the top until hand 1's offset reaches
     * moveCircle2ndStartAngle or hand 1 finishes. It ends only after both hands have been clamped
     * to their targets.
     */
    private int createMoveCircleAsArcToPointAnimation(SparseArray<Animation.Frame> series,
                                                      int lastSeriesIndex,
                                                      Point centerPoint,
                                                      float fixedCircleRadius, float fixedCircleFillWidth,
                                                      int fixedCircleFixedColor, float startAngle,
                                                      float moveCircle1stAngle, float moveCircle2ndAngle,
                                                      float moveCircleRadius, float moveStep,
                                                      float moveCircle2ndStartAngle, int moveCircleColor) {
        boolean finish = false;
        int seriesIndex = lastSeriesIndex;
        float moveCircle1stAddAngle = moveStep;
        float moveCircle2ndAddAngle = moveStep;
        float circle1stMoveAngle = 0f;
        float circle2ndMoveAngle = 0f;
        boolean moveCircle1stFinish = false;
        boolean moveCircle2ndFinish = false;

        while (!finish) {
            Animation.Frame scene = new Animation.Frame();
            Animation.DrawableCircle circle = new Animation.DrawableCircle(centerPoint,
                    fixedCircleRadius, fixedCircleFillWidth, fixedCircleFixedColor);
            scene.addItem(circle);
            if (!moveCircle1stFinish) {
                circle1stMoveAngle = startAngle + moveCircle1stAddAngle;
            }
            // A target below startAngle (for example 100) is met on the first frame, so that hand
            // jumps straight to its target.
            if (circle1stMoveAngle >= moveCircle1stAngle) {
                circle1stMoveAngle = moveCircle1stAngle;
                moveCircle1stFinish = true;
            }
            Point circle1stCenterPoint = calcAngleToPoint(centerPoint, fixedCircleRadius, circle1stMoveAngle);
            Animation.DrawableCircle circle1st = new Animation.DrawableCircle(
                    circle1stCenterPoint,
                    moveCircleRadius, 0f, moveCircleColor);
            scene.addItem(circle1st);
            Point circle2ndCenterPoint;
            // With a step of 2 and a start value of 15, hand 2 starts on frame 8, when hand 1's
            // offset is 16.
            if ((moveCircle1stAddAngle >= moveCircle2ndStartAngle) || moveCircle1stFinish) {
                // 2個目の針も移動
                if (!moveCircle2ndFinish) {
                    circle2ndMoveAngle = startAngle + moveCircle2ndAddAngle;
                }
                if (circle2ndMoveAngle >= moveCircle2ndAngle) {
                    circle2ndMoveAngle = moveCircle2ndAngle;
                    moveCircle2ndFinish = true;
                }
                circle2ndCenterPoint = calcAngleToPoint(centerPoint, fixedCircleRadius, circle2ndMoveAngle);
                // Hand 2 moves at half speed while it trails hand 1 by less than 3×15 = 45 degrees
                // of offset, and at full speed after that, which keeps the hands from moving
                // together.
                moveCircle2ndAddAngle = moveCircle2ndAddAngle
                        + ((moveCircle1stAddAngle - moveCircle2ndAddAngle) < 3f * moveCircle2ndStartAngle
                        ? moveStep / 2 : moveStep);
            } else {
                circle2ndCenterPoint = calcAngleToPoint(centerPoint, fixedCircleRadius, startAngle);
            }
            Animation.DrawableCircle circle2nd = new Animation.DrawableCircle(
                    circle2ndCenterPoint,
                    moveCircleRadius, 0f, moveCircleColor);
            scene.addItem(circle2nd);
            series.put(seriesIndex, scene);
            seriesIndex++;
            if (moveCircle1stFinish && moveCircle2ndFinish) {
                finish = true;
            }
            moveCircle1stAddAngle = moveCircle1stAddAngle + moveStep;
        }
        return seriesIndex;
    }

    /**
     * Converts an angle in degrees to a point on a circle, truncated to int pixels. Both branches
     * give 360 − angle, so y = cy + r·sin(angle), which runs clockwise on screen: 0 is right, 90
     * is bottom and 270 is top.
     */
    @NonNull
    private Point calcAngleToPoint(Point centerPoint, float radius, double angle) {
        Point point = new Point(0, 0);
        double calcAngle = (angle > DEGREE_360 ? (angle - DEGREE_360) * -1 : DEGREE_360 - angle);
        double radian = Math.toRadians(calcAngle);
        point.x = (int) (centerPoint.x + (radius * Math.cos(radian)));
        point.y = (int) (centerPoint.y - (radius * Math.sin(radian)));
        return point;
    }
}
