/*
 * Holds one plottable line as plain public fields and gives it value semantics: two instances are
 * equal, and hash alike, when every field matches, so the point lists compare element by element
 * in order.
 */
package com.garsator.telegramcharts.ui.custom_view.chart;

import java.util.List;
import java.util.Objects;

public final class Chart {
    public String name;
    public List<ChartPoint2> points;
    public int color;
    public String type;
    /**
     * Starts true, so a new instance is shown unless set otherwise.
     */
    public boolean visible = true;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Chart chart = (Chart) o;
        return color == chart.color && visible == chart.visible && Objects.equals(name, chart.name)
               && Objects.equals(points, chart.points) && Objects.equals(type, chart.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, points, color, type, visible);
    }

    @Override
    public String toString() {
        return "Chart{" + "name='" + name + '\'' + ", points=" + points + ", Color=" + color + ", type='" + type
               + '\'' + ", visible=" + visible + '}';
    }
}
