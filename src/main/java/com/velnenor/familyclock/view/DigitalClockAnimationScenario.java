/*
 * Builds the intro animation of a digital clock as a SparseArray of Frame objects keyed by
 * consecutive integers from 0. createScenario reads sizes and colors from resources, then calls
 * five segment builders in a fixed order: sun scale-up, small swing, cover circle, circle rising
 * to the ring top, ring drawing, and finally two circles travelling to the hour and minute angles.
 * Each builder takes the next free key, adds one Frame per loop pass, and returns the key after
 * its last frame. All positions on the ring come from calcAngleToPoint, where 270 is the top and
 * angles grow clockwise on screen.
 */
package com.velnenor.familyclock.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.velnenor.familyclock.R;
import com.velnenor.familyclock.view.Animation.DrawableArc;
import com.velnenor.familyclock.view.Animation.DrawableCircle;
import com.velnenor.familyclock.view.Animation.Frame;

/**
 * Holds only the Context; each createScenario call builds a new, independent frame map.
 */
public class DigitalClockAnimationScenario {
    private final Context mContext;

    private static final float DEGREE_270 = 270f;
    private static final float DEGREE_360 = 360f;

    public DigitalClockAnimationScenario(@NonNull Context context) {
        mContext = context;
    }

    public SparseArray<Animation.Frame> createScenario(float hourHandAngle, float minuteHandAngle) {

        Resources res = mContext.getResources();
        // Width and height come from the same dimension, so the canvas is square and the min in
        // the radius formula below simply picks that size.
        int unitWidth = (int) res.getDimension(R.dimen.clock_canvas_size);
        int unitHeight = (int) res.getDimension(R.dimen.clock_canvas_size);
        float circleStrokeWidth = res.getDimension(R.dimen.digital_circle_stroke_width);
        float handCircleRadius = res.getDimension(R.dimen.digital_hand_circle_radius);

        // 中心座標
        Point sunPoint = new Point(0, 0);
        sunPoint.x = unitWidth / 2;
        sunPoint.y = unitHeight / 2;

        // 円の表示半径
        float circleRadius = (unitWidth > unitHeight ? unitHeight : unitWidth) / 2f
                - circleStrokeWidth - handCircleRadius / 2f;

        // The ring radius leaves room for the stroke and half a hand circle inside the canvas; for
        // example a 400 px canvas, 8 px stroke and 20 px hand circle give 200 − 8 − 10 = 182. Keys
        // stay contiguous because each builder continues from the key the previous one returned.
        SparseArray<Frame> frame = new SparseArray<>();
        int frameNum = 0;

        // 太陽のアニメーション
        frameNum = createScaleUpCircleAnimation(frame, frameNum, sunPoint,
                ContextCompat.getColor(mContext, R.color.colorWhite),
                0,
                handCircleRadius,
                handCircleRadius + 24f,
                0.5f,
                0.75f,
                10);

        // 手と母のアニメーション
        float moveCircleForwardRate = 0.125f;
        float moveCircleBackwardRate = 0.125f;
        float moveCircleRadius = circleRadius / 2f;
        // The pivot sits moveCircleRadius above the sun, so at 90° calcAngleToPoint puts the
        // circle exactly on the sun centre; it swings to 100° and back.
        Point centerPoint = new Point(sunPoint.x, sunPoint.y - (int) (moveCircleRadius));
        // With a 0.125° step the swing draws 80 frames out (90 to 99.875) and 80 back (100 to
        // 90.125), 160 frames in all, since 0.125 is exact in binary.
        frameNum = createMoveCircleAsArcAnimation(frame, frameNum, centerPoint, handCircleRadius,
                ContextCompat.getColor(mContext, R.color.colorWhite),
                moveCircleRadius, 90f, 10f, moveCircleForwardRate, moveCircleBackwardRate);

        // 隠す用の円のアニメーション
        frameNum = createScaleUpCircleAnimation(frame, frameNum, sunPoint,
                ContextCompat.getColor(mContext, R.color.colorWhite),
                handCircleRadius,
                handCircleRadius,
                handCircleRadius + 10f,
                0.5f,
                0.5f,
                10);

        // 父のアニメーション
        Point startPointFather = new Point(sunPoint);
        // The end point is the top of the ring; the radius is truncated to whole pixels.
        Point endPointFather = new Point(sunPoint.x, sunPoint.y - (int) (circleRadius));
        int fatherMoveStep = 8;
        int fatherCircleColor = ContextCompat.getColor(mContext, R.color.colorWhite);
        frameNum = createCircleMoveAnimation(frame, frameNum,
                startPointFather,
                endPointFather,
                handCircleRadius,
                fatherCircleColor,
                fatherMoveStep);

        // Create Arc Animation
        RectF rect = new RectF(sunPoint.x - circleRadius, sunPoint.y - circleRadius,
                sunPoint.x + circleRadius, sunPoint.y + circleRadius);
        // The arc grows 2.5° per frame from the top: sweeps 2.5 to 357.5, 143 frames, so the full
        // 360 is never drawn by this segment.
        float stepUp = 2.5f;
        frameNum = createWriteArcAnimation(frame, frameNum, rect,
                DEGREE_270, DEGREE_360, stepUp,
                sunPoint, circleRadius, handCircleRadius, circleStrokeWidth,
                ContextCompat.getColor(mContext, R.color.colorGray));

        // Create Move Circle as Arc to Point
        int moveCircleColor = ContextCompat.getColor(mContext, R.color.colorWhite);
        int arcColor = ContextCompat.getColor(mContext, R.color.colorGray);

        // Targets above 630 (a full turn past the top) are pulled back by 360 so the circle
        // travels at most one turn clockwise from 270; for example 700 becomes 340.
        float moveCircle1stAngle = hourHandAngle > DEGREE_270 + DEGREE_360
                ? hourHandAngle - DEGREE_360 : hourHandAngle;
        float moveCircle2ndAngle = minuteHandAngle > DEGREE_270 + DEGREE_360
                ? minuteHandAngle - DEGREE_360 : minuteHandAngle;
        float moveStep = 2f;
        // The second circle waits until the first has gone 15° past the top.
        float moveCircle2ndStartAngle = 15f;
        // The returned frame number is dropped because this is the last segment.
        createMoveCircleAsArcToPointAnimation(frame, frameNum, sunPoint, circleRadius,
                circleStrokeWidth, arcColor, DEGREE_270, moveCircle1stAngle,
                moveCircle2ndAngle, handCircleRadius,
                moveStep, moveCircle2ndStartAngle, moveCircleColor);

        return frame;
    }

