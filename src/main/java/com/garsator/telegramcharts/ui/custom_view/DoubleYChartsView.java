/*
 * Draws two series on one main plot, each with its own y labels (left from series 0, right from
 * series 1), above a small overview chart with a draggable selection window. setData scales every
 * series into both areas and keeps the untouched main-plot paths and point maps. Each change then
 * builds the shared matrix from the window and yOffset, maps those originals into visiblePaths and
 * states, and rebuilds date labels, grid and axis labels in that order. Touches move or resize the
 * window, pick points for a tooltip, or run a horizontal stretch that flips isZoomedOut and
 * reports to tickListener. setData relies on the bounds that onSizeChanged sets.
 */
package com.garsator.telegramcharts.ui.custom_view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garsator.telegramcharts.ui.listener.TickListener;
import com.garsator.telegramcharts.ui.custom_view.chart.Chart;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPath;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint2;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartState;
import com.garsator.telegramcharts.ui.custom_view.chart.TouchMode;
import com.garsator.telegramcharts.ui.custom_view.chart.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class DoubleYChartsView extends View {

    /**
     * Formats the date labels under the plot while not zoomed out; its output for the current date
     * also sets the label spacing in transformSeries.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM");
    /**
     * Formats the date labels once isZoomedOut is set.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
    /**
     * Formats the tooltip header; layoutTooltip measures it on the current date to size the box.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat weekDateFormat = new SimpleDateFormat("E, dd MMM yyyy");
    /**
     * Formats the subtitle dates written by updateSubtitle.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat longDateFormat = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * Updated only by onSizeChanged, and only when both sizes are positive; every bound below is
     * derived from them.
     */
    private int width, height;
    /**
     * Reset in setData before each chart's scan, so after setData they hold the bounds of the last
     * chart scanned. Each chart's own smallest value is kept in minYs.
     */
    private float maxX = Float.MIN_VALUE, minX = Float.MAX_VALUE;
    private float maxY = Float.MIN_VALUE, minY = Float.MAX_VALUE;
    /**
     * Subtracted from each value in setData, so a series' smallest value lands on the bottom edge
     * of the plot and of the small chart.
     */
    private float[] minYs = {0, 0};
    /**
     * tooltipValues, tooltipNames, tooltipYs and selectedColors are parallel: index i of each
     * describes the same tooltip row.
     */
    private List<String> tooltipValues = new ArrayList<>();
    private List<String> tooltipNames = new ArrayList<>();

    public static String TAG = ChartsView.class.getSimpleName();

    /*
     * DAY  COLORS
     * */
    private String dayBackground = "#ffffff";
    private String dayAxisText = "#96a2aa";
    private String dayChartBackground = "#f5f8f9";
    private String dayGrid = "#dbe7f0";
    private String dayGridLine = "#e5ebef";
    private String dayTooltipBackground = "#f5f8f9";

    /*
     * NIGHT COLORS
     * */

    private String nightBackground = "#1d2733";
    private String nightAxisText = "#506372";
    private String nightChartBackground = "#19232e";
    private String nightGrid = "#2b4256";
    private String nightGridLine = "#131c26";
    private String nightTooltipBackground = "#202b38";


    /*
    * bounds of the main chart and of the small chart*/

    int plotLeft = 0;
    int plotRight = 0;
    int plotTop = 0;
    int plotBottom = 0;
    private int smallLeft = 0;
    private int smallTop = 0;
    private int smallRight = 0;
    private int smallBottom = 0;
    /**
     * Half-width of the x band around a touch in which selectAt picks points; 2% of the width,
     * e.g. 21.6 px on a 1080 px view.
     */
    private float touchRange = 0;
    private float outerCircleRadius = 0;
    private float innerCircleRadius = 0;
    private int backgroundColor = Color.WHITE;
    /*
    * paints*/
    private Paint windowPaint = new Paint();//used fpr small chart window
    private Paint dimPaint = new Paint(); // used to dim small chart outside of the selected region
    private Paint selectionBorderPaint = new Paint(); //used to paint border of small chart rectangle view
    private Paint gridPaint = new Paint(); // used to paint y grid for main chart
    private Paint linePaint = new Paint(); // used to paint small chart
    private Paint chartLinePaint = new Paint(); // used to paint main chart
    private Paint dateLabelPaint = new Paint(); // used to paint timestamp labels along x axis foe mian chart
    private Paint axisLabelPaint = new Paint();
    private Paint outerCirclePaint = new Paint(); // used in selection
    private Paint innerCirclePaint = new Paint(); // used in selection
    private Paint tooltipPaint = new Paint(); // box shape for pop up window when point was selected on main chart
    private Paint tooltipNamePaint = new Paint(); // for text
    private Paint tooltipValuePaint = new Paint(); // foe value
    private Paint tooltipDatePaint = new Paint(); // for timestamp value
    private Paint largeTextPaint = new Paint();
    private Paint leftLabelPaint = new Paint(); //used to paint y for 1 dataset of keypoints values on main chart
    private Paint rightLabelPaint = new Paint(); //used to paint y for 2 dataset of keypoints values on main chart
    /**
     * Chosen on ACTION_DOWN and read on every ACTION_MOVE until the next down.
     */
    private int touchMode = TouchMode.IDLE;
    /**
     * True from the start to the end of the tooltip-tap stretch; selectAt does nothing while it is
     * set.
     */
    boolean isZooming = false;
    List<ChartPath> visiblePaths = new ArrayList<>(); // visible path to move on canvas
    List<ChartPath> originalPaths = new ArrayList<>(); // for calculating all canvas manipulations
    public List<ChartPath> linePaths = new ArrayList<>(); // asisst to draw paths on small chart
    /**
     * Insertion order runs from plotBottom upward, and both label builders pair their labels with
     * these entries in that order.
     */
    private LinkedHashSet<Float> gridValues = new LinkedHashSet<>(); // assist to draw grid to distribute keypoints of main chart on y
    public List<ChartState> states = new ArrayList<>(); // used fpr calculating selection on main chart to have interactive info about each keypoint
    List<ChartState> originalStates = new ArrayList<>(); // used firstly show main chart and calculate all states for points
    public List<ChartState> smallStates = new ArrayList<>(); // points of the small chart, used to fit the main chart's y range
    /**
     * Keyed by screen position, so two series with a point at the same spot keep one entry holding
     * the later colour.
     */
    private LinkedHashMap<Pair<Float, Float>, Integer> selectedPoints = new LinkedHashMap<>(); // used to find selected points according to color
    private List<Integer> selectedColors = new ArrayList<>(); // the same as above

    /**
     * May be null; when set it receives selectedTime after zooming in and 0 after zooming back
     * out.
     */
    TickListener tickListener;

    /**
     * Screen y in the main plot that the matrix lifts to plotTop, so the highest enabled point in
     * the window reaches the top of the plot.
     */
    public float yOffset = 0; // used to zoom in main chart to fit y axis
    private boolean tooltipVisible = false; // used to change visibility of tooltip
    /**
     * Also switches the date labels to hourFormat and the subtitle to a single date.
     */
    boolean isZoomedOut = false; // flag is we use zoomed in points of not
    String title = "Charts";
    /**
     * The caller's title, shown again after zooming back out of a day.
     */
    private String chartTitle = title;

    private Paint titlePaint = new Paint();
    private float titleSize = 40;
    private float titleX = 0;
    private float titleY = 0;

    private String emptyText = "NO DATA";
    private Paint emptyPaint = new Paint();

    private float emptyTextSize = 40;
    private float emptyX = 0;
    private float emptyY = 0;

    private String subtitleText = "";

    private Paint subtitlePaint = new Paint();
    private float subtitleSize = 20;
    private float subtitleX = 0;
    private float subtitleY;

    /**
     * Screen y and value of each series' smallest point value, by series index, written by
     * transformSeries. Each axis's label code falls back to its own series' entry.
     */
    private List<Pair<Float, Long>> rangeExtents = new ArrayList<>();


    /**
     * Time of the point last matched by selectAt in an enabled series; handed to tickListener when
     * the zoom-in finishes.
     */
    long selectedTime = 0;
    /**
     * Package-private, read by AlphaAnimatorUpdateListener. The window spans selectionStart to
     * selectionEnd in small-chart x, and each handle sits width / 30 inside its edge.
     */
    float selectionStart = 0;
    private float selectionStartHandle = 0;
    float selectionEnd = 0;
    private float selectionEndHandle = 0;
    /**
     * The window rectangle reaches height / 50 above and below the small chart.
     */
    private float selectionTop = 0;
    private float selectionBottom = 0;
    private float tooltipLeft = 0;
    private float tooltipRight = 0;
    private float tooltipTop = 0;
    private float tooltipBottom = 0;

    /**
     * Null hides the box in onDraw.
     */
    private RectF tooltipRect;

    /**
     * Indexed by series: pixels per unit of time or value, filled in setData. The y scales are
     * negative, so larger values sit higher.
     */
    private float[] scaleX = {0, 0};
    private float[] scaleY = {0, 0};
    private float[] smallScaleX = {0, 0};
    private float[] smallScaleY = {0, 0};

    /**
     * Kept equal to half the window width after every drag, so a MOVE can centre the window on the
     * finger.
     */
    private float halfSelectionWidth = 0;
    private float dateTextSize = 30;
    private float largeTextSize = 0;
    private float smallTextSize = 0;

    private String tooltipDate = "";

    /**
     * Series last toggled; onDraw applies alpha only to this index.
     */
    public int selectedIndex = -1;

    /**
     * Ranges 0 to 255; written each frame by AlphaAnimatorUpdateListener.
     */
    int alpha = 255;

    float tooltipDateY = 0;

    float tooltipX = 0;

    float tooltipValueX = 0;

    /**
     * When set, onDraw shows emptyText and skips the subtitle, grid, date and axis labels.
     */
    boolean allHidden = false;

    private List<Float> tooltipYs = new ArrayList<>();

    private float tooltipPadding = 0;

    /**
     * Top left-label value from the previous updateLeftLabels call, compared by animateChange to
     * choose the slide direction.
     */
    private long lastTopValue = 0;
    @SuppressLint("UseSparseArrays")
    private Map<Long, Float> xLabels = new HashMap<>();
    /**
     * Pairs of grid screen y and shown value, built bottom first, so the last entry is the top
     * label.
     */
    private List<Pair<Float, Long>> leftLabels = new ArrayList<>();
    private List<Pair<Float, Long>> rightLabels = new ArrayList<>();

    private List<Chart> charts = new ArrayList<>();

    /**
     * Shared by this view and AlphaAnimatorUpdateListener. Each user sets it anew before using
     * it.
     */
    final Matrix matrix = new Matrix();

    public float offset = 0;


    /**
     * The two-argument form is the one layout inflation calls.
     */
    public DoubleYChartsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    private DoubleYChartsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();

    }

    /**
     * In each series, picks the first point in map order whose x lies strictly within touchRange
     * of x, and fills the tooltip lists from the enabled ones. The first match clears the previous
     * selection, so a touch with no point nearby keeps the old tooltip. Example: touchRange 21.6
     * and x = 500 match points with 478.4 < x < 521.6.
     */
    private void selectAt(float x) {
        boolean isFirst = true;
        if (isZooming) return;
        for (int i = 0; i < states.size(); i++) {
            for (Map.Entry<ChartPoint2, Pair<Float, Float>> v : states.get(i).values.entrySet()) {
                float xi = v.getValue().first;
                float y = v.getValue().second;

                if (xi < x + touchRange && xi > x - touchRange) {
                    if (isFirst) {
                        this.tooltipRect = null;
                        this.selectedPoints.clear();
                        this.tooltipNames.clear();
                        this.tooltipValues.clear();
                        this.tooltipYs.clear();
                        this.selectedColors.clear();
                        this.tooltipDate = "";
                        isFirst = false;
                    }
                    {
                        Pair<Float, Float> xy = new Pair<>(xi, y);
                        // A disabled series still counts as a match for clearing and layout, but
                        // adds no row.
                        if (states.get(i).enabled) {
                            this.tooltipNames.add(states.get(i).name);
                            this.tooltipValues.add(String.valueOf(v.getKey().value));
                            this.selectedPoints.put(xy, states.get(i).color);
                            this.selectedColors.add(states.get(i).color);
                            // Each enabled series overwrites the date and time, so both end up
                            // holding the last enabled series' point.
                            this.tooltipDate = weekDateFormat.format(new Date(v.getKey().time));
                            this.selectedTime = v.getKey().time;
                        }
                        // Re-lays the box around this point's x; layoutTooltip returns early while
                        // no row exists.
                        layoutTooltip(xi);
                        // Leaves the inner loop, so at most one point per series is taken.
                        break;
                    }
                }
            }
        }
        postInvalidate();
    }


    /**
     * Applies the affine part of matrix to every stored point of originalStates, x' = a*x + b*y +
     * c and y' = d*x + e*y + f. This rebuilds states and the date label positions. It also records
     * each series' smallest point value and its screen y in rangeExtents.
     */
    void transformSeries(Matrix matrix) {
        // getValues fills the 3x3 matrix in row-major order; the named indices pick out its affine
        // part.
        float[] array = new float[9];
        matrix.getValues(array);
        final float
                a = array[Matrix.MSCALE_X],
                b = array[Matrix.MSKEW_X],
                c = array[Matrix.MTRANS_X],
                d = array[Matrix.MSKEW_Y],
                e = array[Matrix.MSCALE_Y],
                f = array[Matrix.MTRANS_Y];
        // gridValues is cleared here and refilled only by updateLeftLabels, so every call to this
        // method must be followed by the label updates before the next draw.
        xLabels.clear();
        states.clear();
        rangeExtents.clear();
        gridValues.clear();
        // Points per date label, so that labels sit about one label width plus 50 px apart.
        // Example: 112 points on a 972 px plot with 110 px labels gives 972 / 160 = 6 slots and a
        // step of 18. A plot narrower than one slot counts as one slot, and fewer points than
        // slots give a step of 1. Needs at least one series, otherwise get(0) throws.
        int step = Math.max(1, originalStates.get(0).values.size() / Math.max(1, (int) ((plotRight - plotLeft) / (dateLabelPaint.measureText(dayFormat.format(new Date())) + 50))));
        for (int series = 0; series < originalStates.size(); series++) {
            long minValue = Long.MAX_VALUE;
            float y = 0;

            ChartState state = new ChartState();
            Map<ChartPoint2, Pair<Float, Float>> values = new LinkedHashMap<>();

            float pos = 0;
            // Iterates in insertion order, which is the chart's point order from setData.
            for (Map.Entry<ChartPoint2, Pair<Float, Float>> t : originalStates.get(series).values.entrySet()) {
                ChartPoint2 key = t.getKey();
                // The matrices built in this view keep b and d at 0, so x depends only on time and
                // y only on value.
                float x = a * t.getValue().first + b * t.getValue().second + c;
                float newY = d * t.getValue().first + e * t.getValue().second + f;
                values.put(key, new Pair<>(x, newY));
                // Points between labels after the x stretch a. Example: step 18 with a = 2.45
                // gives 7.35, so every 8th point, counted by pos, gets a label; a stronger zoom
                // places labels on more points.
                float div = step / a;
                if (pos % Math.ceil(div) == 0) {
                    xLabels.put(t.getKey().time, x);
                }
                // The strict comparison keeps the first of equal smallest values; with no points,
                // minValue stays Long.MAX_VALUE and y stays 0.
                if (key.value < minValue) {
                    minValue = key.value;
                    y = newY;
                }
                pos++;
            }

            state.values = values;
            state.name = originalStates.get(series).name;
            state.type = originalStates.get(series).type;
            state.color = originalStates.get(series).color;
            state.enabled = originalStates.get(series).enabled;
            states.add(state);
            // Index matches the series index; updateLeftLabels reads entry 0 and updateRightLabels
            // reads entry 1.
            rangeExtents.add(new Pair<>(y, minValue));
        }
    }

    /**
     * Stacks the date line and one row per name down from tooltipTop and sizes the box to its
     * widest line, centred on xPos. Example: with smallTextSize 48 the date baseline sits 72 px
     * below the top, rows sit at 130 and 188, and the bottom at 246.
     */
    private void layoutTooltip(float xPos) {
        // With no rows, nothing is laid out and the previous values stay.
        if (this.tooltipNames.isEmpty()) return;
        this.tooltipYs.clear();
        this.tooltipDateY = tooltipTop + smallTextSize * 1.5f;
        float tooltipY = tooltipDateY + 10 + smallTextSize;
        // The date width is measured on the current date rather than the selected one, plus
        // padding on both sides.
        float maxWidth = tooltipDatePaint.measureText(weekDateFormat.format(new Date())) + this.tooltipPadding * 2;
        for (int i = 0; i < this.tooltipNames.size(); i++) {
            this.tooltipYs.add(tooltipY);
            float width = tooltipNamePaint.measureText(this.tooltipNames.get(i)) + tooltipNamePaint.measureText(this.tooltipValues.get(i)) + tooltipPadding;
            if (width > maxWidth) maxWidth = width;
            tooltipY += 10 + smallTextSize;
        }
        // Clamped to the view. The left check runs first, so a box wider than the view ends flush
        // right. Example: xPos 20 and width 200 give -80, which moves the box to 0..200.
        tooltipLeft = xPos - maxWidth / 2;
        tooltipRight = xPos + maxWidth / 2;
        if (tooltipLeft < 0) {
            tooltipLeft = 0;
            tooltipRight = tooltipLeft + maxWidth;
        }
        if (tooltipRight > width) {
            tooltipRight = width;
            tooltipLeft = tooltipRight - maxWidth;
        }
        this.tooltipX = tooltipLeft + tooltipPadding;
        this.tooltipValueX = tooltipRight - tooltipPadding;
        this.tooltipBottom = tooltipY;
        this.tooltipRect = new RectF(tooltipLeft, tooltipTop, tooltipRight, tooltipBottom);
        this.tooltipVisible = true;
    }


    /**
     * Sets styles and starting text sizes; onSizeChanged replaces most sizes and setTheme sets the
     * colours.
     */
    private void initPaints() {
        windowPaint.setStyle(Paint.Style.FILL);
        windowPaint.setStrokeWidth(1f);

        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setStrokeWidth(3f);

        selectionBorderPaint.setStyle(Paint.Style.FILL);
        selectionBorderPaint.setStrokeWidth(1f);

        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStrokeWidth(2f);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);

        chartLinePaint.setStyle(Paint.Style.STROKE);
        chartLinePaint.setStrokeWidth(3f);

        dateLabelPaint.setStyle(Paint.Style.FILL);
        dateLabelPaint.setStrokeWidth(1f);
        dateLabelPaint.setTextSize(40f);
        dateLabelPaint.setTextAlign(Paint.Align.CENTER);

        axisLabelPaint.setStyle(Paint.Style.FILL);
        axisLabelPaint.setStrokeWidth(1f);
        axisLabelPaint.setTextSize(40f);
        axisLabelPaint.setTextAlign(Paint.Align.LEFT);

        leftLabelPaint.setStyle(Paint.Style.FILL);
        leftLabelPaint.setStrokeWidth(1f);
        leftLabelPaint.setTextSize(40f);
        leftLabelPaint.setTextAlign(Paint.Align.LEFT);

        rightLabelPaint.setStyle(Paint.Style.FILL);
        rightLabelPaint.setStrokeWidth(1f);
        rightLabelPaint.setTextSize(40f);
        rightLabelPaint.setTextAlign(Paint.Align.RIGHT);

        outerCirclePaint.setStrokeWidth(2f);
        outerCirclePaint.setStyle(Paint.Style.FILL);

        innerCirclePaint.setStrokeWidth(2f);
        outerCirclePaint.setStyle(Paint.Style.FILL);

        tooltipPaint.setStyle(Paint.Style.FILL);
        tooltipPaint.setAntiAlias(true);
        tooltipPaint.setShadowLayer(12, 0, 0, Color.GRAY);
        // Draws the whole view in a software layer; hardware-accelerated canvases on older Android
        // versions draw shadow layers only under text, not under shapes such as the tooltip box.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, tooltipPaint);

        tooltipDatePaint.setStyle(Paint.Style.FILL);
        tooltipDatePaint.setTextAlign(Paint.Align.LEFT);
        tooltipDatePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        tooltipNamePaint.setStyle(Paint.Style.FILL);
        tooltipNamePaint.setTextAlign(Paint.Align.LEFT);
        tooltipNamePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        tooltipValuePaint.setStyle(Paint.Style.FILL);
        tooltipValuePaint.setTextAlign(Paint.Align.LEFT);
        tooltipValuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        largeTextPaint.setStyle(Paint.Style.FILL);
        largeTextPaint.setTextAlign(Paint.Align.LEFT);

        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setStrokeWidth(1f);
        titlePaint.setTextSize(40f);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setStrokeWidth(1f);
        subtitlePaint.setTextSize(20f);
        subtitlePaint.setTextAlign(Paint.Align.RIGHT);

        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setStrokeWidth(1f);
        emptyPaint.setTextSize(40f);
        emptyPaint.setTextAlign(Paint.Align.CENTER);

        setTheme(Theme.DAY);

    }

    /**
     * Re-fits the main plot to the window. It calls updateYOffset, then builds a matrix that sends
     * the window edges to the plot edges and yOffset to plotTop, then redoes paths, states, the
     * subtitle and both label sets. If the top left label changed, a 100 ms animation slides
     * copies of the new labels and grid into place. Called from setData and after every accepted
     * drag.
     */
    private void animateChange() {
        updateYOffset();
        matrix.reset();

        // Three point pairs fix an affine map, and the fourth pair is not read. Example: a window
        // of 100..500 and a plot of 54..1026 give an x scale of 972 / 400 = 2.43.
        matrix.setPolyToPoly(
                new float[]{
                        selectionStart, yOffset,
                        selectionStart, plotBottom,
                        selectionEnd, yOffset,
                        selectionEnd, plotBottom},
                0,
                new float[]{
                        plotLeft, plotTop,
                        plotLeft, plotBottom,
                        plotRight, plotTop,
                        plotRight, plotBottom},
                0,
                3);

        for (int i = 0; i < visiblePaths.size(); i++) {
            final Path path = new Path();
            path.addPath(originalPaths.get(i).path);
            path.transform(matrix);
            transformSeries(matrix);
            visiblePaths.get(i).path = path;
        }
        updateSubtitle();
        updateLeftLabels();
        updateRightLabels();

        // Both lists stay empty when states is empty, and their top entries are read below.
        if (leftLabels.isEmpty() || rightLabels.isEmpty()) {
            postInvalidate();
            return;
        }

        int leftSize = this.leftLabels.size();
        int rightSize = this.rightLabels.size();

        // The last label is the topmost one, because gridValues runs bottom up.
        float newLeft = this.leftLabels.get(leftSize - 1).second;
        float newRight = this.rightLabels.get(rightSize - 1).second;

        float old = this.lastTopValue;
        // A larger top value makes the labels start a sixth of the plot lower and rise into place;
        // a smaller one starts them higher so they drop. Example: plotTop 230 and plotBottom 1498
        // give an offset of 211.3 px.
        if (newLeft > old) {
            final float delta = (plotBottom - plotTop) / 6f;
            // Snapshots, because each frame clears and refills the live lists.
            final List<Pair<Float, Long>> oldLeft = new ArrayList<>(leftLabels);
            final List<Pair<Float, Long>> oldRight = new ArrayList<>(rightLabels);
            ValueAnimator animator = ValueAnimator.ofFloat(delta, 0);
            animator.setDuration(100);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    DoubleYChartsView.this.leftLabels.clear();
                    DoubleYChartsView.this.rightLabels.clear();
                    DoubleYChartsView.this.gridValues.clear();
                    float v = (float) animation.getAnimatedValue();
                    // Both label lists were built from the same gridValues, so they have the same
                    // size.
                    for (int i = 0; i < oldLeft.size(); i++) {
                        DoubleYChartsView.this.leftLabels.add(new Pair<>(oldLeft.get(i).first + v, oldLeft.get(i).second));
                        DoubleYChartsView.this.rightLabels.add(new Pair<>(oldRight.get(i).first + v, oldRight.get(i).second));
                        // The grid is rebuilt from the shifted left positions, so the lines move
                        // with the labels.
                        DoubleYChartsView.this.gridValues.add(oldLeft.get(i).first + v);
                    }
                    postInvalidate();
                }
            });
            animator.start();
        } else if (newLeft < old) {
            final float delta = (plotBottom - plotTop) / 6f;
            final List<Pair<Float, Long>> oldLeft = new ArrayList<>(leftLabels);
            final List<Pair<Float, Long>> oldRight = new ArrayList<>(rightLabels);
            ValueAnimator animator = ValueAnimator.ofFloat(delta, 0);
            animator.setDuration(100);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    DoubleYChartsView.this.leftLabels.clear();
                    DoubleYChartsView.this.rightLabels.clear();
                    DoubleYChartsView.this.gridValues.clear();
                    float v = (float) animation.getAnimatedValue();
                    for (int i = 0; i < oldLeft.size(); i++) {
                        DoubleYChartsView.this.leftLabels.add(new Pair<>(oldLeft.get(i).first - v, oldLeft.get(i).second));
                        DoubleYChartsView.this.rightLabels.add(new Pair<>(oldRight.get(i).first - v, oldRight.get(i).second));
                        DoubleYChartsView.this.gridValues.add(oldLeft.get(i).first - v);
                    }
                    postInvalidate();
                }
            });
            animator.start();
        } else {
            // The top value is unchanged, so the labels are simply redrawn in place.
            postInvalidate();
        }

    }

    /**
     * Picks the date labels with the smallest and largest x among those on or just off screen,
     * then writes the subtitle: one date while zoomed out, a range otherwise.
     */
    final void updateSubtitle() {
        final float THRESHOLD = 10;
        // THRESHOLD is a percentage, so leftMax is 10% of the width.
        float leftMax = width * THRESHOLD / 100;

        float left = width;
        float right = 0;
        long leftDate = 0;
        long rightDate = 0;
        for (Map.Entry<Long, Float> v : this.xLabels.entrySet()) {
            float pos = v.getValue();
            long time = v.getKey();
            // Accepts -leftMax / 100 < x < width + leftMax. Example: width 1080 gives leftMax 108,
            // so -1.08 < x < 1188.
            if (pos > 0 - leftMax / 100 && pos < this.width + leftMax) {
                // Using <= and >= lets a later entry at an equal position win; if no entry passes,
                // both times stay 0.
                if (pos <= left) {
                    left = pos;
                    leftDate = time;
                }
                if (pos >= right) {
                    right = pos;
                    rightDate = time;
                }
            }
        }
        subtitleText = this.isZoomedOut ? this.longDateFormat.format(new Date(leftDate))
                : this.longDateFormat.format(new Date(leftDate)) + " - " + this.longDateFormat.format(new Date(rightDate));
    }

    /**
     * Saves the previous top value in lastTopValue before clearing; animateChange depends on it.
     * Then it finds the smallest and largest values among series 0's on-screen points, if it is
     * enabled, with the screen y of the smallest.
     */
    final void updateLeftLabels() {
        if (!leftLabels.isEmpty()) {
            int size = leftLabels.size();
            lastTopValue = leftLabels.get(size - 1).second;
        }

        leftLabels.clear();
        // With no states the labels stay empty, which animateChange checks before reading them.
        if (states.isEmpty()) return;
        long minValue = Long.MAX_VALUE;
        long maxValue = Long.MIN_VALUE;
        float minValueY = 0;
        for (Map.Entry<ChartPoint2, Pair<Float, Float>> x : states.get(0).values.entrySet()) {
            // A disabled series 0 leaves minValue at Long.MAX_VALUE, so the fallback below
            // supplies it.
            if (states.get(0).enabled) {
                // Only points strictly inside 0..width count, which includes the plot's side
                // margins.
                if (x.getValue().first > 0 && x.getValue().first < width) {
                    if (x.getKey().value > maxValue) maxValue = x.getKey().value;
                    if (x.getKey().value < minValue) {
                        minValue = x.getKey().value;
                        minValueY = x.getValue().second;
                    }
                }
            }
        }
        float dy = (float) (plotBottom - plotTop) / 6;
        // Steps up by a sixth of the plot height and stops before plotTop, giving six lines in
        // exact arithmetic. Example: plotTop 230 and plotBottom 1498 give 1498, 1286.7, ...,
        // 441.3.
        for (float offset = plotBottom; offset > plotTop; offset -= dy) {
            gridValues.add(offset);
        }
        // Replaced by series 0's smallest value and its screen y whenever that is smaller. This
        // includes the case where no point was on screen and minValue is still Long.MAX_VALUE.
        if (minValue > rangeExtents.get(0).second) {
            minValue = rangeExtents.get(0).second;
            minValueY = rangeExtents.get(0).first;
        }

        // Labels start from the smallest value scaled by plotBottom over its screen y and rise by
        // a sixth of the range. Example: minValue = 20 at y = 700, plotBottom 780 and maxValue = 80
        // give 22, 32, 42 and so on.
        float interval = (maxValue - minValue) / 6f;
        float start = minValue * plotBottom / minValueY;
        for (Float y : gridValues) {
            // Math.round on a float yields an int, which is widened to long.
            leftLabels.add(new Pair<>(y, (long) Math.round(start)));
            start = start + interval;
        }
    }

    /**
     * Builds the right-axis labels from series 1 as updateLeftLabels does for series 0, but takes
     * the value at plotTop from the line through the visible smallest and largest points. Needs a
     * second series, since states.get(1) and rangeExtents.get(1) are read. It neither fills
     * gridValues nor saves lastTopValue, so it must run after updateLeftLabels.
     */
    final void updateRightLabels() {
        rightLabels.clear();
        if (states.isEmpty()) return;
        long minValue = Long.MAX_VALUE;
        long maxValue = Long.MIN_VALUE;
        float minValueY = Float.MAX_VALUE;
        float maxValueY = Float.MIN_VALUE;
        for (Map.Entry<ChartPoint2, Pair<Float, Float>> v : states.get(1).values.entrySet()) {
            if (states.get(1).enabled) {
                if (v.getValue().first > 0 && v.getValue().first < width) {
                    if (v.getKey().value > maxValue) {
                        maxValue = v.getKey().value;
                        maxValueY = v.getValue().second;
                    }
                    if (v.getKey().value < minValue) {
                        minValue = v.getKey().value;
                        minValueY = v.getValue().second;
                    }
                }
            }
        }
        // Replaced by series 1's own smallest value and its screen y whenever that is smaller.
        if (minValue > rangeExtents.get(1).second) {
            minValue = rangeExtents.get(1).second;
            minValueY = rangeExtents.get(1).first;
        }

        // values at the bottom and at the top of the plot, taken from the line through both end points
        float range = maxValue - minValue;
        // Example: minValue = 100 at y 700 and maxValue = 400 at y 200 with plotTop 120 give a
        // value of 448 at plotTop. That makes bottomValue 100, an interval of 58, and a start of
        // 780 * 100 / 700 ≈ 111.
        float top = (this.plotTop - minValueY) * range;
        float dl = maxValueY - minValueY;
        // Simplifies algebraically to minValue, truncated to a whole number, whenever the two y
        // positions differ.
        long bottomValue = (long) ((range * dl - maxValueY * maxValue + maxValue * minValueY) / (minValueY - maxValueY));
        // The first term is minValue + (plotTop - minValueY) * range / dl, the value on that line
        // at plotTop, truncated; a sixth of its distance from bottomValue is the step.
        float interval = ((long) ((top + minValue * maxValueY - minValue * minValueY) / dl) - bottomValue) / 6f;

        // plotBottom * bottomValue is a long product, taken before the float division.
        float start = plotBottom * bottomValue / minValueY;
        for (Float y : gridValues) {
            rightLabels.add(new Pair<>(y, (long) Math.round(start)));
            start = start + interval;
        }
    }

    /**
     * Returns the smallest screen y, which is the highest point, among enabled small-chart points
     * strictly inside the window, together with its x. If no point qualifies it returns (0,
     * Float.MAX_VALUE).
     */
    private Pair<Float, Float> getMaxYInSmallChartPoint() {
        float maxY = Float.MAX_VALUE;
        float maxX = 0;
        for (int series = 0; series < this.smallStates.size(); series++) {
            if (this.smallStates.get(series).enabled) {

                for (Map.Entry<ChartPoint2, Pair<Float, Float>> v : this.smallStates.get(series).values.entrySet()) {
                    if (v.getValue().first > this.selectionStart && v.getValue().first < this.selectionEnd && v.getValue().second < maxY) {
                        maxY = v.getValue().second;
                        maxX = v.getValue().first;
                    }
                }
            }
        }
        return new Pair<>(maxX, maxY);
    }

    /**
     * Parses the colour strings on each call and sets every themed paint; tooltip value colours
     * are set per row in onDraw instead.
     */
    private void setTheme(Theme theme) {
        backgroundColor = Color.parseColor(theme == Theme.DAY ? dayBackground : nightBackground);
        windowPaint.setColor(backgroundColor);

        int textColor = Color.parseColor(theme == Theme.DAY ? dayAxisText : nightAxisText);
        dateLabelPaint.setColor(textColor);
        axisLabelPaint.setColor(textColor);
        int shadowColor = Color.parseColor(theme == Theme.DAY ? dayChartBackground : nightChartBackground);
        dimPaint.setColor(shadowColor);

        int gridColor = Color.parseColor(theme == Theme.DAY ? dayGrid : nightGrid);
        selectionBorderPaint.setColor(gridColor);

        int gridLine = Color.parseColor(theme == Theme.DAY ? dayGridLine : nightGridLine);
        gridPaint.setColor(gridLine);

        int tooltipBackground = Color.parseColor(theme == Theme.DAY ? dayTooltipBackground : nightTooltipBackground);
        tooltipPaint.setColor(tooltipBackground);

        int tooltipTextColor = theme == Theme.DAY ? Color.BLACK : Color.WHITE;
        tooltipDatePaint.setColor(tooltipTextColor);

        tooltipNamePaint.setColor(tooltipTextColor);

        int titleColor = theme == Theme.DAY ? Color.BLACK : Color.WHITE;
        titlePaint.setColor(titleColor);
        emptyPaint.setColor(titleColor);

        int subtitleColor = theme == Theme.DAY ? Color.BLACK : Color.WHITE;
        subtitlePaint.setColor(subtitleColor);
    }


    /**
     * Maps the highest windowed small-chart point linearly from smallTop..smallBottom onto
     * plotTop..plotBottom. Example: smallTop 1728, smallBottom 1824 and a point at 1752 give 1268
     * * 24 / 96 + 230 = 547.
     */
    public final void updateYOffset() {
        float y = this.getMaxYInSmallChartPoint().second;
        float value = y - smallTop;
        float max = smallBottom - smallTop;
        this.yOffset = (plotBottom - plotTop) * value / max + plotTop;
    }

    public final void applyTheme(Theme theme) {
        this.setTheme(theme);
        postInvalidate();
    }

    /**
     * Clears the tooltip and selection state without invalidating, so callers redraw; selectedTime
     * is kept.
     */
    public final void clearSelection() {
        this.tooltipVisible = false;
        this.tooltipRect = null;
        this.selectedPoints.clear();
        this.tooltipNames.clear();
        this.tooltipValues.clear();
        this.tooltipYs.clear();
        this.selectedColors.clear();
        this.tooltipDate = "";
    }


    /**
     * Paints back to front: background, title texts, grid, the small chart's window and dimming,
     * small then main paths, date and axis labels, the selection line and rings, and the tooltip
     * last so it covers the rest.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        if (this.allHidden) {
            canvas.drawText(this.emptyText, emptyX, emptyY, emptyPaint);
        }

        canvas.drawText(this.title, titleX, titleY, titlePaint);

        if (!allHidden)
            canvas.drawText(this.subtitleText, subtitleX, subtitleY, subtitlePaint);

        if (!this.allHidden) {
            for (Float y : gridValues) {
                canvas.drawLine(plotLeft, y, plotRight, y, gridPaint);
            }
        }

        // The window interior takes the background colour. The dim rectangles cover the small
        // chart outside it, and the border rectangles fill the strips between each edge and its
        // handle.
        canvas.drawRect(this.selectionStartHandle, this.selectionTop, selectionEndHandle, this.selectionBottom, this.windowPaint);

        canvas.drawRect(this.smallLeft, this.selectionTop, this.selectionStart, this.selectionBottom, this.dimPaint);
        canvas.drawRect(this.selectionEnd, this.selectionTop, this.smallRight, this.selectionBottom, this.dimPaint);

        canvas.drawRect(this.selectionStart, this.selectionTop, this.selectionStartHandle, this.selectionBottom, this.selectionBorderPaint);
        canvas.drawRect(this.selectionEndHandle, this.selectionTop, this.selectionEnd, this.selectionBottom, this.selectionBorderPaint);

        canvas.drawLine(this.selectionStartHandle, this.selectionTop, this.selectionEndHandle, this.selectionTop, this.selectionBorderPaint);
        canvas.drawLine(this.selectionStartHandle, this.selectionBottom, this.selectionEndHandle, this.selectionBottom, this.selectionBorderPaint);

        for (ChartPath v : linePaths) {
            linePaint.setColor(v.color);
            if (v.visible) {
                canvas.drawPath(v.path, linePaint);
            }
        }

        // chartLinePaint is shared by every series, so alpha is set on each pass: the toggled
        // series gets the animated value and all others full opacity.
        for (int i = 0; i < this.visiblePaths.size(); i++) {
            this.chartLinePaint.setColor(this.visiblePaths.get(i).color);
            if (this.visiblePaths.get(i).visible) {
                if (this.selectedIndex == i) {
                    this.chartLinePaint.setAlpha(this.alpha);
                } else {
                    this.chartLinePaint.setAlpha(255);
                }
                canvas.drawPath(this.visiblePaths.get(i).path, this.chartLinePaint);
            }
        }

        if (!allHidden && !states.isEmpty()) {
            for (Map.Entry<Long, Float> v : xLabels.entrySet()) {
                Date d = new Date(v.getKey());
                String s = isZoomedOut ? hourFormat.format(d) : dayFormat.format(d);
                // Baselines sit 5% of the view height below plotBottom, and the paint centres each
                // label on its x.
                canvas.drawText(s, v.getValue(), plotBottom + height * 5 / 100f, dateLabelPaint);
            }

            // Reads states 0 and 1 once data is set, so drawing then needs two series.
            if (states.get(0).enabled)
                for (Pair<Float, Long> v : leftLabels) {
                    String s = String.valueOf(v.second);
                    canvas.drawText(s, plotLeft, v.first - 10, leftLabelPaint);
                }

            if (states.get(1).enabled)
                for (Pair<Float, Long> v : rightLabels) {
                    String s = String.valueOf(v.second);
                    canvas.drawText(s, plotRight, v.first - 10, rightLabelPaint);
                }
        }

        // Draws one vertical guide at the x of the first selected point, in insertion order.
        if (!selectedPoints.isEmpty())
            for (Map.Entry<Pair<Float, Float>, Integer> p : selectedPoints.entrySet()) {
                canvas.drawLine(p.getKey().first, plotTop, p.getKey().first, plotBottom, this.gridPaint);
                break;
            }

        // Each point gets a series-coloured disc with a background-coloured disc inside it,
        // leaving a ring.
        for (Map.Entry<Pair<Float, Float>, Integer> v : selectedPoints.entrySet()) {
            outerCirclePaint.setColor(v.getValue());
            innerCirclePaint.setColor(backgroundColor);
            canvas.drawCircle(v.getKey().first, v.getKey().second, outerCircleRadius, outerCirclePaint);
            canvas.drawCircle(v.getKey().first, v.getKey().second, innerCircleRadius, innerCirclePaint);

        }

        if (tooltipRect != null)
            canvas.drawRoundRect(tooltipRect, 10, 10, tooltipPaint);

        if (!this.tooltipYs.isEmpty()) {
            canvas.drawText(this.tooltipDate, this.tooltipX, this.tooltipDateY, this.tooltipDatePaint);
        }

        for (int i = 0; i < this.tooltipNames.size(); i++) {
            this.tooltipNamePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(this.tooltipNames.get(i), this.tooltipX, tooltipYs.get(i), this.tooltipNamePaint);
            // Right alignment ends each value at tooltipValueX, while names start at tooltipX.
            this.tooltipValuePaint.setTextAlign(Paint.Align.RIGHT);
            this.tooltipValuePaint.setColor(this.selectedColors.get(i));
            canvas.drawText(this.tooltipValues.get(i), this.tooltipValueX, tooltipYs.get(i), this.tooltipValuePaint);
        }
    }


    /**
     * Lays out everything as fractions of the view size and resets the window to cover the whole
     * small chart. Example for 1080 x 1920: plot x 54..1026 and y 230..1498, small chart y
     * 1728..1824. Integer division truncates the int bounds.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            this.width = w;
            this.height = h;

            plotLeft = width * 5 / 100;
            plotRight = width - plotLeft;
            plotTop = height * 12 / 100;
            // Leaves 10% of the height below the plot for the date labels and the small chart.
            plotBottom = height - plotTop - (height * 10 / 100);

            smallLeft = width * 5 / 100;
            smallRight = width - (smallLeft);
            smallTop = height * 90 / 100;
            smallBottom = smallTop + (height * 5 / 100);

            selectionStart = smallLeft;
            selectionStartHandle = selectionStart + (width / 30f);
            selectionEnd = smallRight;
            selectionEndHandle = selectionEnd - (width / 30f);
            selectionTop = smallTop - height / 50f;
            selectionBottom = smallBottom + height / 50f;

            halfSelectionWidth = (selectionEnd - selectionStart) / 2.0f;

            dateTextSize = height * 2.8f / 100;

            dateLabelPaint.setTextSize(dateTextSize);
            axisLabelPaint.setTextSize(dateTextSize);
            leftLabelPaint.setTextSize(dateTextSize);
            rightLabelPaint.setTextSize(dateTextSize);

            this.touchRange = this.width * 2 / 100f;
            // Example: a height of 1920 gives rings of 19.2 and 9.6 px radius.
            this.outerCircleRadius = this.height / 100f;
            this.innerCircleRadius = this.height * 0.5f / 100f;

            largeTextSize = this.height * 3.2f / 100f;
            smallTextSize = this.height * 2.5f / 100f;
            tooltipDatePaint.setTextSize(this.smallTextSize);
            tooltipNamePaint.setTextSize(this.smallTextSize);
            tooltipValuePaint.setTextSize(this.smallTextSize);
            largeTextPaint.setTextSize(this.largeTextSize);

            // Tooltip rows stack down from the plot's top edge.
            this.tooltipTop = plotTop;
            this.tooltipBottom = this.height / 3f;

            this.tooltipPadding = this.width * 3 / 100f;
            // The map starts with no vertical stretch until the next animateChange.
            this.yOffset = this.plotTop;


            this.titleX = this.plotLeft;
            this.titleY = this.plotTop - (this.height * 4f / 100);
            this.titleSize = this.height * 4f / 100;
            titlePaint.setTextSize(this.titleSize);


            this.subtitleX = this.plotRight;
            this.subtitleY = this.plotTop - (this.height * 4f / 100);
            this.subtitleSize = this.height * 2.5f / 100;
            subtitlePaint.setTextSize(this.subtitleSize);


            emptyX = this.width / 2f;
            emptyY = this.height / 2f;
            emptyTextSize = this.height * 6f / 100f;
            emptyPaint.setTextSize(emptyTextSize);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Tapping the tooltip while zoomed in stretches x from 1 to 10 over 200 ms,
                // pivoting at half the plot's width and height. Each frame starts from the
                // original paths mapped through the selection window, then stretches them.
                if (x > tooltipLeft && x < tooltipRight && y < tooltipBottom && tooltipVisible && !isZoomedOut) {
                    // A copy, because every frame overwrites the shared matrix.
                    final Matrix window = new Matrix(matrix);
                    ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 10);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(200);

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scaleValue = (float) animation.getAnimatedValue();
                            matrix.set(window);
                            matrix.postScale(scaleValue, 1f,
                                    (plotRight - plotLeft) / 2f,
                                    (plotBottom - plotTop) / 2f);

                            for (int i = 0; i < visiblePaths.size(); i++) {
                                final Path p = new Path();
                                p.addPath(originalPaths.get(i).path);
                                p.transform(matrix);
                                transformSeries(matrix);
                                visiblePaths.get(i).path = p;
                            }
                            updateSubtitle();
                            updateLeftLabels();
                            updateRightLabels();

                            postInvalidate();
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Blocks selectAt for the length of the stretch and recomputes
                            // allHidden from the main states.
                            isZooming = true;
                            boolean allHidden = true;
                            for (ChartState state : states) {
                                if (state.enabled) {
                                    allHidden = false;
                                    break;
                                }
                            }

                            DoubleYChartsView.this.allHidden = allHidden;
                            postInvalidate();
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // On finish the title changes, the selection is cleared and
                            // isZoomedOut flips, so date labels switch to hourFormat and the tap
                            // that zooms back out becomes active.
                            title = "Zoomed Out";
                            clearSelection();
                            isZoomedOut = !isZoomedOut;
                            isZooming = false;
                            if (tickListener != null)
                                tickListener.onTick(selectedTime);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    animator.start();
                }

                // A tap between the view top and plotTop while zoomed out runs the reverse
                // stretch. It cannot fire on the same event as the tooltip branch, which needs
                // isZoomedOut false and does not change it at start.
                if (y < plotTop && y > 0 && isZoomedOut) {
                    final Matrix window = new Matrix(matrix);
                    // The scale runs from 10 down to 1 on a copy of the matrix taken at this tap.
                    ValueAnimator animator = ValueAnimator.ofFloat(10, 1.0f);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(200);

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scaleValue = (float) animation.getAnimatedValue();
                            matrix.set(window);
                            matrix.postScale(scaleValue, 1f,
                                    (plotRight - plotLeft) / 2f,
                                    (plotBottom - plotTop) / 2f);

                            for (int i = 0; i < visiblePaths.size(); i++) {
                                final Path p = new Path();
                                p.addPath(originalPaths.get(i).path);
                                p.transform(matrix);
                                transformSeries(matrix);
                                visiblePaths.get(i).path = p;
                            }
                            updateSubtitle();
                            updateLeftLabels();
                            updateRightLabels();

                            postInvalidate();
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Flips back at the start, so the frames already use the day date
                            // format.
                            isZoomedOut = !isZoomedOut;
                            postInvalidate();

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Restores the caller's title and reports 0 to tickListener.
                            DoubleYChartsView.this.title = chartTitle;
                            boolean allHidden = true;
                            for (ChartState state : states) {
                                if (state.enabled) {
                                    allHidden = false;
                                    break;
                                }
                            }
                            DoubleYChartsView.this.allHidden = allHidden;
                            if (tickListener != null)
                                tickListener.onTick(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();
                }

                // Tested in this order: the left handle zone from 10% of the width left of
                // selectionStart up to the start handle, the mirrored right zone, the strip
                // between the handles, then the main plot. y must lie strictly inside
                // smallTop..smallBottom, not the taller window rectangle. Example: width 1080
                // gives a left zone reaching 108 px out and 36 px in.
                touchMode = (y > smallTop && y < smallBottom && x > (selectionStart - (width * 10 / 100f)) && x < selectionStartHandle) ? TouchMode.LEFT_EDGE :
                        (y > smallTop && y < smallBottom && x > selectionEndHandle && x < (selectionEnd + (width * 10 / 100f))) ? TouchMode.RIGHT_EDGE :
                                (y > smallTop && y < smallBottom && x >= selectionStartHandle && x <= selectionEndHandle) ? TouchMode.MOVE :
                                        (x > plotLeft && x < plotRight && y > plotTop && y < plotBottom) ? TouchMode.SELECT : TouchMode.NONE;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == TouchMode.MOVE) {
                    // Keeps the window width and centres it on the finger; a move that would reach
                    // either small-chart edge is dropped, with no redraw.
                    if (x - halfSelectionWidth > smallLeft && x + halfSelectionWidth < smallRight) {
                        this.selectionStart = x - halfSelectionWidth;
                        this.selectionEnd = x + halfSelectionWidth;
                        this.selectionStartHandle = this.selectionStart + (width / 30f);
                        this.selectionEndHandle = this.selectionEnd - (width / 30f);
                        this.halfSelectionWidth = (this.selectionEnd - this.selectionStart) / 2;
                    } else {
                        break;
                    }
                } else if (touchMode == TouchMode.LEFT_EDGE) {
                    // The start edge must stay right of smallLeft and 15% of the width, in integer
                    // arithmetic, left of the end handle. Example: width 1080 needs a gap of 162
                    // px.
                    if (x < this.selectionEndHandle - (width * 15 / 100) && x > smallLeft) {
                        this.selectionStart = x;
                        this.selectionStartHandle = this.selectionStart + (width / 30f);
                        this.halfSelectionWidth = (this.selectionEnd - selectionStart) / 2;
                    } else {
                        break;
                    }
                } else if (touchMode == TouchMode.RIGHT_EDGE) {
                    // Mirror rule for the end edge.
                    if (x > this.selectionStartHandle + (width * 15 / 100) && x < smallRight) {
                        this.selectionEnd = x;
                        this.selectionEndHandle = this.selectionEnd - (width / 30f);
                        this.halfSelectionWidth = (this.selectionEnd - this.selectionStart) / 2;
                    } else {
                        break;
                    }
                } else if (touchMode == TouchMode.SELECT) {
                    // Keeps the tooltip; breaking here skips the clear and re-fit below.
                    selectAt(x);
                    break;
                } else {
                    break;
                }
                // Reached only after the window changed: drops the tooltip, then re-fits the plot.
                clearSelection();
                animateChange();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // UP and CANCEL report the event as not handled; every other action, including
                // ones not listed, returns true.
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the charts shown by this view.
     *
     */
    public void setData(List<Chart> charts_) {
        // Resets every series list and the selection before rebuilding them.
        this.charts.clear();
        this.charts.addAll(charts_);
        this.allHidden = false;
        this.visiblePaths.clear();
        this.linePaths.clear();
        this.originalPaths.clear();
        this.states.clear();
        this.originalStates.clear();
        this.smallStates.clear();

        this.clearSelection();

        // With an empty list nothing is rebuilt, and animateChange runs on empty lists.
        if (!charts_.isEmpty()) {
            this.maxX = Float.MIN_VALUE;
            this.minX = Float.MAX_VALUE;
            this.maxY = Float.MIN_VALUE;
            this.minY = Float.MAX_VALUE;

            // Only charts 0 and 1 are scanned and the scale arrays hold two entries, so a third
            // chart would index past them in the loop below.
            List<ChartPoint2> points1 = charts_.get(0).points;
            for (ChartPoint2 ch : points1) {
                if (ch.time > this.maxX) this.maxX = ch.time;
                if (ch.time < this.minX) this.minX = ch.time;
                if (ch.value > this.maxY) this.maxY = ch.value;
                if (ch.value < this.minY) this.minY = ch.value;
            }

            // The left axis labels take series 0's colour.
            this.leftLabelPaint.setColor(charts_.get(0).color);

            // Both y scales are negative because the top edge lies above the bottom. Example:
            // values 0..100 on a plot of 230..1498 give scaleY -12.68, so 100 maps to 1498 - 1268
            // = 230.
            this.smallScaleX[0] = (smallRight - smallLeft) / (maxX - minX);
            this.smallScaleY[0] = (smallTop - smallBottom) / (maxY - minY);

            this.scaleX[0] = (plotRight - plotLeft) / (maxX - minX);
            this.scaleY[0] = (plotTop - plotBottom) / (maxY - minY);
            this.minYs[0] = minY;

            // The second scan restarts the bounds, so series 1's scales use its own time and value
            // ranges.
            if (charts_.size() >= 2) {
                this.maxX = Float.MIN_VALUE;
                this.minX = Float.MAX_VALUE;
                this.maxY = Float.MIN_VALUE;
                this.minY = Float.MAX_VALUE;

                List<ChartPoint2> points2 = charts_.get(1).points;

                for (ChartPoint2 ch : points2) {
                    if (ch.time > this.maxX) this.maxX = ch.time;
                    if (ch.time < this.minX) this.minX = ch.time;
                    if (ch.value > this.maxY) this.maxY = ch.value;
                    if (ch.value < this.minY) this.minY = ch.value;
                }

                // The right axis labels take series 1's colour.
                this.rightLabelPaint.setColor(charts_.get(1).color);
                this.smallScaleX[1] = (smallRight - smallLeft) / (maxX - minX);
                this.smallScaleY[1] = (smallTop - smallBottom) / (maxY - minY);
                this.scaleX[1] = (plotRight - plotLeft) / (maxX - minX);
                this.scaleY[1] = (plotTop - plotBottom) / (maxY - minY);
                this.minYs[1] = minY;
            }

        }
        for (int i = 0; i < charts.size(); i++) {
            Map<ChartPoint2, Pair<Float, Float>> plotValues = new LinkedHashMap<>();
            Map<ChartPoint2, Pair<Float, Float>> smallValues = new LinkedHashMap<>();
            Path smallPath = new Path();
            Path plotPath = new Path();

            List<ChartPoint2> points = charts.get(i).points;

            // Needs at least one point in each chart.
            float x = (points.get(0).time - minX) * this.smallScaleX[i] + smallLeft;
            float y = (points.get(0).value - minYs[i]) * this.smallScaleY[i] + smallBottom;

            float xv = (points.get(0).time - minX) * this.scaleX[i] + plotLeft;
            float yv = (points.get(0).value - minYs[i]) * this.scaleY[i] + plotBottom;

            smallPath.moveTo(x, y);
            plotPath.moveTo(xv, yv);

            // plotValues holds main-plot positions and smallValues holds small-chart
            // positions.
            plotValues.put(points.get(0), new Pair<>(xv, yv));
            smallValues.put(points.get(0), new Pair<>(x, y));

            for (int k = 1; k < points.size(); k++) {

                x = (points.get(k).time - minX) * this.smallScaleX[i] + smallLeft;
                y = (points.get(k).value - minYs[i]) * this.smallScaleY[i] + smallBottom;

                xv = (points.get(k).time - minX) * this.scaleX[i] + plotLeft;
                yv = (points.get(k).value - minYs[i]) * this.scaleY[i] + plotBottom;

                smallPath.lineTo(x, y);
                plotPath.lineTo(xv, yv);

                plotValues.put(points.get(k), new Pair<>(xv, yv));
                smallValues.put(points.get(k), new Pair<>(x, y));
            }


            // The small-chart path is drawn as built; only the main-plot paths are transformed
            // later.
            ChartPath smallPaths = new ChartPath();
            smallPaths.name = charts.get(i).name;
            smallPaths.color = charts.get(i).color;
            smallPaths.path = smallPath;
            smallPaths.visible = charts.get(i).visible;
            this.linePaths.add(smallPaths);

            ChartPath vPaths = new ChartPath();
            vPaths.name = charts_.get(i).name;
            vPaths.color = charts_.get(i).color;
            vPaths.path = plotPath;
            vPaths.visible = charts_.get(i).visible;

            ChartPath cPaths = new ChartPath();
            cPaths.name = charts_.get(i).name;
            cPaths.color = charts_.get(i).color;
            // Shares plotPath with vPaths. animateChange swaps a new Path into visiblePaths, so the
            // original is never transformed in place.
            cPaths.path = plotPath;
            cPaths.visible = charts_.get(i).visible;

            this.visiblePaths.add(vPaths);
            this.originalPaths.add(cPaths);

            ChartState vState = new ChartState();
            vState.values = plotValues;
            vState.name = charts_.get(i).name;
            vState.type = charts_.get(i).type;
            vState.color = charts_.get(i).color;
            vState.enabled = charts_.get(i).visible;

            ChartState sState = new ChartState();
            sState.values = smallValues;
            sState.name = charts_.get(i).name;
            sState.type = charts_.get(i).type;
            sState.color = charts_.get(i).color;
            sState.enabled = charts_.get(i).visible;

            // The same state object goes into states and originalStates. transformSeries only
            // clears states and builds new objects, so originalStates keeps the untransformed
            // positions.
            this.states.add(vState);
            this.originalStates.add(vState);
            this.smallStates.add(sState);
        }

        // Fits the new paths to the current window and builds the labels.
        animateChange();
    }

    /**
     * Shows or hides the series at index, as the legend reports it. The small chart changes at
     * once; the plot fades the series while the source top moves from the current yOffset to the
     * one that fits the series now visible (it stays put when none is).
     */
    public void onItemToggled(int index, boolean visible) {
        // Mode 0 fades the series in and 1 fades it out, as AlphaAnimatorUpdateListener reads it.
        int mode = visible ? 0 : 1;
        this.linePaths.get(index).visible = visible;
        this.smallStates.get(index).enabled = visible;
        // Limits onDraw's alpha to this series.
        this.selectedIndex = index;
        float from = this.yOffset;
        // With no enabled series getMaxYInSmallChartPoint finds no point, so yOffset is left as it
        // is.
        if (this.smallStates.stream().anyMatch(it -> it.enabled)) updateYOffset();
        // The animated value is the source top y that AlphaAnimatorUpdateListener maps to plotTop
        // on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(from, this.yOffset);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new AlphaAnimatorUpdateListener(this, mode));
        animator.addListener(new SeriesVisibilityListener(this, mode, index, visible));
        animator.start();
    }

    /**
     * Stores the listener the zoom animations call; null turns those calls off.
     */
    public void setOnItemClickListener(TickListener listener) {
        this.tickListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        // Kept separately because zooming in overwrites title and zooming out copies this value
        // back.
        chartTitle = title;
        postInvalidate();
    }
}
