/*
 * Robolectric tests that open chart screen 5 and drive its percent-stacked area chart and legend
 * through touches and clicks. Each test gets a fresh activity, chart view and legend from the
 * setup method. The tests check the shares, the tooltip, the switch to a pie and back, zooming by
 * dragging the preview strip, reloading data, the day/night switch and hiding series. The helpers
 * read point positions and percents by index from the view's displaySeries, so they rely on each
 * series' values map iterating points in a fixed order.
 */
package com.garsator.telegramcharts.ui.custom_view;

import static com.garsator.telegramcharts.ui.Screens.drag;
import static com.garsator.telegramcharts.ui.Screens.numbersAt;
import static com.garsator.telegramcharts.ui.Screens.settle;
import static com.garsator.telegramcharts.ui.Screens.texts;
import static com.garsator.telegramcharts.ui.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;

import com.garsator.telegramcharts.ui.Chart5Activity;
import com.garsator.telegramcharts.ui.Screens;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartStateHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garsator.com.charts.R;

@RunWith(RobolectricTestRunner.class)
public class PercentChartsViewTest {
    private Chart5Activity screen;
    private PercentChartsView view;
    private ChartCheckView legend;

    @Before
    public void openChart5() {
        screen = Screens.open(5);
        view = screen.findViewById(R.id.percentChartsView);
        legend = screen.findViewById(R.id.checkView);
    }

    @Test
    public void showsSixAreasWhoseSharesMakeAHundred() {
        assertEquals(6, view.displaySeries.size());
        assertEquals(6, legend.getChildCount());
        assertSharesMakeAHundred(6);
    }

    @Test
    public void draggingTheLeftEdgeZoomsIntoTheRestOfTheWindow() {
        // At 92.5% of the height the touch lands in the lower strip rather than the plot. The drag
        // starts just inside the first 5% of the width, where this test expects the window's left
        // edge. The spacing of points 10 and 11 is measured first so the zoom can be compared
        // afterwards.
        float stripY = view.height * 0.925f;
        float gap = xs(0).get(11) - xs(0).get(10);
        drag(view, view.width * 0.05f + 2, stripY, view.width / 2f, stripY);
        // After the drag, point 2 has moved left of the view and the point spacing must have grown
        // by more than half.
        assertTrue(xs(0).get(2) < 0);
        assertTrue(xs(0).get(11) - xs(0).get(10) > 1.5f * gap);
        // The axis labels read at 5% of the width must still be 0 to 80 in steps of 20, because
        // the scale is in percent.
        assertEquals(Arrays.asList(0L, 20L, 40L, 60L, 80L), numbersAt(view, view.width * 5 / 100));
    }

    @Test
    public void touchInThePlotShowsEveryShareAndValueUnderTheFinger() {
        tapPlot(xs(0).get(7));
        List<String> texts = texts(view);
        for (ChartStateHolder series : view.displaySeries) {
            ChartPoint point = new ArrayList<>(series.values.keySet()).get(7);
            // Each visible series must show one line with its percent to two decimals, two spaces
            // and its name, plus its raw value as a separate text.
            assertTrue(texts.contains(String.format(Locale.getDefault(), "%.2f", point.percent) + "%  " + series.name));
            assertTrue(texts.contains(String.valueOf(point.value)));
        }
    }

    @Test
    public void tooltipTapTurnsTheAreasIntoAPieAndATapAboveTurnsItBack() {
        tapPlot(xs(0).get(7));
        // The tooltip is taken to be the last round rectangle drawn, and tapping its centre opens
        // the pie.
        RectF tooltip = Screens.draw(view).getLastDrawnRoundRect().rect;
        touch(view, MotionEvent.ACTION_DOWN, tooltip.centerX(), tooltip.centerY());
        settle();
        ShadowLegacyCanvas pie = Screens.draw(view);
        assertEquals(6, pie.getArcPaintHistoryCount());
        float sweep = 0;
        for (int i = 0; i < 6; i++) sweep += pie.getDrawnArc(i).sweepAngle;
        // Six arcs together must cover a full circle, within 0.1 degree.
        assertEquals(360f, sweep, 0.1f);

        // A tap near the top, at 5% of the height, must return to the areas, so no arcs are drawn
        // afterwards.
        touch(view, MotionEvent.ACTION_DOWN, view.width / 2f, view.height * 0.05f);
        settle();
        assertEquals(0, Screens.draw(view).getArcPaintHistoryCount());
    }

