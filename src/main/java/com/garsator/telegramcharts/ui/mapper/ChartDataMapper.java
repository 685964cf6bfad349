/*
 * Turns raw chart data into one Chart per value column. Column 0 holds the x values and every
 * later column holds one series. The first cell of each column is skipped, and the remaining cells
 * are parsed as longs and paired by row. The series in column i takes its name, colour and type
 * from slot i - 1, and all three lookups fall back to fixed defaults past the seventh slot.
 */
package com.garsator.telegramcharts.ui.mapper;

import android.graphics.Color;

import com.garsator.telegramcharts.data.model.ChartColors;
import com.garsator.telegramcharts.data.model.ChartData;
import com.garsator.telegramcharts.data.model.ChartNames;
import com.garsator.telegramcharts.data.model.ChartTypes;
import com.garsator.telegramcharts.ui.custom_view.chart.Chart;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint2;

import java.util.ArrayList;
import java.util.List;

public final class ChartDataMapper {

    /**
     * Indexes past 6 give black without parsing; otherwise the stored string goes to
     * Color.parseColor, which throws IllegalArgumentException if it is not a recognised colour.
     */
    private static int getColorAt(ChartColors colors, int i) {
        String v;
        switch (i) {
            case 0: v = colors.y0Color; break;
            case 1: v = colors.y1Color; break;
            case 2: v = colors.y2Color; break;
            case 3: v = colors.y3Color; break;
            case 4: v = colors.y4Color; break;
            case 5: v = colors.y5Color; break;
            case 6: v = colors.y6Color; break;
            default: return Color.BLACK;
        }
        return Color.parseColor(v);
    }

    private static String getTypeAt(ChartTypes types, int i) {
        String v;
        switch (i) {
            case 0: v = types.y0Type; break;
            case 1: v = types.y1Type; break;
            case 2: v = types.y2Type; break;
            case 3: v = types.y3Type; break;
            case 4: v = types.y4Type; break;
            case 5: v = types.y5Type; break;
            case 6: v = types.y6Type; break;
            default: v = "line"; break;
        }
        return v;
    }

    private static String getNameAt(ChartNames names, int i) {
        String n;
        switch (i) {
            case 0: n = names.y0Name; break;
            case 1: n = names.y1Name; break;
            case 2: n = names.y2Name; break;
            case 3: n = names.y3Name; break;
            case 4: n = names.y4Name; break;
            case 5: n = names.y5Name; break;
            case 6: n = names.y6Name; break;
            default: n = "standard"; break;
        }
        return n;
    }

    public static List<Chart> toChartSeries(ChartData data) {
        List<Chart> list = new ArrayList<>();
        // With fewer than two columns the loop never runs and the list is empty.
        for (int i = 1; i < data.columns.size(); i++) {
            List<String> col1 = data.columns.get(0);
            List<String> col2 = data.columns.get(i);
            List<ChartPoint2> seriesPoints = new ArrayList<>();
            // Rows follow the x column's length, so each value column needs at least as many
            // cells; a non-numeric cell makes Long.parseLong throw NumberFormatException.
            for (int j = 1; j < col1.size(); j++) {
                ChartPoint2 point = new ChartPoint2();
                point.time = Long.parseLong(col1.get(j));
                // Example: columns [x, 100, 200] and [a, 5, 7] give points (100, 5) and (200, 7).
                point.value = Long.parseLong(col2.get(j));
                seriesPoints.add(point);
            }
            Chart chart = new Chart();
            chart.points = seriesPoints;
            chart.name = getNameAt(data.names, i - 1);
            chart.color = getColorAt(data.colors, i - 1);
            chart.type = getTypeAt(data.types, i - 1);
            list.add(chart);
        }
        return list;
    }
}
