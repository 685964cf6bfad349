/*
 * Animator callbacks for the spin that toggleChart runs on a PercentChartsView. When the spin
 * starts, they set noDataShown if no displayed series is enabled and request a redraw. When it
 * ends, they restore full pie-slice alpha and call applyTransform, which maps the paths back into
 * the selected window.
 */
package com.garsator.telegramcharts.ui.custom_view;

import android.animation.Animator;

import com.garsator.telegramcharts.ui.custom_view.chart.ChartStateHolder;

public final class FadeAnimatorListener implements Animator.AnimatorListener {

    final PercentChartsView view;

    public FadeAnimatorListener(PercentChartsView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        boolean isAllDisabled = true;
        for (ChartStateHolder series : this.view.displaySeries) {
            if (series.enabled) {
                isAllDisabled = false;
                break;
            }
        }
        this.view.noDataShown = isAllDisabled;
        this.view.postInvalidate();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.view.pieSlicePaint.setAlpha(255);
        this.view.applyTransform();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
