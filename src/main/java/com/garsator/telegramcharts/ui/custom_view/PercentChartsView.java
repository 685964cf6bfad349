/*
 * Draws a 100%-stacked area chart of six input series, with a preview strip and a draggable window
 * below it, a tap tooltip, and a pie mode showing each series' average share inside the window.
 * setData and toggleChart run buildPercentSeries to turn raw values into per-time shares and
 * cumulative boundaries, then buildChartPaths to make closed fill paths and point positions in
 * plot and preview space. applyTransform then maps the untransformed plot paths through a matrix
 * that stretches the handle span across the plot, and rebuilds what onDraw reads: displayed
 * points, date ticks, range text, grid lines and pie slices. Drags in the preview move the handles
 * or the window and re-run applyTransform. Taps in the plot fill the tooltip lists, and a tap on
 * the tooltip or above the plot spins the paths before switching between area and pie mode.
 * onSizeChanged must run before setData, since every edge and scale comes from the view's size.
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

import com.garsator.telegramcharts.ui.custom_view.chart.Chart;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPath;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint2;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartSeries;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartStateHolder;
import com.garsator.telegramcharts.ui.custom_view.chart.TouchMode;
import com.garsator.telegramcharts.ui.custom_view.chart.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PercentChartsView extends View {

    public static String TAG = BarChartsView.class.getSimpleName();
    private float rangeTextY;
    /**
     * Rounded-rectangle bounds of the tooltip background; null hides it, and layoutTooltip sets it
     * once there are rows.
     */
    private RectF selectionRect;

    /**
     * Patterns are fixed and use the default locale for day and month names: shortDateFormat
     * labels the x axis, tooltipDateFormat titles the tooltip and rangeDateFormat builds the range
     * text.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd MMM");
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat tooltipDateFormat = new SimpleDateFormat("E, dd MMM yyyy");
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat rangeDateFormat = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * Starting values that the scan in setData replaces with the smallest and largest time among
     * visible series; minX is the time drawn at the left edge of both plot and preview.
     */
    private float maxX = Float.MIN_VALUE;
    private float minX = Float.MAX_VALUE;

    /**
     * Parallel tooltip rows: index i of valueTexts, percentTexts, valueColors and tooltipRowYs
     * describes the same row, and onDraw indexes all four by the same i, so they must stay the
     * same length.
     */
    private List<String> valueTexts = new ArrayList<>();
    private List<String> percentTexts = new ArrayList<>();

    /**
     * Theme colors as hex strings for Color.parseColor; eight-digit values carry alpha in the
     * first two digits.
     */
    private String dayBackgroundColor = "#ffffff";
    private String dayLabelColor = "#919193";
    private String dayMaskColor = "#f5f8f9";
    private String dayWindowColor = "#7fdbe7f0";
    private String dayGridColor = "#7f919193";

    private String dayFrameColor = "#f5f8f9";

    private String nightBackgroundColor = "#1d2733";
    private String nightLabelColor = "#9aa2ac";
    private String nightMaskColor = "#19232e";
    private String nightWindowColor = "#7f2b4256";
    private String nightGridColor = "#7f868f99";

    private String nightFrameColor = "#202b38";

    public PercentChartsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    private PercentChartsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Pixel edges of the main plot and the preview strip, set in onSizeChanged. plotLeft equals
     * previewLeft and plotRight equals previewRight, which is why applyTransform can treat handle
     * x positions from the preview as plot x positions.
     */
    private int plotLeft = 0;
    private int plotRight = 0;
    private int plotTop = 0;
    private int plotBottom = 0;
    private int previewLeft = 0;
    private int previewTop = 0;
    private int previewRight = 0;
    private int previewBottom = 0;
    /**
     * Half-width in px of the band around a touch in which a point counts as selected; 2% of the
     * view width.
     */
    private float touchSlop = 0;
    private int backgroundColor = Color.WHITE;

    private Paint windowFillPaint = new Paint();
    private Paint maskPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint gridPaint = new Paint();
    private Paint linePaint = new Paint();
    private Paint seriesPaint = new Paint();
    private Paint dateLabelPaint = new Paint();
    private Paint valueLabelPaint = new Paint();
    private Paint highlightPaint = new Paint();
    private Paint strokeOnlyPaint = new Paint();
    private Paint shadowPaint = new Paint();
    private Paint tooltipValuePaint = new Paint();
    private Paint tooltipCountPaint = new Paint();
    private Paint tooltipTitlePaint = new Paint();
    private Paint headerPaint = new Paint();

    /**
     * Set on ACTION_DOWN from the zone that was hit, and read on ACTION_MOVE to decide what the
     * drag changes.
     */
    private int touchMode = TouchMode.NONE;

    /**
     * animatedPaths are the plot areas onDraw fills. originalPaths hold the same series'
     * untransformed plot geometry, so each transform starts from them and never compounds.
     * fillPaths are the preview strip's areas and are never transformed. All three follow
     * enabled-series order.
     */
    public List<ChartPath> animatedPaths = new ArrayList<>();
    public List<ChartPath> originalPaths = new ArrayList<>();
    public List<ChartPath> fillPaths = new ArrayList<>();
    /**
     * A set, so repeated runs of computeGridLines add no duplicate y values; insertion order runs
     * from the bottom line up.
     */
    private LinkedHashSet<Float> gridLines = new LinkedHashSet<>();

    /**
     * sourceSeries keeps each enabled series' point positions in untransformed plot space.
     * displaySeries is rebuilt from it on every transform and is what the tooltip hit test reads.
     * previewSeries holds positions in preview space for the pie averages.
     */
    public List<ChartStateHolder> displaySeries = new ArrayList<>();
    public List<ChartStateHolder> sourceSeries = new ArrayList<>();
    public List<ChartStateHolder> previewSeries = new ArrayList<>();

    private List<Integer> valueColors = new ArrayList<>();

    /**
     * Text drawn above the plot in pie mode; a tap above plotTop in pie mode spins back to the
     * areas. setTitle replaces the text.
     */
    private String zoomOutLabel = "Zoom Out";
    private Paint zoomButtonPaint = new Paint();
    private float zoomTextSize = 40f;
    private float zoomLabelX = 0;
    private float zoomLabelY = 0;

    private String noDataText = "NO DATA";
    private Paint noDataPaint = new Paint();
    private float noDataTextSize = 40f;
    private float noDataX = 0;
    private float noDataY = 0;

    private String rangeText = "";
    private Paint rangeLabelPaint = new Paint();
    private float rangeTextSize = 20f;
    private float rangeTextX = 0;


    /**
     * Window geometry in the preview: leftHandleX and rightHandleX are the outer edges of the
     * selection, and windowStartX and windowEndX the inner edges, so each handle is width/30 wide.
     * windowTop and windowBottom reach height/50 beyond the preview strip.
     */
    private float leftHandleX = 0;
    private float windowStartX = 0;
    private float rightHandleX = 0;
    private float windowEndX = 0;
    private float windowTop = 0;
    private float windowBottom = 0;
    /**
     * Tooltip box edges from layoutTooltip; ACTION_DOWN also uses them as the tap target that
     * starts the spin into pie mode.
     */
    private float tooltipLeft = 0f;
    private float tooltipRight = 0f;
    private float tooltipTop = 0f;
    private float tooltipBottom = 0f;

    /**
     * previewXScale is pixels per time unit in the preview strip, and plotXScale is pixels per time
     * unit in the main plot. Both are set in setData.
     */
    private float previewXScale = 0;
    private float plotXScale = 0;
    /**
     * Half the distance between the handles; a window drag keeps it fixed so the window slides
     * without resizing.
     */
    private float handleHalfWidth = 0f;
    private float axisTextSize = 30f;
    private float headerTextSize = 0f;
    private float tooltipTextSize = 0f;
    private String tooltipDate = "";

    /**
     * One pair per displayed series: its color and its average percent share inside the window,
     * from computePieSlices.
     */
    private List<Pair<Integer, Float>> pieSlices = new ArrayList<>();
    /**
     * Package-visible; FadeAnimatorListener resets its alpha to 255 at the end of a toggle spin.
     */
    Paint pieSlicePaint = new Paint();
    private RectF pieBounds = new RectF();
    private Path pieLabelPath = new Path();
    private Paint pieLabelPaint = new Paint();
    /**
     * True when no displayed series is enabled: onDraw then shows noDataText and hides the range
     * text, date labels, value labels and grid. The spin listeners set it when a spin starts.
     */
    boolean noDataShown = false;

    private boolean tooltipVisible = false;
    /**
     * tooltipTextX is the left edge for the left-aligned percent column, and tooltipValueX the
     * right edge for the right-aligned count column.
     */
    float tooltipTitleY = 0f;
    float tooltipTextX = 0f;
    float tooltipValueX = 0f;

    private List<Float> tooltipRowYs = new ArrayList<>();
    private float tooltipPadding = 0;

    /**
     * Switches onDraw between the areas with axes and tooltip, and the pie of window averages;
     * only the spin listeners in onTouchEvent flip it.
     */
    boolean pieChartMode = false;

    @SuppressLint("UseSparseArrays")
    private Map<Long, Float> dateTicks = new HashMap<>();
    /**
     * (y, label) pairs for the percent axis, built by computeGridLines.
     */
    private List<Pair<Float, Long>> yAxisLabels = new ArrayList<>();
    /**
     * Output of buildPercentSeries: the visible series only, with percent points, consumed by
     * buildChartPaths.
     */
    private List<ChartSeries> enabledSeries = new ArrayList<>();

    /**
     * Every input series as passed to setData, hidden ones included; toggleChart changes their
     * visible flags in place.
     */
    public List<Chart> inputData = new ArrayList<>();

    /**
     * Sets styles, stroke widths and text alignment once. Colors come from setTheme at the end,
     * and sizes that depend on the view are overwritten in onSizeChanged.
     */
    private void initPaints() {
        windowFillPaint.setStyle(Paint.Style.FILL);
        windowFillPaint.setStrokeWidth(1f);

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(3f);

        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(1f);

        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStrokeWidth(2f);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2f);

        seriesPaint.setStyle(Paint.Style.FILL);
        seriesPaint.setStrokeWidth(3f);

        dateLabelPaint.setStyle(Paint.Style.FILL);
        dateLabelPaint.setStrokeWidth(1f);
        dateLabelPaint.setTextSize(40f);
        dateLabelPaint.setTextAlign(Paint.Align.CENTER);

        valueLabelPaint.setStyle(Paint.Style.FILL);
        valueLabelPaint.setStrokeWidth(1f);
        valueLabelPaint.setTextSize(40f);
        valueLabelPaint.setTextAlign(Paint.Align.LEFT);

        highlightPaint.setStrokeWidth(2f);
        highlightPaint.setStyle(Paint.Style.FILL);

        strokeOnlyPaint.setStrokeWidth(2f);
        highlightPaint.setStyle(Paint.Style.FILL);

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(12f, 0f, 0f, Color.GRAY);
        // The software layer lets the shadow layer on shadowPaint render around the tooltip's
        // rounded rectangle; on older Android versions, hardware rendering draws shadow layers
        // only for text.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);

        tooltipTitlePaint.setStyle(Paint.Style.FILL);
        tooltipTitlePaint.setTextAlign(Paint.Align.LEFT);
        tooltipTitlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        tooltipValuePaint.setStyle(Paint.Style.FILL);
        tooltipValuePaint.setTextAlign(Paint.Align.LEFT);
        tooltipValuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        tooltipCountPaint.setStyle(Paint.Style.FILL);
        tooltipCountPaint.setTextAlign(Paint.Align.LEFT);
        tooltipCountPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setTextAlign(Paint.Align.LEFT);

        zoomButtonPaint.setStyle(Paint.Style.FILL);
        zoomButtonPaint.setStrokeWidth(1f);
        zoomButtonPaint.setTextSize(40f);
        zoomButtonPaint.setTextAlign(Paint.Align.LEFT);
        zoomButtonPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));


        rangeLabelPaint.setStyle(Paint.Style.FILL);
        rangeLabelPaint.setStrokeWidth(1f);
        rangeLabelPaint.setTextSize(20f);
        rangeLabelPaint.setTextAlign(Paint.Align.RIGHT);


        noDataPaint.setStyle(Paint.Style.FILL);
        noDataPaint.setStrokeWidth(1f);
        noDataPaint.setTextSize(40f);
        noDataPaint.setTextAlign(Paint.Align.CENTER);


        pieLabelPaint.setStyle(Paint.Style.FILL);
        pieLabelPaint.setStrokeWidth(5f);
        pieLabelPaint.setTextSize(40f);
        pieLabelPaint.setTextAlign(Paint.Align.CENTER);

        pieSlicePaint.setStyle(Paint.Style.FILL);
        pieSlicePaint.setStrokeWidth(1f);

        setTheme(Theme.DAY);
    }


    final Matrix transformMatrix = new Matrix();

    /**
     * Maps the selected window onto the full plot width and refreshes all state derived from it.
     * Call it after the handles move and after any rotation, since it rebuilds transformMatrix
     * from the handles.
     */
    final void applyTransform() {
        transformMatrix.reset();
        // Three point pairs fix an affine map, and because y values are unchanged it only scales
        // and shifts x. Example: handles at 200 and 600 with plotLeft 54 and plotRight 1026 give
        // scale 972/400 = 2.43, so x 400 maps to 54 + 200*2.43 = 540.
        float[] src = {leftHandleX, plotTop, leftHandleX, plotBottom, rightHandleX, plotTop, rightHandleX, plotBottom};
        float[] dst = {plotLeft, plotTop, plotLeft, plotBottom, plotRight, plotTop, plotRight, plotBottom};
        transformMatrix.setPolyToPoly(src, 0, dst, 0, 3);
        for (int i = 0; i < animatedPaths.size(); i++) {
            // Each copy starts from the untransformed original, and assigning it replaces only the
            // animatedPaths entry, so originalPaths stay as the base for the next transform.
            Path pathCopy = new Path();
            pathCopy.addPath(originalPaths.get(i).path);
            pathCopy.transform(transformMatrix);
            // Rebuilds displaySeries and dateTicks and empties gridLines, which the three calls
            // after the loop read. With no paths, the loop body never runs and the previous values
            // remain.
            transformSeries(transformMatrix);
            animatedPaths.get(i).path = pathCopy;
        }
        updateRangeText();
        computeGridLines();
        // Reads previewSeries and the handle positions, so the averages follow the window itself
        // rather than the matrix.
        computePieSlices();
        postInvalidate();
    }


    /**
     * Applies the matrix's affine part to every point of sourceSeries, writing the results into
     * new displaySeries holders, and picks which points get a date label. Requires a non-empty
     * sourceSeries, because it reads the first series' size; applyTransform calls it only while
     * looping over paths, which exist one per source series.
     */
    void transformSeries(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the six affine entries are read; the perspective row is ignored, which covers the
        // scale-and-shift and rotation matrices this view builds.
        float m00 = values[Matrix.MSCALE_X];
        float m01 = values[Matrix.MSKEW_X];
        float m02 = values[Matrix.MTRANS_X];
        float m10 = values[Matrix.MSKEW_Y];
        float m11 = values[Matrix.MSCALE_Y];
        float m12 = values[Matrix.MTRANS_Y];

        dateTicks.clear();
        displaySeries.clear();
        gridLines.clear();

        // The width of today's date in the short format, plus 50 px, is used as the spacing for
        // every label.
        String todayLabel = shortDateFormat.format(new Date());
        float labelWidth = dateLabelPaint.measureText(todayLabel) + 50f;
        // Example: plot width 980 px and label width 130 px gives 7 labels. With 112 points the
        // step is 16. Both are at least 1, so fewer points than labels label every point.
        int maxLabelsVisible = Math.max(1, (int) ((plotRight - plotLeft) / labelWidth));
        int dataSize = sourceSeries.get(0).values.size();
        int labelStep = Math.max(1, dataSize / maxLabelsVisible);

        for (int i = 0; i < sourceSeries.size(); i++) {
            ChartStateHolder transformedSeries = new ChartStateHolder();
            Map<ChartPoint, Pair<Float, Float>> transformedValues = new LinkedHashMap<>();
            float index = 0;

            for (Map.Entry<ChartPoint, Pair<Float, Float>> entry : sourceSeries.get(i).values.entrySet()) {
                ChartPoint key = entry.getKey();
                float x = entry.getValue().first;
                float y = entry.getValue().second;

                float newX = x * m00 + y * m01 + m02;
                float newY = x * m10 + y * m11 + m12;

                transformedValues.put(key, new Pair<>(newX, newY));
                // Dividing the step by the x scale labels more points as the window narrows: step
                // 16 at scale 2 labels every 8th point. Keys are times, so a later series with the
                // same times replaces ticks rather than adding them.
                if (index % Math.ceil(labelStep / m00) == 0) {
                    dateTicks.put(entry.getKey().time, newX);
                }
                index++;
            }

            transformedSeries.values = transformedValues;
            transformedSeries.name = sourceSeries.get(i).name;
            transformedSeries.type = sourceSeries.get(i).type;
            transformedSeries.color = sourceSeries.get(i).color;
            // The enabled flag is carried over so the no-data check and the tooltip see the legend
            // state.
            transformedSeries.enabled = sourceSeries.get(i).enabled;
            displaySeries.add(transformedSeries);
        }
    }

    /**
     * Fills the tooltip lists from the points under touchX and lays out the box; does nothing in
     * pie mode. If no point falls in the band, the previous tooltip stays as it was.
     */
    private void showTooltipAt(float touchX) {
        if (pieChartMode) return;

        boolean isFirst = true;
        // Перебираем серии в обратном порядке
        for (int i = displaySeries.size() - 1; i >= 0; i--) {
            Map<ChartPoint, Pair<Float, Float>> series = displaySeries.get(i).values;

            for (Map.Entry<ChartPoint, Pair<Float, Float>> entry : series.entrySet()) {
                float cx = entry.getValue().first;

                // A point matches when its displayed x lies strictly within touchSlop of the
                // touch. Only the first match per series is taken, which is the earliest in time,
                // because the maps keep time order.
                if (cx < touchX + touchSlop && cx > touchX - touchSlop) {
                    // Old rows are cleared only on the first match, so a touch that hits nothing
                    // leaves the last tooltip in place.
                    if (isFirst) {
                        selectionRect = null;
                        percentTexts.clear();
                        valueTexts.clear();
                        tooltipRowYs.clear();
                        valueColors.clear();
                        tooltipDate = "";
                        isFirst = false;
                    }
                    // A disabled series still ends its search and re-runs layout, but adds no row.
                    // Series run from last to first, so rows list from the top band down, and
                    // tooltipDate ends as the date of the last enabled series visited.
                    if (displaySeries.get(i).enabled) {
                        // The point's percent share, formatted with two decimals.
                        String formattedValue = String.format(Locale.getDefault(), "%.2f", entry.getKey().percent) + "%" + "  " + displaySeries.get(i).name;
                        percentTexts.add(formattedValue);
                        // The raw series value, shown as the count column.
                        valueTexts.add(String.valueOf(entry.getKey().value));
                        valueColors.add(displaySeries.get(i).color);
                        tooltipDate = tooltipDateFormat.format(new Date(entry.getKey().time));
                    }

                    // Runs once per matching series, so the box is laid out again as rows
                    // accumulate; the final call sizes it for all rows.
                    layoutTooltip(cx);
                    break;
                }
            }
        }
        postInvalidate();
    }

    /**
     * Places the title and rows vertically from tooltipTop and sizes the box to the widest line,
     * centered on the selected x and kept inside the view. Returns early when there are no rows,
     * leaving tooltipVisible unchanged.
     */
    private void layoutTooltip(float centerX) {
        if (percentTexts.isEmpty()) return;

        // The title baseline sits 1.5 text sizes below the top, and each following line is one
        // text size plus 10 px lower.
        float y = tooltipTop + tooltipTextSize * 1.5f;

        tooltipRowYs.clear();
        float maxTextWidth = 0f;

        tooltipTitleY = y;
        y = y + tooltipTextSize + 10f;
        // The title width is measured on today's date in the tooltip format.
        float titleWidth = tooltipTitlePaint.measureText(tooltipDateFormat.format(new Date())) + tooltipPadding;
        maxTextWidth = Math.max(maxTextWidth, titleWidth);

        for (int i = 0; i < percentTexts.size(); i++) {
            tooltipRowYs.add(y);

            float countWidth = tooltipValuePaint.measureText(valueTexts.get(i));
            float dateWidth = tooltipValuePaint.measureText(percentTexts.get(i));
            // The percent text is counted twice, plus the count and one padding, which leaves a
            // gap between the left and right columns.
            float totalWidth = dateWidth * 2 + countWidth + tooltipPadding;
            maxTextWidth = Math.max(maxTextWidth, totalWidth);

            y = y + tooltipTextSize + 10f;
        }

        float tooltipWidth = maxTextWidth;
        float half = tooltipWidth / 2f;

        // Example: center 100 and width 300 give left -50, so the box moves to 0..300. The right
        // clamp runs second, so a box wider than the view ends at the view's right edge.
        tooltipLeft = centerX - half;
        tooltipRight = centerX + half;

        if (tooltipLeft < 0) {
            tooltipLeft = 0;
            tooltipRight = tooltipLeft + tooltipWidth;
        }
        if (tooltipRight > width) {
            tooltipRight = width;
            tooltipLeft = tooltipRight - tooltipWidth;
        }
        tooltipTextX = tooltipLeft + tooltipPadding;
        tooltipValueX = tooltipRight - tooltipPadding;

        tooltipBottom = y;

        selectionRect = new RectF(tooltipLeft, tooltipTop, tooltipRight, tooltipBottom);
        tooltipVisible = true;
    }

    // Average percentage of each series inside the selected window
    private void computePieSlices() {
        pieSlices.clear();
        // previewSeries and displaySeries share an index, since both are built in enabled-series
        // order.
        for (int i = 0; i < displaySeries.size(); i++) {
            // The preview's points share the handles' x.
            Map<ChartPoint, Pair<Float, Float>> values = previewSeries.get(i).values;
            float percentSum = 0f;
            int count = 0;
            for (Map.Entry<ChartPoint, Pair<Float, Float>> entry : values.entrySet()) {
                // The bounds are strict, so a point exactly at a handle is not counted. Example:
                // shares 20, 30 and 40 inside the window average to 30.
                if (entry.getValue().first > leftHandleX && entry.getValue().first < rightHandleX) {
                    percentSum += entry.getKey().percent;
                    count++;
                }
            }
            pieSlices.add(new Pair<>(displaySeries.get(i).color, percentSum / count));
        }
    }

    /**
     * Finds the leftmost and rightmost date ticks near the visible plot and formats their dates as
     * "start - end".
     */
    private void updateRangeText() {
        float leftX = width;
        // Example: width 1080 gives padding 108, so ticks with x in (-1.08, 1188) are considered,
        // and on equal x the later tick visited wins. If no tick is in range, both times stay 0.
        float padding = width * 10 / 100f;
        float rightX = 0f;

        long startTime = 0;
        long endTime = 0;

        for (Map.Entry<Long, Float> e : dateTicks.entrySet()) {
            float v = e.getValue();
            long time = e.getKey();

            if (v > (0f - (padding / 100)) && v < (width + padding)) {
                if (v <= leftX) {
                    leftX = v;
                    startTime = time;
                }

                if (v >= rightX) {
                    rightX = v;
                    endTime = time;
                }
            }
        }

        rangeText = rangeDateFormat.format(new Date(startTime)) + " - " + rangeDateFormat.format(new Date(endTime));
    }

    /**
     * Places horizontal lines at every fifth of the plot height from the bottom up and labels them
     * in percent, counting up by 20.
     */
    private void computeGridLines() {
        yAxisLabels.clear();
        float plotHeight = plotBottom - plotTop;
        float lineSpacing = plotHeight / 5f;

        // Example: plotTop 230 and plotBottom 1498 give spacing 253.6 and lines near 1498, 1244.4,
        // 990.8, 737.2 and 483.6; plotTop itself fails the strict test.
        for (float y = plotBottom; y > plotTop; y -= lineSpacing) {
            gridLines.add(y);
        }

        float bottomValue = 0;
        // Labels follow the set's bottom-up insertion order, so the bottom line reads 0 and the
        // top one 80.
        for (float v : gridLines) {
            yAxisLabels.add(new Pair<>(v, (long) Math.round(bottomValue)));
            bottomValue += 20;
        }
    }

    /**
     * Maps the day or night palette onto the paints. The window interior takes the background
     * color and the area outside the handles the mask color, so the selection reads as a cut-out
     * of the preview.
     */
    private void setTheme(Theme theme) {
        int bgColor = Color.parseColor(theme == Theme.DAY ? dayBackgroundColor : nightBackgroundColor);
        backgroundColor = bgColor;
        windowFillPaint.setColor(bgColor);

        int textColor = Color.parseColor(theme == Theme.DAY ? dayLabelColor : nightLabelColor);
        dateLabelPaint.setColor(textColor);
        valueLabelPaint.setColor(textColor);

        int maskColor = Color.parseColor(theme == Theme.DAY ? dayMaskColor : nightMaskColor);
        maskPaint.setColor(maskColor);

        int windowColor = Color.parseColor(theme == Theme.DAY ? dayWindowColor : nightWindowColor);
        borderPaint.setColor(windowColor);

        int gridColor = Color.parseColor(theme == Theme.DAY ? dayGridColor : nightGridColor);
        gridPaint.setColor(gridColor);

        int frameColor = Color.parseColor(theme == Theme.DAY ? dayFrameColor : nightFrameColor);
        // shadowPaint fills the tooltip box, so this color is the tooltip background.
        shadowPaint.setColor(frameColor);


        int tooltipTextColor = theme == Theme.DAY ? Color.BLACK : Color.WHITE;

        tooltipTitlePaint.setColor(tooltipTextColor);
        tooltipValuePaint.setColor(tooltipTextColor);

        int contrastColor = theme == Theme.DAY ? Color.BLACK : Color.WHITE;

        zoomButtonPaint.setColor(Color.BLUE);
        noDataPaint.setColor(contrastColor);
        rangeLabelPaint.setColor(theme == Theme.DAY ? Color.BLACK : Color.WHITE);
        pieLabelPaint.setColor(contrastColor);
    }

    /**
     * Turns the raw values at each index into percent shares of the visible total, plus each
     * series' cumulative upper boundary on a 0..100 scale. Reads inputData entries 0 through 5 by
     * position, so at least six series are required, each with at least as many points as the
     * first.
     */
    public final void buildPercentSeries() {
        enabledSeries.clear();
        List<ChartSeries> tmpEnabledSeries = new ArrayList<>();
        for (int i = 0; i < inputData.size(); i++) {
            ChartSeries series = new ChartSeries();
            series.name = inputData.get(i).name;
            series.color = inputData.get(i).color;
            series.type = inputData.get(i).type;
            series.visible = inputData.get(i).visible;
            tmpEnabledSeries.add(series);
        }

        List<ChartPoint2> input1 = inputData.get(0).points;
        List<ChartPoint2> input2 = inputData.get(1).points;
        List<ChartPoint2> input3 = inputData.get(2).points;
        List<ChartPoint2> input4 = inputData.get(3).points;
        List<ChartPoint2> input5 = inputData.get(4).points;
        List<ChartPoint2> input6 = inputData.get(5).points;
        int outputSize = input1.size();
        List<ChartPoint> p1 = new ArrayList<>();
        List<ChartPoint> p2 = new ArrayList<>();
        List<ChartPoint> p3 = new ArrayList<>();
        List<ChartPoint> p4 = new ArrayList<>();
        List<ChartPoint> p5 = new ArrayList<>();
        List<ChartPoint> p6 = new ArrayList<>();
        for (int i = 0; i < outputSize; i++) {
            // A hidden series adds 0 to the total and gets share 0, so its band has no height and
            // its boundary equals that of the series before it.
            long v1 = 0;
            if (inputData.get(0).visible) {
                v1 = input1.get(i).value;
            }
            long v2 = 0;
            if (inputData.get(1).visible) {
                v2 = input2.get(i).value;
            }
            long v3 = 0;
            if (inputData.get(2).visible) {
                v3 = input3.get(i).value;
            }
            long v4 = 0;
            if (inputData.get(3).visible) {
                v4 = input4.get(i).value;
            }
            long v5 = 0;
            if (inputData.get(4).visible) {
                v5 = input5.get(i).value;
            }
            long v6 = 0;
            if (inputData.get(5).visible) {
                v6 = input6.get(i).value;
            }

            // Example: only two series visible, with values 10 and 30, give sum 40 and shares 25
            // and 75.
            long sum = v1 + v2 + v3 + v4 + v5 + v6;
            float share1 = 0;
            if (inputData.get(0).visible) {
                share1 = v1 * 100f / sum;
            }
            float share2 = 0;
            if (inputData.get(1).visible) {
                share2 = v2 * 100f / sum;
            }
            float share3 = 0;
            if (inputData.get(2).visible) {
                share3 = v3 * 100f / sum;
            }
            float share4 = 0;
            if (inputData.get(3).visible) {
                share4 = v4 * 100f / sum;
            }
            float share5 = 0;
            if (inputData.get(4).visible) {
                share5 = v5 * 100f / sum;
            }
            float share6 = 0;
            if (inputData.get(5).visible) {
                share6 = v6 * 100f / sum;
            }

            ChartPoint2 inputPoint1 = input1.get(i);
            ChartPoint2 inputPoint2 = input2.get(i);
            ChartPoint2 inputPoint3 = input3.get(i);
            ChartPoint2 inputPoint4 = input4.get(i);
            ChartPoint2 inputPoint5 = input5.get(i);
            ChartPoint2 inputPoint6 = input6.get(i);

            ChartPoint r1 = new ChartPoint();
            r1.time = inputPoint1.time;
            // top is the cumulative upper boundary on a 0..100 scale where 0 is the plot top.
            // Example: visible values 30, 50, 20 give shares 30, 50, 20 and boundaries 70, 20, 0.
            r1.top = 100 - share1;
            r1.percent = share1;
            // value keeps the raw input even when the series is hidden.
            r1.value = inputPoint1.value;
            p1.add(r1);

            ChartPoint r2 = new ChartPoint();
            r2.time = inputPoint2.time;
            r2.top = r1.top - share2;
            r2.percent = share2;
            r2.value = inputPoint2.value;
            p2.add(r2);

            ChartPoint r3 = new ChartPoint();
            r3.time = inputPoint3.time;
            r3.top = r2.top - share3;
            r3.percent = share3;
            r3.value = inputPoint3.value;
            p3.add(r3);

            ChartPoint r4 = new ChartPoint();
            r4.time = inputPoint4.time;
            r4.top = r3.top - share4;
            r4.percent = share4;
            r4.value = inputPoint4.value;
            p4.add(r4);

            ChartPoint r5 = new ChartPoint();
            r5.time = inputPoint5.time;
            r5.top = r4.top - share5;
            r5.percent = share5;
            r5.value = inputPoint5.value;
            p5.add(r5);

            ChartPoint r6 = new ChartPoint();
            r6.time = inputPoint6.time;
            r6.top = r5.top - share6;
            r6.percent = share6;
            r6.value = inputPoint6.value;
            p6.add(r6);
        }
        // Points are assigned by position: input series 0 to 5 receive p1 to p6.
        tmpEnabledSeries.get(0).points = p1;
        tmpEnabledSeries.get(1).points = p2;
        tmpEnabledSeries.get(2).points = p3;
        tmpEnabledSeries.get(3).points = p4;
        tmpEnabledSeries.get(4).points = p5;
        tmpEnabledSeries.get(5).points = p6;

        // Only visible series move on, in input order, which becomes the order of every path and
        // state list built later.
        for (int i = 0; i < inputData.size(); i++) {
            if (inputData.get(i).visible) {
                enabledSeries.add(tmpEnabledSeries.get(i));
            }
        }
    }

    /**
     * Public entry for theme changes; the redraw makes the new paint colors show.
     */
    public final void applyTheme(Theme theme) {
        setTheme(theme);
        postInvalidate();
    }

    /**
     * For each enabled series, builds a closed fill path for the preview and for the plot and
     * records every point's position in both spaces. It appends to the path and state lists, so
     * callers clear them first, and it uses minX and the x scales from the last setData.
     */
    public final void buildChartPaths() {
        for (ChartSeries series : enabledSeries) {
            LinkedHashMap<ChartPoint, Pair<Float, Float>> plotState = new LinkedHashMap<>();
            LinkedHashMap<ChartPoint, Pair<Float, Float>> previewState = new LinkedHashMap<>();

            Path previewPath = new Path();
            Path animatedPath = new Path();

            float startX = previewLeft + (series.points.get(0).time - minX) * previewXScale;
            // A top of 0 lands on the upper edge and 100 on the lower. Example: preview 1728..1824
            // and top 25 give y = 1728 + 25*96/100 = 1752.
            float startY = previewTop + series.points.get(0).top * (previewBottom - previewTop) / 100f;
            float animStartX = plotLeft + (series.points.get(0).time - minX) * plotXScale;
            float animStartY = plotTop + series.points.get(0).top * (plotBottom - plotTop) / 100f;
            previewPath.moveTo(startX, startY);

            animatedPath.moveTo(animStartX, animStartY);
            for (int j = 0; j < series.points.size(); j++) {
                float x = previewLeft + (series.points.get(j).time - minX) * previewXScale;
                float y = previewTop + series.points.get(j).top * (previewBottom - previewTop) / 100f;
                float animX = plotLeft + (series.points.get(j).time - minX) * plotXScale;
                float animY = plotTop + series.points.get(j).top * (plotBottom - plotTop) / 100f;
                previewPath.lineTo(x, y);
                animatedPath.lineTo(animX, animY);
                plotState.put(series.points.get(j), new Pair<>(animX, animY));
                previewState.put(series.points.get(j), new Pair<>(x, y));
            }
            // Closing down to the bottom corners makes each area reach from its boundary to the
            // bottom; onDraw paints them last to first, so each series shows as a band.
            previewPath.lineTo(previewRight, previewBottom);
            previewPath.lineTo(previewLeft, previewBottom);
            previewPath.lineTo(startX, startY);
            animatedPath.lineTo(plotRight, plotBottom);
            animatedPath.lineTo(plotLeft, plotBottom);
            animatedPath.lineTo(animStartX, animStartY);

            ChartPath cp = new ChartPath();
            cp.name = series.name;
            cp.color = series.color;
            cp.path = previewPath;
            cp.visible = series.visible;
            fillPaths.add(cp);

            // animatedPaths and originalPaths get the same Path object here; applyTransform later
            // replaces only the animatedPaths entry with a transformed copy.
            ChartPath cp2 = new ChartPath();
            cp2.name = series.name;
            cp2.color = series.color;
            cp2.path = animatedPath;
            cp2.visible = series.visible;
            animatedPaths.add(cp2);

            ChartPath cp3 = new ChartPath();
            cp3.name = series.name;
            cp3.color = series.color;
            cp3.path = animatedPath;
            cp3.visible = series.visible;
            originalPaths.add(cp3);

            ChartStateHolder stateSeries = new ChartStateHolder();
            stateSeries.values = plotState;
            stateSeries.name = series.name;
            stateSeries.type = series.type;
            stateSeries.color = series.color;
            stateSeries.enabled = series.visible;

            ChartStateHolder stateSeriesPreview = new ChartStateHolder();
            stateSeriesPreview.values = previewState;
            stateSeriesPreview.name = series.name;
            stateSeriesPreview.type = series.type;
            stateSeriesPreview.color = series.color;
            stateSeriesPreview.enabled = series.visible;

            // displaySeries and sourceSeries share this holder until transformSeries refills
            // displaySeries with new holders.
            displaySeries.add(stateSeries);
            sourceSeries.add(stateSeries);
            previewSeries.add(stateSeriesPreview);
        }
    }

    /**
     * Empties the tooltip. tooltipLeft, tooltipRight and tooltipBottom keep their old values, so
     * the ACTION_DOWN tap zone remains, but the spin there also requires tooltipVisible.
     */
    public final void clearTooltip() {
        tooltipVisible = false;
        selectionRect = null;
        percentTexts.clear();
        valueTexts.clear();
        tooltipRowYs.clear();
        valueColors.clear();
        tooltipDate = "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        if (pieChartMode) {
            canvas.drawText(zoomOutLabel, zoomLabelX, zoomLabelY, zoomButtonPaint);
        }

        if (noDataShown) {
            canvas.drawText(noDataText, noDataX, noDataY, noDataPaint);
        }

        if (!noDataShown) {
            canvas.drawText(rangeText, rangeTextX, rangeTextY, rangeLabelPaint);
        }

        // The window interior and the masks outside the handles are painted before the preview
        // areas, so the areas show over both.
        canvas.drawRect(windowStartX, windowTop, windowEndX, windowBottom, windowFillPaint);
        canvas.drawRect(previewLeft, windowTop, leftHandleX, windowBottom, maskPaint);
        canvas.drawRect(rightHandleX, windowTop, previewRight, windowBottom, maskPaint);

        // Reverse order paints the last series, which reaches the plot top, first; each earlier
        // series' shorter area then covers it, leaving visible bands.
        for (int i = fillPaths.size() - 1; i >= 0; i--) {
            linePaint.setColor(fillPaths.get(i).color);
            if (fillPaths.get(i).visible) canvas.drawPath(fillPaths.get(i).path, linePaint);
        }

        canvas.drawRect(leftHandleX, windowTop, windowStartX, windowBottom, borderPaint);
        canvas.drawRect(windowEndX, windowTop, rightHandleX, windowBottom, borderPaint);
        canvas.drawLine(windowStartX, windowTop, windowEndX, windowTop, borderPaint);
        canvas.drawLine(windowStartX, windowBottom, windowEndX, windowBottom, borderPaint);

        if (!pieChartMode) {
            for (int i = animatedPaths.size() - 1; i >= 0; i--) {
                seriesPaint.setColor(animatedPaths.get(i).color);
                if (animatedPaths.get(i).visible)
                    canvas.drawPath(animatedPaths.get(i).path, seriesPaint);
            }
        }

        if (pieChartMode) {
            // 270 degrees points straight up on Android's canvas, where 0 points right and angles
            // grow clockwise. Example: shares 30 and 70 sweep 108 and 252 degrees, the second
            // starting at 378.
            float startAngle = 270f;
            for (int i = 0; i < pieSlices.size(); i++) {
                pieSlicePaint.setColor(pieSlices.get(i).first);
                canvas.drawArc(pieBounds, startAngle, 360f * pieSlices.get(i).second / 100f, true, pieSlicePaint);
                pieLabelPath.reset();
                pieLabelPath.addArc(pieBounds, startAngle, 360f * pieSlices.get(i).second / 100f);
                // The percent label follows the slice's arc, offset from it by 5% of the view
                // width, and is rounded to a whole number.
                canvas.drawTextOnPath(String.valueOf(Math.round(pieSlices.get(i).second)) + "%", pieLabelPath, 0, ((width * 5) / 100f), pieLabelPaint);
                startAngle += 360f * pieSlices.get(i).second / 100f;
            }
        }


        if (!pieChartMode) {
            if (!noDataShown)
                for (Map.Entry<Long, Float> e : dateTicks.entrySet()) {
                    String dateLabel = shortDateFormat.format(new Date(e.getKey()));
                    float xy = e.getValue();
                    // Date labels are centered on their tick x, 5% of the view height below the
                    // plot.
                    canvas.drawText(dateLabel, xy, plotBottom + (height * 5) / 100f, dateLabelPaint);
                }

            if (!noDataShown)
                for (Pair<Float, Long> lab : yAxisLabels) {
                    // Value labels sit 10 px above their grid line at the plot's left edge.
                    canvas.drawText(String.valueOf(lab.second), plotLeft, lab.first - 10, valueLabelPaint);
                }

            if (!noDataShown)
                for (Float y : gridLines) {
                    canvas.drawLine(plotLeft, y, plotRight, y, gridPaint);
                }

            if (selectionRect != null)
                canvas.drawRoundRect(selectionRect, 10, 10, shadowPaint);
            // The date title is drawn only once layoutTooltip has produced rows.
            if (!tooltipRowYs.isEmpty()) canvas.drawText(tooltipDate, tooltipTextX, tooltipTitleY, tooltipTitlePaint);

            // Left column: percent and series name, aligned left. Right column: raw count, aligned
            // right at tooltipValueX in that series' color.
            for (int i = 0; i < percentTexts.size(); i++) {
                tooltipValuePaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(percentTexts.get(i), tooltipTextX, tooltipRowYs.get(i), tooltipValuePaint);

                tooltipCountPaint.setTextAlign(Paint.Align.RIGHT);
                tooltipCountPaint.setColor(valueColors.get(i));
                canvas.drawText(valueTexts.get(i), tooltipValueX, tooltipRowYs.get(i), tooltipCountPaint);
            }
        }
    }

    int width;
    int height;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            this.width = w;
            this.height = h;

            // Integer arithmetic truncates. Example: 1080x1920 gives plot x 54..1026 and y
            // 230..1498, where 230 is 12% of 1920 truncated and 1498 = 1920 - 230 - 192, and
            // preview y 1728..1824.
            plotLeft = (w * 5) / 100;
            plotRight = w - plotLeft;
            plotTop = (h * 12) / 100;
            plotBottom = h - plotTop - ((h * 10) / 100);
            previewLeft = (w * 5) / 100;
            previewRight = w - previewLeft;
            previewTop = ((h * 90) / 100);
            previewBottom = previewTop + ((h * 5) / 100);
            leftHandleX = previewLeft;
            windowStartX = leftHandleX + (w / 30f);
            rightHandleX = previewRight;
            windowEndX = rightHandleX - (w / 30f);
            windowTop = previewTop - h / 50f;
            windowBottom = previewBottom + h / 50f;
            handleHalfWidth = (rightHandleX - leftHandleX) / 2f;

            axisTextSize = (h * 2.8f) / 100f;
            dateLabelPaint.setTextSize(axisTextSize);
            valueLabelPaint.setTextSize(axisTextSize);
            // Example: width 1080 gives a slop of 21.6 px on either side of a touch.
            touchSlop = (width * 2) / 100f;

            headerTextSize = (h * 3.2f) / 100f;

            tooltipTextSize = (h * 2.5f) / 100f;
            tooltipTitlePaint.setTextSize(tooltipTextSize);
            tooltipValuePaint.setTextSize(tooltipTextSize);
            tooltipCountPaint.setTextSize(tooltipTextSize);

            headerPaint.setTextSize(headerTextSize);
            // The tooltip's top aligns with the plot top; layoutTooltip replaces this bottom once
            // it has rows.
            tooltipTop = plotTop;
            tooltipBottom = h / 3f;
            tooltipPadding = (width * 3) / 100f;


            zoomLabelX = plotLeft;
            zoomLabelY = plotTop - (h * 4f) / 100f;
            zoomTextSize = (h * 4f) / 100f;
            zoomButtonPaint.setTextSize(zoomTextSize);


            noDataX = width / 2f;
            noDataY = h / 2f;
            noDataTextSize = (h * 6f) / 100f;
            noDataPaint.setTextSize(noDataTextSize);

            rangeTextX = plotRight;
            rangeTextY = plotTop - (h * 4f) / 100f;
            rangeTextSize = (h * 2.5f) / 100f;
            rangeLabelPaint.setTextSize(rangeTextSize);

            float cx = (plotRight - plotLeft) / 2f + plotLeft;
            float cy = (plotBottom - plotTop) / 2f + plotTop;

            // The pie is a circle centered in the plot whose radius is half the shorter side.
            // Example: a 972x1268 plot gives radius 486.
            if ((plotRight - plotLeft) > (plotBottom - plotTop)) {
                float radius = cy - plotTop;
                pieBounds = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            } else {
                float radius = cx - plotLeft;
                pieBounds = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            }
            pieLabelPaint.setTextSize((height * 4f) / 100f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A tap inside the last tooltip box, while it is shown, spins the areas from 360
                // to 0 degrees over 200 ms and flips into pie mode at the end; tooltips appear
                // only in area mode.
                if (x > tooltipLeft && x < tooltipRight && y < tooltipBottom) {
                    if (tooltipVisible) {
                        ValueAnimator rotator = ValueAnimator.ofFloat(360f, 0f);
                        rotator.setInterpolator(new LinearInterpolator());
                        rotator.setDuration(200L);
                        rotator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public final void onAnimationUpdate(ValueAnimator animation) {
                                float angle = (float) animation.getAnimatedValue();
                                transformMatrix.reset();
                                // Rotation about the view center; it replaces the window transform
                                // in transformMatrix until applyTransform runs.
                                transformMatrix.setRotate(angle, width / 2f, height / 2f);

                                for (int i = 0; i < animatedPaths.size(); i++) {
                                    Path pathCopy = new Path();
                                    pathCopy.addPath(originalPaths.get(i).path);
                                    pathCopy.transform(transformMatrix);
                                    transformSeries(transformMatrix);
                                    animatedPaths.get(i).path = pathCopy;
                                }
                                postInvalidate();
                            }
                        });
                        rotator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public final void onAnimationStart(Animator animation) {
                                boolean isAllDisabled = true;
                                for (ChartStateHolder series : displaySeries) {
                                    if (series.enabled) {
                                        isAllDisabled = false;
                                        break;
                                    }
                                }
                                noDataShown = isAllDisabled;
                                postInvalidate();
                            }

                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                // Clearing first hides the tooltip and disables its tap zone; the
                                // mode then flips, and applyTransform restores the window mapping
                                // and the pie averages.
                                clearTooltip();
                                pieChartMode = !pieChartMode;
                                applyTransform();
                            }

                            @Override
                            public final void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public final void onAnimationRepeat(Animator animation) {

                            }
                        });
                        rotator.start();
                    }
                }

                // In pie mode, a tap in the header band above the plot spins back; the mode flips
                // at the start so the areas are visible while they rotate.
                if (y < plotTop && y > 0 && pieChartMode) {
                    ValueAnimator rotator = ValueAnimator.ofFloat(0f, 360f);
                    rotator.setInterpolator(new LinearInterpolator());
                    rotator.setDuration(200L);
                    rotator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator animation) {
                            float angle = (float) animation.getAnimatedValue();
                            transformMatrix.reset();
                            transformMatrix.setRotate(angle, width / 2f, height / 2f);

                            for (int i = 0; i < animatedPaths.size(); i++) {
                                Path pathCopy = new Path();
                                pathCopy.addPath(originalPaths.get(i).path);
                                pathCopy.transform(transformMatrix);
                                transformSeries(transformMatrix);
                                animatedPaths.get(i).path = pathCopy;
                            }
                            postInvalidate();

                        }
                    });
                    rotator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public final void onAnimationStart(Animator animation) {
                            pieChartMode = !pieChartMode;
                            boolean isAllDisabled = true;
                            for (ChartStateHolder series : displaySeries) {
                                if (series.enabled) {
                                    isAllDisabled = false;
                                    break;
                                }
                            }
                            noDataShown = isAllDisabled;
                            postInvalidate();
                        }

                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            applyTransform();
                        }

                        @Override
                        public final void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public final void onAnimationRepeat(Animator animation) {

                        }
                    });
                    rotator.start();
                }

                // Hit zones in the preview band: the left handle runs from 10% of the width left
                // of leftHandleX up to windowStartX, the right handle mirrors it, and the window
                // lies between. These tests run after any spin has started, so the same press can
                // also begin a drag.
                if (y > previewTop && y < previewBottom
                        && x > (leftHandleX - ((width * 10) / 100f))
                        && x < windowStartX) {
                    touchMode = TouchMode.LEFT_HANDLE;
                } else if (y > previewTop && y < previewBottom
                        && x > windowEndX
                        && x < rightHandleX + ((width * 10) / 100f)) {
                    touchMode = TouchMode.RIGHT_HANDLE;
                } else if (y > previewTop && y < previewBottom
                        && x >= windowStartX
                        && x <= windowEndX) {
                    touchMode = TouchMode.MOVE_WINDOW;
                } else if (x > plotLeft && x < plotRight
                        && y > plotTop && y < plotBottom) {
                    showTooltipAt(x);
                    touchMode = TouchMode.SELECT;
                } else {
                    touchMode = TouchMode.OUTSIDE;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                switch (this.touchMode) {
                    case TouchMode.LEFT_HANDLE:
                        // The left handle stays right of previewLeft and at least 15% of the
                        // width, in whole pixels, left of windowEndX; width 1080 gives 162 px. A
                        // move outside these bounds is dropped without a refresh.
                        if (x < windowEndX - ((width * 15) / 100) && x > previewLeft) {
                            leftHandleX = x;
                            windowStartX = leftHandleX + (width / 30f);
                            handleHalfWidth = (rightHandleX - leftHandleX) / 2f;
                        } else return true;
                        break;
                    case TouchMode.RIGHT_HANDLE:
                        if (x > windowStartX + ((width * 15) / 100) && x < previewRight) {
                            rightHandleX = x;
                            windowEndX = rightHandleX - (width / 30f);
                            handleHalfWidth = (rightHandleX - leftHandleX) / 2f;
                        } else return true;
                        break;
                    case TouchMode.MOVE_WINDOW:
                        // The touch x becomes the window's center while its width stays fixed; the
                        // move is dropped if either edge would pass the preview's ends.
                        if (x - handleHalfWidth > previewLeft && x + handleHalfWidth < previewRight) {
                            leftHandleX = x - handleHalfWidth;
                            rightHandleX = x + handleHalfWidth;
                            windowStartX = leftHandleX + (width / 30f);
                            windowEndX = rightHandleX - (width / 30f);
                            handleHalfWidth = (rightHandleX - leftHandleX) / 2f;
                        } else return true;
                        break;
                    case TouchMode.SELECT:
                        showTooltipAt(x);
                        return true;
                    case TouchMode.OUTSIDE:
                        return true;
                    case TouchMode.NONE:
                        return true;
                    default:
                        return true;
                }
                // Only accepted handle or window moves reach this point; the old tooltip no longer
                // matches the new mapping, so it is cleared.
                clearTooltip();
                applyTransform();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // touchMode is not reset here; the next ACTION_DOWN sets it again.
                return false;
            default:
                return true;
        }
    }

    /**
     * Replaces all input, recomputes the percent points, rebuilds the paths and state lists from
     * empty, and applies the current window. Must run after onSizeChanged, since the scales and
     * coordinates come from the layout edges.
     */
    public void setData(List<Chart> data) {
        inputData.clear();
        inputData.addAll(data);
        // buildPercentSeries fills only enabledSeries, so it can run before the path and state
        // lists are cleared.
        buildPercentSeries();
        animatedPaths.clear();
        originalPaths.clear();
        fillPaths.clear();
        displaySeries.clear();
        sourceSeries.clear();
        previewSeries.clear();
        clearTooltip();

        maxX = Float.MIN_VALUE;
        minX = Float.MAX_VALUE;

        // Only visible series set the time range, so the visible data spans the full plot and
        // preview width.
        for (Chart series : data) {
            if (series.visible) {
                List<ChartPoint2> points = series.points;
                for (ChartPoint2 pt : points) {
                    if (pt.time > maxX) maxX = pt.time;
                    if (pt.time < minX) minX = pt.time;
                }
            }
        }

        // Pixels per time unit. Example: 972 px over a span of 1000 time units gives 0.972 px per
        // unit.
        previewXScale = (previewRight - previewLeft) / (maxX - minX);
        plotXScale = (plotRight - plotLeft) / (maxX - minX);
        buildChartPaths();
        applyTransform();
    }

    /**
     * Shows or hides the series at index, as the legend reports it. The shares are recomputed
     * from the visible series and the areas and pie rebuilt from a clean state, then the view
     * spins; the window transform comes back at the end of the spin.
     */
    public final void toggleChart(int index, boolean visible) {
        // index is a position in inputData, which includes hidden series, not a position in the
        // enabled-series lists.
        inputData.get(index).visible = visible;
        buildPercentSeries();
        animatedPaths.clear();
        originalPaths.clear();
        fillPaths.clear();
        displaySeries.clear();
        sourceSeries.clear();
        previewSeries.clear();
        clearTooltip();
        buildChartPaths();

        // The spin uses the named listener classes. They apply the same per-frame rotation and
        // start-time no-data check as the touch spins, but leave pieChartMode unchanged.
        ValueAnimator rotator = ValueAnimator.ofFloat(360f, 0f);
        rotator.setInterpolator(new LinearInterpolator());
        rotator.setDuration(200L);
        rotator.addUpdateListener(new RotationUpdateListener(this));
        rotator.addListener(new FadeAnimatorListener(this));
        rotator.start();
    }

    /**
     * Sets the header text that onDraw shows in pie mode.
     */
    public void setTitle(String title) {
        zoomOutLabel = title;
        postInvalidate();
    }
}
