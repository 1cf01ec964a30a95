/*
 * Appends a semicircle from start to end onto a caller's Android Path as two cubic Bezier quarter
 * arcs. The centre is the chord midpoint and the radius is half the chord. The arc bulges out
 * perpendicular to the chord, and clockwise together with the travel direction chooses the side.
 * The path's current point must already sit at start, because cubicTo continues from the last
 * point.
 */
package com.bradavio.fastpat.swipecaptchalib;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 自定义的验证码路径类
 */
public class CaptchaArcPath {

    /**
     * 用贝塞尔曲线画圆
     * @param start 半圆起点位置
     * @param end 半圆终点位置
     * @param path 自定义的路径
     * @param clockwise 是否顺时针画圆弧，false为逆时针
     */
    public static void addSemicircle(PointF start, PointF end, Path path, boolean clockwise) {
        // Midpoint of the chord: start (0,0) and end (0,20) give (0,10).
        float centerX = start.x + (end.x - start.x) / 2;
        float centerY = start.y + (end.y - start.y) / 2;

        // The radius is half the chord, 10 in that example, so centerAdjust comes to about 5.52.
        float distanceToCenter = (float) Math.sqrt(Math.pow(centerX - start.x, 2) + Math.pow(centerY - start.y, 2));
        // 0.55191505 approximates a quarter circle with one cubic Bezier segment
        float centerAdjust = distanceToCenter * 0.55191505F;

        // Exact float compare: any chord that is not perfectly vertical, even a diagonal one,
        // takes the horizontal branch and bulges along y only.
        boolean verticalRounded = start.x == end.x;
        if (verticalRounded) {
            // In the example multiplier is 1; if start equals end it is -1 with radius 0, so both
            // curves collapse onto the point.
            boolean above = end.y - start.y > 0;
            float multiplier = above ? 1 : -1;
            if (clockwise) {
                // Goes from (0,0) through (10,10) to (0,20), bulging toward +x, which is clockwise
                // on Android's y-down canvas.
                path.cubicTo(
                        start.x + multiplier * centerAdjust, start.y,
                        centerX + multiplier * distanceToCenter, centerY - multiplier * centerAdjust,
                        centerX + multiplier * distanceToCenter, centerY
                );
                path.cubicTo(
                        centerX + multiplier * distanceToCenter, centerY + multiplier * centerAdjust,
                        end.x + multiplier * centerAdjust, end.y,
                        end.x, end.y
                );
            } else {
                path.cubicTo(
                        start.x - multiplier * centerAdjust, start.y,
                        centerX - multiplier * distanceToCenter, centerY - multiplier * centerAdjust,
                        centerX - multiplier * distanceToCenter, centerY
                );
                path.cubicTo(
                        centerX - multiplier * distanceToCenter, centerY + multiplier * centerAdjust,
                        end.x - multiplier * centerAdjust, end.y,
                        end.x, end.y
                );
            }
        } else {
            // Reversed travel sets multiplier to -1 so the bulge side follows the direction.
            boolean right = end.x - start.x > 0;
            float multiplier = right ? 1 : -1;
            if (clockwise) {
                // For (0,0) to (20,0) this passes through (10,-10), above the chord.
                path.cubicTo(
                        start.x, start.y - multiplier * centerAdjust,
                        centerX - multiplier * centerAdjust, centerY - multiplier * distanceToCenter,
                        centerX, centerY - multiplier * distanceToCenter
                );
                path.cubicTo(
                        centerX + multiplier * centerAdjust, centerY - multiplier * distanceToCenter,
                        end.x, end.y - multiplier * centerAdjust,
                        end.x, end.y
                );
            } else {
                path.cubicTo(
                        start.x, start.y + multiplier * centerAdjust,
                        centerX - multiplier * centerAdjust, centerY + multiplier * distanceToCenter,
                        centerX, centerY + multiplier * distanceToCenter
                );
                path.cubicTo(
                        centerX + multiplier * centerAdjust, centerY + multiplier * distanceToCenter,
                        end.x, end.y + multiplier * centerAdjust,
                        end.x, end.y
                );
            }
        }

    }
}
