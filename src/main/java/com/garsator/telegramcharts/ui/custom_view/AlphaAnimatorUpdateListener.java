/*
 * Drives one frame of the fade that shows or hides a series on a DoubleYChartsView, while the
 * animated value moves the plot's source top. Each frame rebuilds the shared matrix, maps every
 * original path and the point states through it, refreshes both axes' labels and redraws.
 */
package com.garsator.telegramcharts.ui.custom_view;

import android.animation.ValueAnimator;
import android.graphics.Path;

public final class AlphaAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final int mode;
    final DoubleYChartsView view;

    public AlphaAnimatorUpdateListener(DoubleYChartsView view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Mode 0 fades in and any other mode fades out; at fraction 0.5 both give (int) 127.5 =
        // 127.
        if (mode == 0) {
            view.alpha = (int) (255f * animation.getAnimatedFraction());
        } else {
            view.alpha = (int) (255 - (255f * animation.getAnimatedFraction()));
        }

        view.matrix.reset();
        float y = (float) animation.getAnimatedValue();
        // Only the first three point pairs are read, which fixes an affine map: selectionStart
        // goes to plotLeft, selectionEnd to plotRight, the animated y to plotTop, and plotBottom
        // stays put.
        view.matrix.setPolyToPoly(
                new float[]{
                        view.selectionStart, y,
                        view.selectionStart, view.plotBottom,
                        view.selectionEnd, y,
                        view.selectionEnd, view.plotBottom},
                0,
                new float[]{
                        view.plotLeft, view.plotTop,
                        view.plotLeft, view.plotBottom,
                        view.plotRight, view.plotTop,
                        view.plotRight, view.plotBottom},
                0,
                3);


        for (int j = 0; j < view.visiblePaths.size(); j++) {
            final Path p = new Path();
            p.addPath(view.originalPaths.get(j).path);
            p.transform(view.matrix);
            view.transformSeries(view.matrix);
            view.visiblePaths.get(j).path = p;
        }

        view.updateLeftLabels();
        view.updateRightLabels();

        view.postInvalidate();
    }
}