    /**
     * 中心から大きくなる円のアニメーションの生成
     *
     * @param frame Animation.
     * @param frameNumber 挿入する位置のがめんばん
     * @param centerPoint 中心座標
     * @param baseColor 基準とする色
     * @param startCircleRadius drawing円の始まりのサイズ
     * @param minCircleRadius drawing円の終わりのサイズ
     * @param maxCircleRadius drawing円の最大のサイズ
     * @param circleSetUp 上げる時のステップ
     * @param circleSetDown 下げる時のステップ
     * @param alphaDown アルファを下げる時のステップ
     * @return 挿入する位置のがめんばん
     */
    private int createScaleUpCircleAnimation(SparseArray<Frame> frame, int frameNumber,
            Point centerPoint, int baseColor, float startCircleRadius,
            float minCircleRadius, float maxCircleRadius, float circleSetUp,
            float circleSetDown, int alphaDown) {
        // Starts at startCircleRadius; min and max bound only the shrinking and growing phases.
        float circleRadius = startCircleRadius;

        boolean circleRadiusFlg = true;
        boolean circleRadiusDownFlg = true;

        float fixedCircleFillWidth = 0f;
        // Alpha is taken from the top byte of the ARGB color and is lowered during the fade; the
        // RGB bytes are reused unchanged.
        int alpha = (baseColor >> 24) & 0xff;
        // Growing phase: radius rises by circleSetUp each frame until it passes maxCircleRadius.
        // Fading phase: radius falls by circleSetDown while above minCircleRadius, and the loop
        // ends once alpha drops below 0. For the sun call with a 20 px hand circle, radii 0 to 44
        // give 89 growing frames; an opaque color (alpha 255) with alphaDown 10 then gives 26
        // fading frames.
        while (circleRadiusFlg) {
            Frame animFrame = new Frame();
            DrawableCircle dcFill;

            DrawableCircle dc = new DrawableCircle(centerPoint, circleRadius, fixedCircleFillWidth,
                    baseColor);

            // During the fade the fill circle's radius is maxCircleRadius minus the shrinking
            // radius; while growing it has zero size.
            if (!circleRadiusDownFlg) {
                dcFill = new DrawableCircle(centerPoint, maxCircleRadius - circleRadius,
                        maxCircleRadius, Color.argb(alpha,
                             (baseColor >> 16) & 0xff, (baseColor >> 8) & 0xff, baseColor & 0xff));
            } else {
                dcFill = new DrawableCircle(centerPoint, 0f, 0f, Color.argb(alpha, (baseColor >> 16) & 0xff,
                        (baseColor >> 8) & 0xff, baseColor & 0xff));
            }

            animFrame.addItem(dcFill);
            animFrame.addItem(dc);

            frame.put(frameNumber++, animFrame);

            if (circleRadiusDownFlg) {
                circleRadius += circleSetUp;
                if (circleRadius > maxCircleRadius) {
                    circleRadiusDownFlg = false;
                }
            } else {
                // Shrinking stops at minCircleRadius but the fade continues, so the loop length
                // depends only on alpha and alphaDown.
                if (circleRadius > minCircleRadius) {
                    circleRadius -= circleSetDown;
                }
                alpha -= alphaDown;
                if (alpha < 0) {
                    circleRadiusFlg = false;
                }
            }
        }
        return frameNumber;
    }

