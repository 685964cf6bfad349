/*
 * Stores one sample, its time and value plus two float fields, with field-by-field equality.
 */
package com.garsator.telegramcharts.ui.custom_view.chart;

import java.util.Objects;

public final class ChartPoint {
    public long time;
    public float top;
    public float percent;
    public long value;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChartPoint point = (ChartPoint) o;
        // Float.compare makes NaN equal to NaN and 0.0 differ from -0.0, which matches the boxed
        // Float hashes used in hashCode.
        return time == point.time && Float.compare(point.top, top) == 0 && Float.compare(point.percent, percent) == 0 && value == point.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, top, percent, value);
    }
}
