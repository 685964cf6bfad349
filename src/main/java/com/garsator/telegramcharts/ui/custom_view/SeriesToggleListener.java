/*
 * Completes a toggle at the end whatever the mode: value labels and the date range are refreshed,
 * selectedIndex is cleared so onDraw goes back to highlightAlpha, and allHidden is recomputed from
 * visibleLayers for the no-data text.
 */
package com.garsator.telegramcharts.ui.custom_view;

import android.animation.Animator;

import com.garsator.telegramcharts.ui.custom_view.chart.ChartState;

/**
 * Shows or hides the series at index when a toggle animation starts (mode 0) or ends (mode 1). The
 * index must exist in originalLayers, visibleLayers and detailSeries; preview bars are not touched.
 */
public final class SeriesToggleListener implements Animator.AnimatorListener {
  final BarChartsView chartView;
  final int mode;
  final int index;
  final boolean enabled;

  public SeriesToggleListener(BarChartsView v, int mode, int index, boolean enabled) {
    chartView = v;
    this.mode = mode;
    this.index = index;
    this.enabled = enabled;
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    if (mode == 1) {
      // Hiding waits until the fade-out ends so the series stays drawn while its alpha drops.
      chartView.originalLayers.get(index).enabled = enabled;
      chartView.visibleLayers.get(index).enabled = enabled;
      chartView.detailSeries.get(index).visible = enabled;
    }

    chartView.updateTicks();
    chartView.updateDateRange();

    chartView.selectedIndex = -1;

    // Any enabled layer means data is shown; only when every layer is off does onDraw show the
    // no-data text and hide labels and grid.
    boolean allHidden = true;
    for (ChartState vl : chartView.visibleLayers) {
      if (vl.enabled) {
        allHidden = false;
        break;
      }
    }
     chartView.allHidden = allHidden;

    chartView.postInvalidate();
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }

  @Override
  public final void onAnimationStart(Animator animator) {
    if (mode == 0) {
      chartView.originalLayers.get(index).enabled = enabled;
      chartView.visibleLayers.get(index).enabled = enabled;
      chartView.detailSeries.get(index).visible = enabled;
    }
  }
}
