/*
 * Runs each frame of the toggle animation started by BarChartsView.onItemToggled, fading the
 * toggled series and re-zooming the plot to the animated source top. It rebuilds the matrix from
 * the same three point pairs as animateZoom and writes the view's shared fields directly.
 */
package com.garsator.telegramcharts.ui.custom_view;

import android.animation.ValueAnimator;
import android.graphics.Path;

public final class FadeZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final BarChartsView chartView;
  final int mode;

  public FadeZoomUpdateListener(BarChartsView chartView, int mode) {
    this.chartView = chartView;
    this.mode = mode;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator valueAnimator) {
    int alpha;
    // Mode 0 ramps highlightAlphaDraw from 0 to 255; any other mode ramps it from 255 to 0.
    if (mode == 0) {
      alpha = (int) (valueAnimator.getAnimatedFraction() * 255);
      chartView.highlightAlphaDraw = alpha;
    } else {
      alpha = (int) (255 - (valueAnimator.getAnimatedFraction() * 255));
      chartView.highlightAlphaDraw = alpha;
    }

    // Map the animated top of the slider window onto the detailed chart
    chartView.matrix.reset();
    // Moves from the old scrollOffsetY to the new one, so the vertical scale changes smoothly.
    float top = (float) valueAnimator.getAnimatedValue();

    float[] src = {
            chartView.sliderStartX, top,
            chartView.sliderStartX, chartView.plotBottom,
            chartView.sliderEndX, top,
            chartView.sliderEndX, chartView.plotBottom};

    float[] dst = {
            chartView.plotLeft, chartView.plotTop,
            chartView.plotLeft, chartView.plotBottom,
            chartView.plotRight, chartView.plotTop,
            chartView.plotRight, chartView.plotBottom};

    chartView.matrix.setPolyToPoly(src, 0, dst, 0, 3);

    for (int i = 0; i < chartView.detailSeries.size(); i++) {
      Path zoomPath = new Path();
      zoomPath.addPath(chartView.originalSeries.get(i).path);
      zoomPath.transform(chartView.matrix);
      chartView.rebuildColumns(chartView.matrix);

      chartView.detailSeries.get(i).path = zoomPath;
    }
    // Labels are refilled here; the date range waits for SeriesToggleListener at the end.
    chartView.updateTicks();


    chartView.postInvalidate();
  }
}
