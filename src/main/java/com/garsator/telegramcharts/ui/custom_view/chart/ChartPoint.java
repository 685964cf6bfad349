package com.garsator.telegramcharts.ui.custom_view.chart;

import java.util.Objects;

public final class ChartPoint {
    public long time;
    public float x;
    public float y;
    public long endTime;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChartPoint point = (ChartPoint) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, which keeps
        // equals consistent with the boxed Float hashing below.
        return time == point.time && Float.compare(point.x, x) == 0 && Float.compare(point.y, y) == 0 && endTime == point.endTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, x, y, endTime);
    }
}
