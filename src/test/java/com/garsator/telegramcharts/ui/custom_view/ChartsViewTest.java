/*
 * Tests the chart 1 line view through Screens and holds static helpers that the bar and two-axis
 * tests reuse. A series keeps a values map whose keys are the data points and whose values are
 * their (x, y) screen positions. The helpers read that map in its iteration order, so index i from
 * xs and from point name the same entry. The shared checks cover the tooltip tap that zooms into a
 * day and back, and the first frames of that zoom.
 */
package com.garsator.telegramcharts.ui.custom_view;

import static com.garsator.telegramcharts.ui.Screens.drag;
import static com.garsator.telegramcharts.ui.Screens.numbersAt;
import static com.garsator.telegramcharts.ui.Screens.press;
import static com.garsator.telegramcharts.ui.Screens.settle;
import static com.garsator.telegramcharts.ui.Screens.texts;
import static com.garsator.telegramcharts.ui.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.garsator.telegramcharts.ui.Chart1Activity;
import com.garsator.telegramcharts.ui.Screens;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint2;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import garsator.com.charts.R;

@RunWith(RobolectricTestRunner.class)
public class ChartsViewTest {
    private Chart1Activity screen;
    private ChartsView view;
    private ChartCheckView legend;

    /**
     * Runs before each test, so every test gets a new screen, view and legend with the overview
     * loaded and laid out.
     */
    @Before
    public void openChart1() {
        screen = Screens.open(1);
        view = screen.findViewById(R.id.chartsView);
        legend = screen.findViewById(R.id.checkView);
    }

    @Test
    public void showsTheOverviewWithOneSeriesPerColumn() {
        // Two columns give two series of 14 points and two legend items; the tallest point reaches
        // plotTop within half a pixel, and the header shows the overview's range.
        assertEquals(2, view.series.size());
        assertEquals(14, view.series.get(0).values.size());
        assertEquals(2, legend.getChildCount());
        assertEquals(view.plotTop, top(view.series, view.plotLeft, view.plotRight), 0.5f);
        assertTrue(texts(view).contains("01 November 2026 - 13 November 2026"));
    }

    @Test
    public void draggingTheLeftEdgeZoomsIntoTheRestOfTheWindow() {
        float stripY = view.getHeight() * 0.925f;
        float start = view.selectionStart;
        // The first drag stops 20 pixels short of the right edge; selectionStart must not move at
        // all.
        drag(view, start + 2, stripY, view.selectionEnd - 20, stripY);
        assertEquals("a window narrower than 15% of the width is refused", start, view.selectionStart, 0f);

        // The second drag must leave the left edge exactly at the middle, with point 0 left of the
        // plot and point 7 inside it.
        drag(view, start + 2, stripY, view.getWidth() / 2f, stripY);
        assertEquals(view.getWidth() / 2f, view.selectionStart, 0f);
        List<Float> xs = xs(view.series.get(0));
        assertTrue(xs.get(0) < view.plotLeft);
        assertTrue(xs.get(7) > view.plotLeft && xs.get(7) < view.plotRight);
        assertEquals(view.plotTop, top(view.series, view.plotLeft, view.plotRight), 0.5f);
    }

    @Test
    public void touchInThePlotShowsTheValuesUnderTheFinger() {
        // The points at index 5 are read before touching, so the expected values and the finger's
        // x come from the same entry.
        ChartPoint2 joined = point(view.series.get(0), 5);
        ChartPoint2 left = point(view.series.get(1), 5);
        touchAt(xs(view.series.get(0)).get(5));
        List<String> texts = texts(view);
        assertTrue(texts.contains("Joined"));
        assertTrue(texts.contains(String.valueOf(joined.value)));
        assertTrue(texts.contains("Left"));
        assertTrue(texts.contains(String.valueOf(left.value)));
        assertTrue(texts.contains("Fri, 06 Nov 2026"));
    }

    @Test
    public void tooltipTapLoadsThatDayAndATapAboveThePlotGoesBack() {
        assertTooltipTapZoomsIntoTheDayAndBack(view, view.series, view.plotTop, view.plotBottom, 4);
    }

    @Test
    public void tooltipTapZoomsFromTheWindowAsShownAndKeepsTheGrid() {
        float stripY = view.getHeight() * 0.925f;
        drag(view, view.selectionStart + 2, stripY, view.getWidth() / 2f, stripY);
        assertZoomStartsFromTheWindowWithItsGrid(view, view.series, view.plotLeft, view.plotRight, view.plotTop, view.plotBottom, 10);
    }

    @Test
    public void moonSwitchesChartAndLegendBetweenDayAndNight() {
        Screens.assertMoonSwitches(screen, view, legend);
    }

    @Test
    public void legendHidesASeriesRefitsTheLabelsAndShowsItAgain() {
        // The first item's first text is drawn twice, and its x must match, so redrawing does not
        // move the label.
        float labelX = Screens.draw(legend.getChildAt(0)).getDrawnTextEvent(0).x;
        assertEquals("a redraw leaves the item's label in place", labelX,
                Screens.draw(legend.getChildAt(0)).getDrawnTextEvent(0).x, 0f);
        // leftMax is the top of series 1 alone; a top label above it shows series 0 sets the scale
        // until it is hidden.
        long leftMax = max(view.series.get(1));
        assertTrue(Collections.max(numbersAt(view, view.plotLeft)) > leftMax);

        legend.getChildAt(0).performClick();
        settle();
        assertFalse(view.series.get(0).enabled);
        assertFalse(view.visiblePaths.get(0).visible);
        assertFalse(view.linePaths.get(0).visible);
        assertEquals(view.plotTop, top(view.series, view.plotLeft, view.plotRight), 0.5f);
        assertTrue(Collections.max(numbersAt(view, view.plotLeft)) <= leftMax);
        // With series 0 hidden, the tooltip must list only Left.
        touchAt(xs(view.series.get(1)).get(5));
        assertFalse(texts(view).contains("Joined"));
        assertTrue(texts(view).contains("Left"));

        legend.getChildAt(0).performClick();
        settle();
        assertTrue(view.series.get(0).enabled);
        assertTrue(view.visiblePaths.get(0).visible);
        assertTrue(Collections.max(numbersAt(view, view.plotLeft)) > leftMax);
    }