    /**
     * 手と母を表す回転するアニメーションの生成
     *
     * @param frame Animation.
     * @param frameNumber 挿入する位置のがめんばん
     * @param centerPoint 中心座標
     * @param baseColor 基準とする色
     * @param moveCircleRadius 動く円の原點からの半径
     * @param radius 円のサイズ
     * @param startAngle 初期角度
     * @param moveAngle 移動する角度
     * @param moveCircleForwardRate 進む時の角度ステップ
     * @param moveCircleBackwardRate 戻る時の角度ステップ
     * @return 挿入する位置のがめんばん
     */
    private int createMoveCircleAsArcAnimation(SparseArray<Frame> frame, int frameNumber,
            Point centerPoint, float radius, int baseColor,
            float moveCircleRadius, float startAngle, float moveAngle,
            float moveCircleForwardRate, float moveCircleBackwardRate) {
        boolean animFlg = true;
        boolean switchFlg = true;
        // The angle runs forward by moveCircleForwardRate until it reaches startAngle + moveAngle,
        // then back by moveCircleBackwardRate until it is at or below startAngle. The return
        // position itself is not drawn again.
        float moveAngleUnit = startAngle;
        while (animFlg) {
            Frame animFrame = new Frame();
            Point point = calcAngleToPoint(centerPoint, moveCircleRadius, moveAngleUnit);

            DrawableCircle dc = new DrawableCircle(point, radius, 0f, baseColor);
            animFrame.addItem(dc);

            frame.put(frameNumber++, animFrame);
            if (switchFlg) {
                moveAngleUnit += moveCircleForwardRate;
            } else {
                moveAngleUnit -= moveCircleBackwardRate;
            }

            // Checked after stepping, so the frame at the far end is drawn on the next pass before
            // the direction changes.
            if (moveAngleUnit >= startAngle + moveAngle) {
                switchFlg = false;
            }

            if (!switchFlg && moveAngleUnit <= startAngle) {
                animFlg = false;
            }
        }
        return frameNumber;
    }

    /**
     * 円を動くアニメーションの生成
     *
     * @param frame Animation
     * @param frameNumber フレームの位置
     * @param startPoint スタート点
     * @param endPoint エント点
     * @param radius 円のサイズ
     * @param circleColor 色
     * @param moveStep 動くステップ
     * @return 挿入する位置のがめんばん
     */
    private int createCircleMoveAnimation(SparseArray<Frame> frame, int frameNumber,
            Point startPoint, Point endPoint, float radius, int circleColor, int moveStep) {

        boolean animFlg = true;
        boolean animUpFlg = true;

        Point point = new Point(startPoint);

        // animUpFlg true moves y downward on screen; here the circle moves upward whenever the end
        // point lies above the start.
        if (startPoint.y > endPoint.y) {
            animUpFlg = false;
        }
        while (animFlg) {
            Frame animFrame = new Frame();

            // Each frame gets its own copy of point, because point is changed after every frame.
            DrawableCircle dc = new DrawableCircle(new Point(point), radius, 0f, circleColor);
            animFrame.addItem(dc);

            frame.put(frameNumber++, animFrame);

            if (animUpFlg) {
                point.y += moveStep;
            } else {
                point.y -= moveStep;
            }

            // The loop stops only after stepping past the end, so every drawn y is at or below...
            // [removed]
            if (point.y < endPoint.y) {
                animFlg = false;
            }
        }
        return frameNumber;
    }

