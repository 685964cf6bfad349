/*
 * Rotates a PercentChartsView's chart, on each ValueAnimator frame, by the animated angle in
 * degrees about the view's center. Every animated path is rebuilt from its untransformed original
 * with the rotation applied, point positions go through transformSeries, and a redraw is
 * requested. toggleChart attaches it to a 360-to-0 spin.
 */
package com.garsator.telegramcharts.ui.custom_view;

import android.animation.ValueAnimator;
import android.graphics.Path;

public final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final PercentChartsView view;

    public RotationUpdateListener(PercentChartsView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float angle = (float) animation.getAnimatedValue();
        this.view.transformMatrix.reset();
        this.view.transformMatrix.setRotate(angle, this.view.width / 2f, this.view.height / 2f);

        for (int i = 0; i < this.view.animatedPaths.size(); i++) {
            Path pathCopy = new Path();
            pathCopy.addPath(this.view.originalPaths.get(i).path);
            pathCopy.transform(this.view.transformMatrix);
            this.view.transformSeries(this.view.transformMatrix);
            this.view.animatedPaths.get(i).path = pathCopy;
        }
        this.view.postInvalidate();
    }
}
