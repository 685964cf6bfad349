/*
 * Drives one frame of a series fade in ChartsView. It sets the chart's alpha from the animation
 * fraction, rising for mode 0 and falling otherwise. It then rebuilds the window-to-plot matrix
 * with the animated value as the top of the source rectangle, reapplies that matrix to every plot
 * path and the series positions, refreshes the value labels and asks for a redraw.
 */
package com.garsator.telegramcharts.ui.custom_view;

import android.animation.ValueAnimator;
import android.graphics.Path;

public final class AlphaTransformListener implements ValueAnimator.AnimatorUpdateListener {
    final ChartsView chart;
    final int mode;

    public AlphaTransformListener(ChartsView chart, int mode) {
        this.chart = chart;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // At fraction 0.25, mode 0 gives 63 (63.75 truncated) and mode 1 gives 191 (255 - 63.75
        // truncated).
        chart.alpha = mode == 0 ? (int) (255.0f * animation.getAnimatedFraction()) : (int) (255.0f - (255.0f * animation.getAnimatedFraction()));
        chart.matrix.reset();
        float top = (float) animation.getAnimatedValue();
        chart.matrix.setPolyToPoly(new float[]{
                        chart.selectionStart, top,
                        chart.selectionStart, chart.plotBottom,
                        chart.selectionEnd, top,
                        chart.selectionEnd, chart.plotBottom},
                0,
                new float[]{
                        chart.plotLeft, chart.plotTop,
                        chart.plotLeft, chart.plotBottom,
                        chart.plotRight, chart.plotTop,
                        chart.plotRight, chart.plotBottom},
                0, 3);
        for (int i = 0; i < chart.visiblePaths.size(); i++) {
            Path modifiedPath = new Path();
            // Each frame starts from the stored untransformed path, so frames do not build on each
            // other.
            modifiedPath.addPath(chart.originalPaths.get(i).path);
            modifiedPath.transform(chart.matrix);
            chart.transformSeries(chart.matrix);
            chart.visiblePaths.get(i).path = modifiedPath;
        }
        chart.updateValueLabels();
        chart.postInvalidate();
    }
}