    /**
     * 内部円を書き始めるアニメーションの生成
     * @param frame Animation
     * @param frameNumber フレームのがめんばん
     * @param rect 絵の空間
     * @param startAngle　圆弧的初期角度
     * @param sweepAngle　圆弧的终止角度
     * @param stepUp　圆弧的移动增量
     * @param centerPoint　回転中心
     * @param fixedCircleRadius　圆定位半径
     * @param moveCircleRadius　圆移动半径
     * @param strokeWidth　弧线的宽度
     * @param arcColor　弧线的颜色
     * @return 挿入する位置のがめんばん
     */
    private int createWriteArcAnimation(SparseArray<Frame> frame, int frameNumber, RectF rect,
            float startAngle, float sweepAngle, float stepUp,
            Point centerPoint, float fixedCircleRadius, float moveCircleRadius,
            float strokeWidth, int arcColor) {
        boolean animFlg = true;
        // The first frame already shows stepUp degrees of arc, never an empty arc.
        float sweepAngleUnit = stepUp;
        while (animFlg) {
            Frame animFrame = new Frame();
            DrawableArc draw = new DrawableArc(new RectF(rect), startAngle, sweepAngleUnit, false,
                    strokeWidth, arcColor);
            // A circle is placed at the growing tip; angles above 360 are handled by
            // calcAngleToPoint, so 270 + 357.5 lands just left of the top.
            Point point = calcAngleToPoint(centerPoint, fixedCircleRadius,
                    startAngle + sweepAngleUnit);
            DrawableCircle moveCircle = new DrawableCircle(point, moveCircleRadius,
                    0f, arcColor);

            animFrame.addItem(draw);
            animFrame.addItem(moveCircle);

            frame.put(frameNumber++, animFrame);

            sweepAngleUnit += stepUp;
            // sweepAngle acts as an exclusive upper limit on the sweep, not the angle at which the
            // arc ends.
            if (sweepAngleUnit >= sweepAngle) {
                animFlg = false;
            }
        }
        return frameNumber;
    }

