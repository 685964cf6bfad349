package com.garsator.telegramcharts;

import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyMatrix;

/**
 * Test helper. Robolectric's legacy Matrix has no setPolyToPoly, so the chart views' mapping of
 * the preview window onto the plot would stay the identity under test. This adds the affine case
 * (three point pairs) that the views use and keeps the rest of the legacy Matrix.
 */
@Implements(Matrix.class)
public class AffineMatrixShadow extends ShadowLegacyMatrix {

    @Implementation
    protected boolean setPolyToPoly(float[] src, int srcIndex, float[] dst, int dstIndex, int pointCount) {
        float[] x = {src[srcIndex], src[srcIndex + 2], src[srcIndex + 4]};
        float[] y = {src[srcIndex + 1], src[srcIndex + 3], src[srcIndex + 5]};
        float[] u = {dst[dstIndex], dst[dstIndex + 2], dst[dstIndex + 4]};
        float[] v = {dst[dstIndex + 1], dst[dstIndex + 3], dst[dstIndex + 5]};
        double[] row1 = solve(x, y, u);
        double[] row2 = solve(x, y, v);
        setValues(new float[]{(float) row1[0], (float) row1[1], (float) row1[2],
                (float) row2[0], (float) row2[1], (float) row2[2], 0, 0, 1});
        return true;
    }

    /** Cramer's rule for a * x + b * y + c = t at the three points. */
    private static double[] solve(float[] x, float[] y, float[] t) {
        double det = x[0] * (y[1] - y[2]) - y[0] * (x[1] - x[2]) + (x[1] * y[2] - x[2] * y[1]);
        double a = t[0] * (y[1] - y[2]) - y[0] * (t[1] - t[2]) + (t[1] * y[2] - t[2] * y[1]);
        double b = x[0] * (t[1] - t[2]) - t[0] * (x[1] - x[2]) + (x[1] * t[2] - x[2] * t[1]);
        double c = x[0] * ((double) y[1] * t[2] - (double) y[2] * t[1])
                - y[0] * ((double) x[1] * t[2] - (double) x[2] * t[1])
                + t[0] * ((double) x[1] * y[2] - (double) x[2] * y[1]);
        return new double[]{a / det, b / det, c / det};
    }
}
