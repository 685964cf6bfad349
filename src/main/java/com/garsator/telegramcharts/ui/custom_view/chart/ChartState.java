/*
 * Keeps per-point float pairs for one series together with its color, name, type and enabled flag,
 * and compares instances by all five. The boxed fields start non-null: color -1, empty strings,
 * enabled true.
 */
package com.garsator.telegramcharts.ui.custom_view.chart;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class ChartState {
    /**
     * LinkedHashMap keeps insertion order for iteration, but Map.equals ignores order, so two
     * states with the same entries in a different order are equal.
     */
    public Map<ChartPoint2, Pair<Float, Float>> values  = new LinkedHashMap<>();
    public Integer                        color   = -1;
    public String                         name    = "";
    public String                         type    = "";
    public Boolean                        enabled = Boolean.TRUE;

    public ChartState() {}

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChartState chartState = (ChartState) o;
        return Objects.equals(values, chartState.values)
            && Objects.equals(color, chartState.color)
            && Objects.equals(name, chartState.name)
            && Objects.equals(type, chartState.type)
            && Objects.equals(enabled, chartState.enabled);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values, color, name, type, enabled);
    }
}
