/*
 * Describes one legend entry, its name, color, text size and visibility, with equality over all
 * four fields.
 */
package com.garsator.telegramcharts.ui.custom_view.legend;

import java.util.Objects;

public final class ChartLegend {
    /**
     * No initializer, so a new legend starts hidden, with a null name and zero color and text
     * size.
     */
    public boolean visible;
    public String name;
    public int color;
    public int textSize;

    public ChartLegend() {}

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChartLegend that = (ChartLegend) o;
        return visible == that.visible && color == that.color && textSize == that.textSize && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, visible, color, textSize);
    }
}
