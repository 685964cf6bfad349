/*
 * Mirrors Chart but holds ChartPoint samples: a named, colored, typed series whose equality and
 * hash cover all five fields, including the ordered point list.
 */
package com.garsator.telegramcharts.ui.custom_view.chart;

import java.util.List;
import java.util.Objects;

public final class ChartSeries {
    public String name;
    public List<ChartPoint> points;
    public int color;
    public String type;
    public boolean visible = true;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChartSeries series = (ChartSeries) o;
        return color == series.color && visible == series.visible && Objects.equals(name, series.name)
               && Objects.equals(points, series.points) && Objects.equals(type, series.type);
    }

    @Override
    public int hashCode() {
        // All fields are public and mutable, so changing one alters this hash; don't mutate a
        // series while it is a hash key.
        return Objects.hash(name, points, color, type, visible);
    }

}
