/*
 * Tests the chart 2 view, which draws two series, each on its own vertical scale, using Screens
 * and the shared checks in ChartsViewTest. Each test opens a fresh screen. The checks read the
 * series' (x, y) positions and the numbers drawn at the plot's left and right sides, which act as
 * the two axes.
 */
package com.garsator.telegramcharts.ui.custom_view;

import static com.garsator.telegramcharts.ui.Screens.drag;
import static com.garsator.telegramcharts.ui.Screens.numbersAt;
import static com.garsator.telegramcharts.ui.Screens.press;
import static com.garsator.telegramcharts.ui.Screens.settle;
import static com.garsator.telegramcharts.ui.Screens.texts;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.assertTooltipTapZoomsIntoTheDayAndBack;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.assertZoomStartsFromTheWindowWithItsGrid;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.point;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.top;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.xs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;

import com.garsator.telegramcharts.ui.Chart2Activity;
import com.garsator.telegramcharts.ui.Screens;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garsator.com.charts.R;

@RunWith(RobolectricTestRunner.class)
public class DoubleYChartsViewTest {
    private Chart2Activity screen;
    private DoubleYChartsView view;
    private ChartCheckView legend;

    @Before
    public void openChart2() {
        screen = Screens.open(2);
        view = screen.findViewById(R.id.chartsView);
        legend = screen.findViewById(R.id.checkView);
    }

    @Test
    public void showsBothSeriesEachOnItsOwnScale() {
        assertEquals(2, view.states.size());
        assertEquals(14, view.states.get(1).values.size());
        assertEquals(2, legend.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Screen y grows downward, so each series' largest y belongs to its lowest value,
            // which must sit on plotBottom.
            assertEquals("each lowest value sits on the bottom", view.plotBottom, Collections.max(ys(i)), 0.5f);
        }
        assertEquals(view.plotTop, top(view.states, view.plotLeft, view.plotRight), 0.5f);
        // There are seven labels on each side, and each side's first label is its series' minimum:
        // the left side for series 0 and the right side for series 1.
        assertEquals(7, numbersAt(view, view.plotLeft).size());
        assertEquals(7, numbersAt(view, view.plotRight).size());
        assertEquals("each axis starts at its own series' lowest value", min(0), numbersAt(view, view.plotLeft).get(0));
        assertEquals(min(1), numbersAt(view, view.plotRight).get(0));
    }

    @Test
    public void drawsBeforeItsDataIsLoaded() {
        // The activity is only created, not started, resumed or settled; the test passes if
        // drawing into a small bitmap does not throw.
        View chart = Robolectric.buildActivity(Chart2Activity.class).create().get().findViewById(R.id.chartsView);
        chart.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void draggingTheRightEdgeZoomsIntoTheStartOfTheWindow() {
        float stripY = view.getHeight() * 0.925f;
        // Pulling the right edge to the middle narrows the window from its end, so point 13 falls
        // past the plot's right side while point 3 stays inside.
        drag(view, view.selectionEnd - 2, stripY, view.getWidth() / 2f, stripY);
        assertEquals(view.getWidth() / 2f, view.selectionEnd, 0f);
        List<Float> xs = xs(view.states.get(0));
        assertTrue(xs.get(13) > view.plotRight);
        assertTrue(xs.get(3) > view.plotLeft && xs.get(3) < view.plotRight);
        assertEquals(view.plotTop, top(view.states, view.plotLeft, view.plotRight), 0.5f);
    }

    @Test
    public void touchInThePlotShowsTheValuesUnderTheFinger() {
        // Index 6 gives both the finger's x and the values expected in the tooltip.
        touchAt(xs(view.states.get(0)).get(6));
        List<String> texts = texts(view);
        assertTrue(texts.contains("Views"));
        assertTrue(texts.contains(String.valueOf(point(view.states.get(0), 6).value)));
        assertTrue(texts.contains("Shares"));
        assertTrue(texts.contains(String.valueOf(point(view.states.get(1), 6).value)));
    }

    @Test
    public void tooltipTapLoadsThatDayAndATapAboveThePlotGoesBack() {
        // Index 9 picks the point whose day is zoomed into.
        assertTooltipTapZoomsIntoTheDayAndBack(view, view.states, view.plotTop, view.plotBottom, 9);
    }

    @Test
    public void tooltipTapZoomsFromTheWindowAsShownAndKeepsTheGrid() {
        float stripY = view.getHeight() * 0.925f;
        // The window is narrowed first, so the zoom starts from a zoomed window rather than the
        // full overview.
        drag(view, view.selectionStart + 2, stripY, view.getWidth() / 2f, stripY);
        assertZoomStartsFromTheWindowWithItsGrid(view, view.states, view.plotLeft, view.plotRight, view.plotTop, view.plotBottom, 10);
    }

    @Test
    public void moonSwitchesChartAndLegendBetweenDayAndNight() {
        Screens.assertMoonSwitches(screen, view, legend);
    }

    @Test
    public void legendHidesASeriesWithItsAxisAndShowsItAgain() {
        // Hiding series 0 removes its axis: no numbers are drawn at plotLeft, while the right axis
        // keeps its seven.
        legend.getChildAt(0).performClick();
        settle();
        assertFalse(view.states.get(0).enabled);
        assertFalse(view.visiblePaths.get(0).visible);
        assertFalse(view.linePaths.get(0).visible);
        assertTrue(numbersAt(view, view.plotLeft).isEmpty());
        assertEquals(7, numbersAt(view, view.plotRight).size());
        assertEquals(view.plotTop, top(view.states, view.plotLeft, view.plotRight), 0.5f);

        legend.getChildAt(0).performClick();
        settle();
        assertTrue(view.states.get(0).enabled);
        assertTrue(view.visiblePaths.get(0).visible);
        assertEquals(7, numbersAt(view, view.plotLeft).size());
    }

    @Test
    public void hidingEverySeriesShowsNoDataUntilOneComesBack() {
        // With both series hidden the view draws NO DATA; showing series 0 again removes it and
        // refits the plot.
        legend.getChildAt(0).performClick();
        settle();
        legend.getChildAt(1).performClick();
        settle();
        assertTrue(texts(view).contains("NO DATA"));

        legend.getChildAt(0).performClick();
        settle();
        assertFalse(texts(view).contains("NO DATA"));
        assertEquals(view.plotTop, top(view.states, view.plotLeft, view.plotRight), 0.5f);
    }

    /**
     * The y positions of one series, in the map's iteration order.
     */
    private List<Float> ys(int series) {
        List<Float> ys = new ArrayList<>();
        for (Pair<Float, Float> xy : view.states.get(series).values.values()) ys.add(xy.second);
        return ys;
    }

    private Long min(int series) {
        // The result is boxed on return, so it compares as an object with the Long labels from
        // numbersAt.
        long min = Long.MAX_VALUE;
        for (ChartPoint2 point : view.states.get(series).values.keySet()) min = Math.min(min, point.value);
        return min;
    }

    private void touchAt(float x) {
        press(view, x, (view.plotTop + view.plotBottom) / 2f);
    }
}