    @Test
    public void thePieAveragesTheSharesInsideTheWindow() {
        float stripY = view.height * 0.925f;
        drag(view, view.width * 0.05f + 2, stripY, view.width / 2f, stripY);
        float[] sweeps = new float[6];
        for (int i = 0; i < 6; i++) {
            int count = 0;
            for (Map.Entry<ChartPoint, Pair<Float, Float>> e : view.displaySeries.get(i).values.entrySet()) {
                // Only points whose x lies strictly between the 5% margins count as inside the
                // window. Each counted point adds its percent times 3.6 degrees, so 100% is 360
                // degrees. For example, shares of 20 and 30 give 72 and 108 degrees, whose average
                // is 90.
                if (e.getValue().first > view.width * 5 / 100 && e.getValue().first < view.width - view.width * 5 / 100) {
                    sweeps[i] += 3.6f * e.getKey().percent;
                    count++;
                }
            }
            sweeps[i] /= count;
        }
        tapPlot(xs(0).get(10));
        RectF tooltip = Screens.draw(view).getLastDrawnRoundRect().rect;
        touch(view, MotionEvent.ACTION_DOWN, tooltip.centerX(), tooltip.centerY());
        settle();
        ShadowLegacyCanvas pie = Screens.draw(view);
        for (int i = 0; i < 6; i++) assertEquals(sweeps[i], pie.getDrawnArc(i).sweepAngle, 0.1f);
    }

    @Test
    public void setDataAgainReplacesTheAreas() {
        // Feeding back a copy of the current input must rebuild every per-series list with six
        // entries again.
        view.setData(new ArrayList<>(view.inputData));
        assertEquals(6, view.sourceSeries.size());
        assertEquals(6, view.previewSeries.size());
        assertEquals(6, view.originalPaths.size());
        assertSharesMakeAHundred(6);
    }

    @Test
    public void moonSwitchesChartAndLegendBetweenDayAndNight() {
        Screens.assertMoonSwitches(screen, view, legend);
    }

    @Test
    public void legendHidesASeriesAndTheRestShareAHundredUntilItComesBack() {
        // The first legend entry toggles the first series; settle lets the change finish before
        // checking.
        legend.getChildAt(0).performClick();
        settle();
        assertFalse(view.inputData.get(0).visible);
        assertEquals(5, view.displaySeries.size());
        assertSharesMakeAHundred(5);
        tapPlot(xs(0).get(7));
        // The tooltip must list no entry ending with the hidden series' name.
        assertTrue(texts(view).stream().noneMatch(text -> text.endsWith("Apples")));

        legend.getChildAt(0).performClick();
        settle();
        assertEquals(6, view.displaySeries.size());
        assertSharesMakeAHundred(6);
    }

    @Test
    public void hidingEverySeriesShowsNoDataUntilOneComesBack() {
        for (int i = 0; i < 6; i++) {
            legend.getChildAt(i).performClick();
            settle();
        }
        assertTrue(texts(view).contains("NO DATA"));

        // Bringing back one series leaves it alone, so it must hold 100% at every point.
        legend.getChildAt(3).performClick();
        settle();
        assertFalse(texts(view).contains("NO DATA"));
        assertSharesMakeAHundred(1);
    }

    /**
     * For each of the first 14 points, the percents of the visible series must sum to 100 within
     * 0.01. Points are taken by position in each series, so each needs at least 14.
     */
    private void assertSharesMakeAHundred(int series) {
        assertEquals(series, view.displaySeries.size());
        for (int point = 0; point < 14; point++) {
            float sum = 0;
            for (ChartStateHolder holder : view.displaySeries) {
                sum += new ArrayList<>(holder.values.keySet()).get(point).percent;
            }
            assertEquals(100f, sum, 0.01f);
        }
    }

    private List<Float> xs(int series) {
        List<Float> xs = new ArrayList<>();
        // The x coordinate is the first element of each point's pair.
        for (Pair<Float, Float> xy : view.displaySeries.get(series).values.values()) xs.add(xy.first);
        return xs;
    }

    /**
     * A tap is a down and an up at mid-height, inside the plot.
     */
    private void tapPlot(float x) {
        touch(view, MotionEvent.ACTION_DOWN, x, view.height / 2f);
        touch(view, MotionEvent.ACTION_UP, x, view.height / 2f);
    }
}
