package com.garsator.telegramcharts.ui.custom_view;

import android.animation.Animator;

import com.garsator.telegramcharts.ui.custom_view.chart.ChartState;

/**
 * Mode 0 applies the visibility at the start, so a series shows before fading in. Mode 1 applies
 * it at the end, so it stays drawn while fading out.
 */
public final class SeriesVisibilityListener implements Animator.AnimatorListener {
    final int index, mode;
    final boolean visible;
    final DoubleYChartsView view;

    public SeriesVisibilityListener(DoubleYChartsView view, int mode, int index, boolean visible) {
        this.view = view;
        this.mode = mode;
        this.index = index;
        this.visible = visible;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (mode == 0) {
            view.originalStates.get(index).enabled = visible;
            view.states.get(index).enabled = visible;
            view.visiblePaths.get(index).visible = visible;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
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
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