    /**
     * 2つの円を指定した角度まで移動するアニメーションの生成
     * @param frame Animation
     * @param frameNumber フレームの位置
     * @param centerPoint アニメーション中心
     * @param fixedCircleRadius 移動円の動かす中心からの半径
     * @param fixedCircleFillWidth 固定円の線の幅
     * @param fixedCircleColor 固定円の色
     * @param startAngle 移動円の初期角度
     * @param moveCircle1stAngle 移動円1の最終角度
     * @param moveCircle2ndAngle 移動円2の最終角度
     * @param moveCircleRadius 移動円のサイズ
     * @param moveStep　ステップ
     * @param moveCircle2ndStartAngle 移動円1が移動開始してから移動円2が移動開始する時の角度
     * @param moveCircleColor argb
     * @return 挿入する位置のがめんばん
     */
    private int createMoveCircleAsArcToPointAnimation(SparseArray<Frame> frame, int frameNumber,
            Point centerPoint, float fixedCircleRadius, float fixedCircleFillWidth,
            int fixedCircleColor, float startAngle, float moveCircle1stAngle,
            float moveCircle2ndAngle, float moveCircleRadius, float moveStep,
            float moveCircle2ndStartAngle, int moveCircleColor) {
        // Boolean flag to check whether to create loop or not.
        boolean createLoop = true;

        // アニメーションの進捗状況
        float counterTemp = moveStep;
        // counterTemp is the first circle's travel past startAngle; angleTemp is the second
        // circle's.
        float angleTemp = moveStep;

        // 移動円1の移動
        float moveCircle1stAngleCalc = 0;
        // 移動円2の移動
        float moveCircle2ndAngleCalc = 0;
        // 移動円1のが移動終わったかどうか
        boolean checkMoveCircle1stEnd = false;
        // 移動円2のが移動終わったかどうか
        boolean checkMoveCircle2ndEnd = false;

        while (createLoop) {
            Frame animFrame = new Frame();
            // Create Circle
            DrawableCircle dc = new DrawableCircle(centerPoint, fixedCircleRadius,
                    fixedCircleFillWidth, fixedCircleColor);
            animFrame.addItem(dc);

            // Once clamped, the first circle stays at its target while counterTemp keeps growing.
            if (!checkMoveCircle1stEnd) {
                moveCircle1stAngleCalc = startAngle + counterTemp;
            }

            // A target at or below startAngle + moveStep is reached on the first frame; for
            // example, a target of 300 with step 2 is reached after 15 frames (272, 274 … 300).
            if (moveCircle1stAngleCalc >= moveCircle1stAngle) {
                moveCircle1stAngleCalc = moveCircle1stAngle;
                checkMoveCircle1stEnd = true;
            }

            Point point1st = calcAngleToPoint(centerPoint, fixedCircleRadius,
                    moveCircle1stAngleCalc);
            DrawableCircle moveCircle1st = new DrawableCircle(point1st, moveCircleRadius,
                    0f, moveCircleColor);
            animFrame.addItem(moveCircle1st);

            Point point2nd;
            // The second circle also starts if the first has already finished, so a short first
            // trip cannot hold it at the top forever.
            if (counterTemp >= moveCircle2ndStartAngle || checkMoveCircle1stEnd) {
                if (!checkMoveCircle2ndEnd) {
                    moveCircle2ndAngleCalc = startAngle + angleTemp;
                }

                if (moveCircle2ndAngleCalc >= moveCircle2ndAngle) {
                    moveCircle2ndAngleCalc = moveCircle2ndAngle;
                    checkMoveCircle2ndEnd = true;
                }

                point2nd = calcAngleToPoint(centerPoint, fixedCircleRadius,
                        moveCircle2ndAngleCalc);
                // Lag between the two circles. While it is under 45° (three times the start gap)
                // the second circle moves at half speed: at counter 16 the lag is 14, so it
                // advances 1° per frame. After that it moves at full speed, keeping the lag near
                // 45°.
                float differenceCounter = counterTemp - angleTemp;
                float differenceMoveCircle2ndStartAngle = moveCircle2ndStartAngle * 3f;
                float rate;
                if (differenceCounter < differenceMoveCircle2ndStartAngle) {
                    rate = moveStep / 2f;
                } else {
                    rate = moveStep;
                }
                angleTemp += rate;
            } else {
                // Before it starts, the second circle waits at startAngle, the top of the ring.
                point2nd = calcAngleToPoint(centerPoint, fixedCircleRadius, startAngle);
            }
            DrawableCircle moveCircle2nd = new DrawableCircle(point2nd, moveCircleRadius,
                    0f, moveCircleColor);
            animFrame.addItem(moveCircle2nd);

            frame.put(frameNumber++, animFrame);

            // The frame in which both circles first sit on their targets is the last one.
            if (checkMoveCircle1stEnd && checkMoveCircle2ndEnd) {
                createLoop = false;
            }

            // 移動円1の角度を進める
            counterTemp += moveStep;
        }
        return frameNumber;
    }


    /**
     * 角度を中心点により中心とした位置を求める
     * @param center 中心点
     * @param radius 中心から半径
     * @param angle 角度
     * @return 計算した位置を返す、
     */
    @NonNull
    private Point calcAngleToPoint(Point center, float radius, double angle) {
        Point point = new Point(0, 0);

        // Both branches equal 360 − angle, so the mapping is continuous across 360: 270 gives 90°
        // (top), 360 gives 0° (right) and 450 gives −90° (bottom).
        double valueRadians = Math.toRadians(
                angle > DEGREE_360 ? (angle - DEGREE_360) * -1.0f : DEGREE_360 - angle);
        // y subtracts the sine because screen y grows downward; coordinates are truncated to ints,
        // so for centre (200, 200) and radius 182, angle 270 gives (200, 18).
        point.x = (int) (center.x + (radius * Math.cos(valueRadians)));
        point.y = (int) (center.y - (radius * Math.sin(valueRadians)));
        return point;
    }
}