    @Test
    public void hidingEverySeriesShowsNoDataUntilOneComesBack() {
        // Hiding both series shows NO DATA; bringing back series 1 removes it and refits the plot.
        legend.getChildAt(0).performClick();
        settle();
        legend.getChildAt(1).performClick();
        settle();
        assertTrue(texts(view).contains("NO DATA"));

        legend.getChildAt(1).performClick();
        settle();
        assertFalse(texts(view).contains("NO DATA"));
        assertEquals(view.plotTop, top(view.series, view.plotLeft, view.plotRight), 0.5f);
    }

    private void touchAt(float x) {
        // Presses at the plot's vertical middle at the given x.
        press(view, x, (view.plotTop + view.plotBottom) / 2f);
    }

    /**
     * Shows the tooltip of the point at index, taps it and expects that day's hours; then taps
     * above the plot and expects the overview back.
     */
    static void assertTooltipTapZoomsIntoTheDayAndBack(View view, List<ChartState> states, int plotTop, int plotBottom, int index) {
        // day is the chosen point's time; every hour loaded after the tap must fall in the 24
        // hours from it.
        long day = point(states.get(0), index).time;
        press(view, xs(states.get(0)).get(index), (plotTop + plotBottom) / 2f);
        // The tooltip is taken to be the last round rect drawn, and its centre is tapped.
        RectF tooltip = Screens.draw(view).getLastDrawnRoundRect().rect;
        touch(view, MotionEvent.ACTION_DOWN, tooltip.centerX(), tooltip.centerY());
        settle();
        assertEquals(24, states.get(0).values.size());
        for (ChartPoint2 hour : states.get(0).values.keySet()) {
            assertTrue(hour.time >= day && hour.time < day + 24 * 3600_000L);
        }

        // plotTop / 2 lies halfway between the view's top and the plot's top, above the plot; a
        // tap there must bring back the 14-point overview.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, plotTop / 2f);
        settle();
        assertEquals(14, states.get(0).values.size());
    }

    /**
     * Taps the tooltip of the point at index and looks at the zoom's first frames, with the frames
     * held: each point keeps the height that the window gave it, and the grid is still drawn.
     */
    static void assertZoomStartsFromTheWindowWithItsGrid(View view, List<ChartState> states, int left, int right, int plotTop, int plotBottom, int index) {
        // Records each point's y in the window as shown, before the tap.
        List<Float> ys = new ArrayList<>();
        for (Pair<Float, Float> xy : states.get(0).values.values()) ys.add(xy.second);
        press(view, xs(states.get(0)).get(index), (plotTop + plotBottom) / 2f);
        RectF tooltip = Screens.draw(view).getLastDrawnRoundRect().rect;
        // Pausing the choreographer holds animation frames, so 50 ms of idling runs the tap's
        // posted work without advancing the zoom.
        ShadowChoreographer.setPaused(true);
        touch(view, MotionEvent.ACTION_DOWN, tooltip.centerX(), tooltip.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        int i = 0;
        for (Pair<Float, Float> xy : states.get(0).values.values()) assertEquals(ys.get(i++), xy.second, 0.01f);
        ShadowLegacyCanvas canvas = Screens.draw(view);
        int grid = 0;
        for (int j = 0; j < canvas.getLinePaintHistoryCount(); j++) {
            // Grid lines are counted as lines drawn exactly from left to right; at least six must
            // be there.
            if (canvas.getDrawnLine(j).startX == left && canvas.getDrawnLine(j).stopX == right) grid++;
        }
        assertTrue(grid >= 6);
    }

    /** The highest y of the enabled series' points strictly between the plot's sides, as fitted. */
    static float top(List<ChartState> states, int left, int right) {
        // Screen y grows downward, so the highest point has the smallest y; Float.MAX_VALUE comes
        // back when no enabled point lies between the sides.
        float top = Float.MAX_VALUE;
        for (ChartState state : states) {
            for (Pair<Float, Float> xy : state.values.values()) {
                // Points within half a pixel of either side are skipped, so points on the plot's
                // edges do not count.
                if (state.enabled && xy.first > left + 0.5f && xy.first < right - 0.5f && xy.second < top) top = xy.second;
            }
        }
        return top;
    }

    static List<Float> xs(ChartState state) {
        List<Float> xs = new ArrayList<>();
        for (Pair<Float, Float> xy : state.values.values()) xs.add(xy.first);
        return xs;
    }

    static ChartPoint2 point(ChartState state, int index) {
        // Copies the keys into a list so they can be indexed; for an unchanged map, the order
        // matches that of xs.
        return new ArrayList<>(state.values.keySet()).get(index);
    }

    static long max(ChartState state) {
        // Gives Long.MIN_VALUE for a series with no points.
        long max = Long.MIN_VALUE;
        for (Map.Entry<ChartPoint2, Pair<Float, Float>> e : state.values.entrySet()) max = Math.max(max, e.getKey().value);
        return max;
    }
}
