package com.garsator.telegramcharts.ui.custom_view;

import android.animation.Animator;

/**
 * Mode 0 applies enabled at the start and mode 1 at the end. index must be valid in
 * originalSeries, series and visiblePaths, which setData fills in the same order.
 */
public final class SeriesVisibilityListener implements Animator.AnimatorListener {
    final ChartsView chart;
    final int mode;
    final int index;
    final boolean enabled;

    public SeriesVisibilityListener(ChartsView chart, int mode, int index, boolean enabled) {
        this.chart = chart;
        this.mode = mode;
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (mode == 0) {
            chart.originalSeries.get(index).enabled = enabled;
            chart.series.get(index).enabled = enabled;
            chart.visiblePaths.get(index).visible = enabled;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (mode == 1) {
            chart.originalSeries.get(index).enabled = enabled;
            chart.series.get(index).enabled = enabled;
            chart.visiblePaths.get(index).visible = enabled;
        }
        chart.updateValueLabels();
        chart.updateSubtitle();
        chart.selectedIndex = -1;
        chart.allHidden = chart.series.stream().noneMatch(it -> it.enabled);
        chart.postInvalidate();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
