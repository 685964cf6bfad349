package com.garsator.telegramcharts.ui.custom_view.chart;

import java.util.Objects;

/**
 * One data point as it comes from the data file: the time (epoch milliseconds) and the whole
 * value of a series at that time.
 */
public final class ChartPoint2 {
    public long time;
    public long value;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChartPoint2 point = (ChartPoint2) o;
        return time == point.time && value == point.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, value);
    }
}
