/*
 * Pairs an Android Path with a name, color and visibility flag and compares instances by all four
 * fields; the path comparison relies on Path's own equals.
 */
package com.garsator.telegramcharts.ui.custom_view.chart;

import android.graphics.Path;

import java.util.Objects;

public final class ChartPath {
    public String name;
    public Path path;
    public int color;
    /**
     * Unlike the other chart types, this defaults to false.
     */
    public boolean visible ;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChartPath path1 = (ChartPath) o;
        return color == path1.color && visible == path1.visible && Objects.equals(name, path1.name)
               && Objects.equals(path, path1.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, color, path, visible);
    }
}
