package com.garsator.telegramcharts.ui.custom_view;

import android.animation.Animator;

import com.garsator.telegramcharts.ui.custom_view.chart.ChartState;

/**
 * Mode 0 applies enabled at the start and mode 1 at the end. index must be valid in
 * originalSeries, series and visiblePaths, which setData fills in the same order.
 * Built for a DoubleYChartsView, it does the same to originalStates, states and visiblePaths:
 * mode 0 applies the visibility at the start, so a series shows before fading in. Mode 1 applies
 * it at the end, so it stays drawn while fading out.
 */
public final class SeriesVisibilityListener implements Animator.AnimatorListener {
    final ChartsView chart;
    final int mode;
    final int index;
    final boolean enabled;
    final boolean visible;
    final DoubleYChartsView view;

    public SeriesVisibilityListener(ChartsView chart, int mode, int index, boolean enabled) {
        this.chart = chart;
        this.mode = mode;
        this.index = index;
        this.enabled = enabled;
        this.visible = enabled;
        this.view = null;
    }

    public SeriesVisibilityListener(DoubleYChartsView view, int mode, int index, boolean visible) {
        this.view = view;
        this.mode = mode;
        this.index = index;
        this.visible = visible;
        this.enabled = visible;
        this.chart = null;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (view != null) {
            if (mode == 0) {
                view.originalStates.get(index).enabled = visible;
                view.states.get(index).enabled = visible;
                view.visiblePaths.get(index).visible = visible;
            }
            return;
        }
        if (mode == 0) {
            chart.originalSeries.get(index).enabled = enabled;
            chart.series.get(index).enabled = enabled;
            chart.visiblePaths.get(index).visible = enabled;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (view != null) {
            if (mode == 1) {
                view.originalStates.get(index).enabled = visible;
                view.states.get(index).enabled = visible;
                view.visiblePaths.get(index).visible = visible;
            }
            // Labels, subtitle and allHidden are recomputed from the new enabled flags after either
            // mode.
            view.updateLeftLabels();
            view.updateRightLabels();
            view.updateSubtitle();
            view.selectedIndex = -1;
            boolean allHidden = true;
            for (ChartState state : view.states) {
                if (state.enabled) {
                    allHidden = false;
                    break;
                }
            }
            view.allHidden = allHidden;
            view.postInvalidate();
            return;
        }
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
