/*
 * Draws overlapping bar series with a preview strip below and a movable slider window that sets
 * the horizontal and vertical zoom of the main plot. setData turns each series' points into bar
 * rectangles for both areas and into per-point pixel positions, then animateZoom builds an affine
 * matrix from the slider window and the tallest preview bar inside it and applies it to copies of
 * the unzoomed paths. rebuildColumns, updateTicks and updateDateRange derive point positions, date
 * labels, grid lines and value labels from that same matrix. Touches drag the slider edges or the
 * window, or select the bars under a tap for the tooltip that layoutTooltip places. setData reads
 * the areas laid out by onSizeChanged, so it needs a sized view, and FadeZoomUpdateListener and
 * SeriesToggleListener share the matrix, layer lists and alpha fields to animate series toggles.
 */
package com.garsator.telegramcharts.ui.custom_view;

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
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint2;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartState;
import com.garsator.telegramcharts.ui.custom_view.chart.Theme;
import com.garsator.telegramcharts.ui.custom_view.chart.TouchMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * All coordinates are screen pixels with y growing downward, so a larger value always has a
 * smaller y, and every vertical scale below is negative or measured from the bottom.
 */
public class BarChartsView extends View {

  public static String logTag = BarChartsView.class.getSimpleName();

  // region Variables
  // Date formatters
  @SuppressLint("SimpleDateFormat")
  private SimpleDateFormat axisDateFormat = new SimpleDateFormat("dd MMM");
  @SuppressLint("SimpleDateFormat")
  private SimpleDateFormat tooltipDateFormat = new SimpleDateFormat("E, dd MMM yyyy");
  @SuppressLint("SimpleDateFormat")
  private SimpleDateFormat rangeDateFormat = new SimpleDateFormat("dd MMMM yyyy");


  // Local variables
  private float xScale, yScale, maxX=Float.MIN_VALUE, minX=Float.MAX_VALUE, maxY=Float.MIN_VALUE, minY=Float.MAX_VALUE;
  /**
   * highlightAlpha is the alpha of the detailed bars other than the one at selectedIndex: 200
   * normally, 100 while a tooltip is shown.
   */
  private int viewWidth, viewHeight, highlightAlpha = 200;
  /**
   * valueTexts, seriesNames, highlightColors, highlightRects and tooltipYs are parallel lists
   * indexed row by row; selectAt and layoutTooltip fill them together and onDraw reads them with
   * one index.
   */
  private List<String> valueTexts = new ArrayList<>();
  private List<String> seriesNames = new ArrayList<>();

  // Color string variables
  private String dayBackgroundColor = "#ffffff";
  private String dayAxisColor = "#919193";
  private String dayGridColor = "#f5f8f9";
  /**
   * The eight-digit strings carry alpha first, as Color.parseColor reads #AARRGGBB.
   */
  private String daySelectionColor = "#7fdbe7f0";
  private String dayTooltipColor = "#7f919193";
  private String dayShadowColor = "#f5f8f9";
  private String nightBackgroundColor = "#1d2733";
  private String nightAxisColor = "#868f99";
  private String nightGridColor = "#19232e";
  private String nightSelectionColor = "#7f2b4256";
  private String nightTooltipColor = "#7f868f99";
  private String nightShadowColor = "#202b38";

  // Chart rectangle coordinates
  int plotLeft = 0, plotRight = 0, plotTop = 0, plotBottom = 0;

  // Preview area bounds under the detailed chart
  private int sliderLeft = 0, sliderRight = 0, miniTop = 0, miniBottom = 0;

  // Tolerance in pixels for picking a bar on tap
  private float touchTolerance = 0f;

  // Paints
  private int backgroundColor = Color.WHITE;
  private Paint backgroundPaint = new Paint();
  private Paint sliderPaint = new Paint();
  private Paint borderPaint = new Paint();
  private Paint gridPaint = new Paint();
  private Paint barPaint = new Paint();
  private Paint linePaint = new Paint();
  private Paint highlightPaint = new Paint();
  private Paint axisTextPaint = new Paint();
  private Paint axisTextLeftPaint = new Paint();
  private Paint dotPaint = new Paint();
  private Paint dotOutlinePaint = new Paint();
  private Paint shadowPaint = new Paint();
  private Paint tooltipNamePaint = new Paint();
  private Paint tooltipValuePaint = new Paint();
  private Paint tooltipTitlePaint = new Paint();
  private Paint hintPaint = new Paint();

  // Touch mode
  private int touchMode = TouchMode.NONE;
  // Bars of the detailed chart
  List<ChartPath> detailSeries = new ArrayList<>();
  // Untransformed bars of the detailed chart
  List<ChartPath> originalSeries = new ArrayList<>();
  // Bars of the preview under the slider
  public List<ChartPath> previewSeries = new ArrayList<>();
  // Horizontal grid lines of the detailed chart
  private LinkedHashSet<Float> gridYValues = new LinkedHashSet<>();
  // Data to create chart bars
  private List<Chart> sourceSeries = new ArrayList<>();
  // Point coordinates of the detailed chart
  public List<ChartState> visibleLayers = new ArrayList<>();
  /**
   * Positions at scale 1; rebuildColumns maps these through the zoom matrix into visibleLayers.
   * setData puts the same ChartState objects in both lists until the first rebuild replaces the
   * visible ones with copies.
   */
  List<ChartState> originalLayers = new ArrayList<>();
  // Point coordinates of the preview
  public List<ChartState> miniLayers = new ArrayList<>();

  // tooltip
  private List<RectF> highlightRects = new ArrayList<>();
  private List<Integer> highlightColors = new ArrayList<Integer>();

  // matrix to redraw on zoom
  final Matrix matrix = new Matrix();

  // Slider and tooltip coordinates, scale factors
  float sliderStartX = 0f, sliderEndX = 0f;
  /**
   * The handles are the inner edges of the window frame, viewWidth / 30 inside sliderStartX and
   * sliderEndX; the window fill and the touch zones use them. xFactor and yFactor are pixels per
   * time unit and per value in the plot.
   */
  private float startHandleX = 0f, endHandleX = 0f, sliderTop = 0f, sliderBottom = 0f,
      tooltipLeft = 0f, tooltipRight = 0f, tooltipTop = 0f, tooltipBottom = 0f, xFactor = 0f, yFactor = 0f;
  /**
   * Unzoomed plot y that the zoom maps onto plotTop; plotTop itself means no vertical zoom, and
   * updateOffsetY sets it to the top of the tallest visible preview bar.
   */
  public float scrollOffsetY = 0f;

  // Half of the selected interval in pixels
  private float sliderHalfWidth = 0;
  // Chart axis font size
  private float axisTextSize = 30, hintTextSize = 0, tooltipTextSize = 0;
  private String tooltipTitle = "";
  /**
   * Index of the series being toggled, drawn with highlightAlphaDraw while its fade runs; -1 when
   * none.
   */
  public int selectedIndex = -1;
  /**
   * Animated alpha for the toggled series, written by FadeZoomUpdateListener each frame.
   */
  int highlightAlphaDraw = 255;
  /**
   * Half the distance between the first two points of layer 0, set by selectAt and used to place
   * highlights and the tooltip beside the bar.
   */
  private float halfBarWidth = 0;
  /**
   * Set by SeriesToggleListener when no layer is enabled; onDraw then shows the no-data text and
   * skips labels and grid.
   */
  boolean allHidden = false;
  float tooltipTitleY = 0;
  float tooltipTextLeft = 0;
  float tooltipTextRight = 0;
  /**
   * Tooltip background; null while no tooltip is shown.
   */
  private RectF highlightRect = null;
  private List<Float> tooltipYs = new ArrayList<>();
  private float tooltipPadding = 0;

  // Last value of the previous left-side tick marks
  private  long lastTickValue = 0;

  // Tick marks for date (bottom)
  @SuppressLint("UseSparseArrays")
  private Map<Long, Float> tickXs = new HashMap<>();
  // Tick marks for values (left side)
  private List<Pair<Float, Long>> tickPairs = new ArrayList<>();
  private String title = "Charts";
  private Paint titlePaint = new Paint();
  private float titleTextSize = 40;
  private float titleX = 0f;
  private float titleY = 0f;

  private String rangeText = "";
  private Paint rangeTextPaint = new Paint();
  private float rangeTextSize = 20;
  private float rangeTextX = 0f;
  private float rangeTextY = 0f;

  private String noDataText = "NO DATA";
  private Paint noDataPaint = new Paint();
  private float noDataTextSize = 40;
  private float noDataX = 0f;
  private float noDataY = 0f;

  public float offsetX = 0f;

  // endregion

  // region Constructor
  public BarChartsView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    initPaints();
  }

  private BarChartsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaints();
  }

  /**
   * Rebuilds visibleLayers from originalLayers by applying the zoom matrix to every point, and
   * picks the points that get a date label in tickXs. It also empties gridYValues, so updateTicks
   * must follow to refill the grid. Needs at least one layer in originalLayers.
   */
  void rebuildColumns(Matrix matrix) {
    float[] values = new float[9];
    // Matrix.getValues fills row-major: 0 scale x, 1 skew x, 2 translate x, 3 skew y, 4 scale y, 5
    // translate y; the perspective row is not read because the zoom matrix is affine.
    matrix.getValues(values);
    float sx = values[0],
        kx = values[1],
        tx = values[2],
        ky = values[3],
        sy = values[4],
        ty = values[5];

    tickXs.clear();
    visibleLayers.clear();
    gridYValues.clear();

    // Counts how many date labels fit across the plot, each one a sample label's width plus a 50px
    // gap. Example: a 900px plot with 100px labels gives 900 / 150 = 6. A plot not yet laid out,
    // or narrower than one label, still counts one.
    int datesOnXAxis = Math.max(1, (int)((plotRight-plotLeft) /
        (axisTextPaint.measureText(axisDateFormat.format(new Date())) + 50f)));
    // Points per label at scale 1, at least 1. Example: 60 points and 6 labels give 10.
    int step = Math.max(1, originalLayers.get(0).values.size() / datesOnXAxis);

    for (int li = 0; li < originalLayers.size(); li++) {
      ChartState ic = new ChartState();
      Map<ChartPoint2, Pair<Float, Float>> map = new LinkedHashMap<>();
      int i = 0;
      for (Map.Entry<ChartPoint2, Pair<Float, Float>> entry : originalLayers.get(li).values.entrySet()) {
        ChartPoint2 key = entry.getKey();
        // The same affine formula the matrix applies to the paths, so each point stays on its
        // zoomed bar top.
        float x = entry.getValue().first * sx + entry.getValue().second * kx + tx;
        float y = entry.getValue().first * ky + entry.getValue().second * sy + ty;

        map.put(key, new Pair<>(x, y));
        // Labels every ceil(step / sx)-th point of each layer, so zooming in spreads labels over
        // fewer points. Example: step 10 and sx 3 give ceil(3.33) = 4, so points 0, 4, 8 and so on
        // get labels. Layers with equal times share one map entry.
        if (i++ % Math.ceil(step / sx) == 0) {
          tickXs.put(entry.getKey().time, x);
        }
      }
      ic.values = map;
      ic.name = originalLayers.get(li).name;
      ic.type = originalLayers.get(li).type;
      ic.color = originalLayers.get(li).color;
      ic.enabled = originalLayers.get(li).enabled;
      visibleLayers.add(ic);
    }
  }

  /**
   * Lays out tooltip rows for the current selection and places the box beside the bar at xPx:
   * first to its left, then to its right if the left edge falls below 0, then back to the left if
   * the right edge passes viewWidth. Reads halfBarWidth from selectAt and fills tooltipYs in step
   * with seriesNames and valueTexts.
   */
  private void layoutTooltip(float xPx) {
    if (!seriesNames.isEmpty()) {
      float top = tooltipTop, left = 0, right = 0;

      // Tooltip layout
      tooltipYs.clear();
      tooltipTitleY = top + tooltipTextSize * 1.5f;

      float valueTop = tooltipTitleY + tooltipTextSize + 10f;
      // Minimum width is a sample date in the bold title format plus padding on both sides, so the
      // title row fits even when names are short.
      float maxW = tooltipTitlePaint.measureText(tooltipDateFormat.format(new Date())) + (tooltipPadding * 2) ;

      for (int i = 0; i < seriesNames.size(); i++) {
        tooltipYs.add(valueTop);
        float w = tooltipNamePaint.measureText(seriesNames.get(i)) + tooltipNamePaint.measureText(valueTexts.get(i))
            + tooltipPadding;
        if (w > maxW) maxW = w;
        valueTop += tooltipTextSize + 10f;
      }

      // (maxW * 2) / 2 is maxW, so the box ends at the bar's left edge. Example: xPx 300,
      // halfBarWidth 20, maxW 200 give 80 to 280; xPx 150 would give left -70, so the box moves
      // right to 170 to 370.
      left = xPx - halfBarWidth - ((maxW * 2) / 2);
      right = xPx - halfBarWidth;

      if (left < 0) {
        left = xPx + halfBarWidth;
        right = left + maxW;
      }

      // Reached when the box overflows on the right after the first placement or the flip; it
      // returns to the left side even if that crosses 0.
      if (right > viewWidth) {
        right = xPx - halfBarWidth;
        left = right - maxW;
      }
      tooltipLeft = left;
      tooltipRight = right;
      tooltipTextLeft = tooltipLeft + tooltipPadding;
      tooltipTextRight = tooltipRight - tooltipPadding;

      tooltipBottom = valueTop;
      highlightRect = new RectF(tooltipLeft, tooltipTop, tooltipRight, tooltipBottom);
      // Dims the unselected bars in onDraw; resetSelection restores 200.
      highlightAlpha = 100;
    }
  }

  // endregion

  // region Initialize paints
  private void initPaints() {
    // Fixed paint settings; text sizes that depend on the view are set again in onSizeChanged, and
    // colours come from setTheme at the end.
    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setStrokeWidth(1.0f);
    sliderPaint.setStyle(Paint.Style.FILL);
    sliderPaint.setStrokeWidth(3.0f);
    borderPaint.setStyle(Paint.Style.FILL);
    borderPaint.setStrokeWidth(1.0f);
    gridPaint.setStyle(Paint.Style.FILL);
    gridPaint.setStrokeWidth(2.0f);
    barPaint.setStyle(Paint.Style.FILL);
    barPaint.setStrokeWidth(2.0f);
    linePaint.setStyle(Paint.Style.FILL);
    linePaint.setStrokeWidth(3.0f);
    highlightPaint.setStyle(Paint.Style.FILL);
    highlightPaint.setStrokeWidth(3.0f);
    highlightPaint.setAlpha(200);

    axisTextPaint.setStyle(Paint.Style.FILL);
    axisTextPaint.setStrokeWidth(1.0f);
    axisTextPaint.setTextSize(40f);
    axisTextPaint.setTextAlign(Paint.Align.CENTER);

    axisTextLeftPaint.setStyle(Paint.Style.FILL);
    axisTextLeftPaint.setStrokeWidth(1.0f);
    axisTextLeftPaint.setTextSize(40f);
    axisTextLeftPaint.setTextAlign(Paint.Align.LEFT);

    dotPaint.setStrokeWidth(2.0f);
    dotPaint.setStyle(Paint.Style.FILL);
    dotOutlinePaint.setStrokeWidth(2.0f);
    dotPaint.setStyle(Paint.Style.FILL);
    shadowPaint.setStyle(Paint.Style.FILL);
    shadowPaint.setAntiAlias(true);
    shadowPaint.setShadowLayer(12, 0, 0, Color.GRAY);
    // Hardware rendering does not draw shadow layers under shapes on many Android versions, so the
    // whole view uses a software layer for the tooltip shadow.
    setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);

    tooltipTitlePaint.setStyle(Paint.Style.FILL);
    tooltipTitlePaint.setTextAlign(Paint.Align.LEFT);
    tooltipTitlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    tooltipNamePaint.setStyle(Paint.Style.FILL);
    tooltipNamePaint.setTextAlign(Paint.Align.LEFT);
    tooltipNamePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

    tooltipValuePaint.setStyle(Paint.Style.FILL);
    tooltipValuePaint.setTextAlign(Paint.Align.LEFT);
    tooltipValuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

    hintPaint.setStyle(Paint.Style.FILL);
    hintPaint.setTextAlign(Paint.Align.LEFT);


    titlePaint.setStyle(Paint.Style.FILL);
    titlePaint.setStrokeWidth(1.0f);
    titlePaint.setTextSize(titleTextSize);
    titlePaint.setTextAlign(Paint.Align.LEFT);
    titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    rangeTextPaint.setStyle(Paint.Style.FILL);
    rangeTextPaint.setStrokeWidth(1.0f);
    rangeTextPaint.setTextSize(rangeTextSize);
    rangeTextPaint.setTextAlign(Paint.Align.RIGHT);

    noDataPaint.setStyle(Paint.Style.FILL);
    noDataPaint.setStrokeWidth(1.0f);
    noDataPaint.setTextSize(titleTextSize);
    noDataPaint.setTextAlign(Paint.Align.CENTER);

    // Starts in the day theme; applyTheme switches later.
    setTheme(Theme.DAY);
  }

  // Zooms the detailed chart to the slider window and animates the value labels
  private void animateZoom() {
    // Recomputes the vertical source top first, so the matrix below stretches the tallest bar
    // inside the new window to plotTop.
    updateOffsetY();
    matrix.reset();

    float[] src = {
        sliderStartX, scrollOffsetY,
        sliderStartX, plotBottom,
        sliderEndX, scrollOffsetY,
        sliderEndX, plotBottom};

    float[] dst = {
        plotLeft, plotTop,
        plotLeft, plotBottom,
        plotRight, plotTop,
        plotRight, plotBottom};

    // Only the first three point pairs are used, which fixes an affine map: the window's left edge
    // goes to plotLeft, its right edge to plotRight, scrollOffsetY to plotTop, and plotBottom
    // stays put. Since sliderLeft and sliderRight equal plotLeft and plotRight, slider x positions
    // are unzoomed plot positions. Example: window 300 to 600 on a 50 to 950 plot gives scale 3
    // and translate 50 - 900 = -850.
    matrix.setPolyToPoly(src, 0, dst, 0, 3);

    // Each zoomed path starts from a fresh copy of the unzoomed one, so scales never compound and
    // originalSeries keeps the scale-1 geometry.
    for (int i = 0; i < detailSeries.size(); i++) {
      Path zoomPath = new Path();
      zoomPath.addPath(originalSeries.get(i).path);
      zoomPath.transform(matrix);
      rebuildColumns(matrix);
      detailSeries.get(i).path = zoomPath;
    }
    // Both read the rebuilt tickXs and visibleLayers; updateTicks also saves the previous top
    // label in lastTickValue before replacing the labels.
    updateDateRange();
    updateTicks();

    if (tickPairs.isEmpty()) {
      postInvalidate();
      return;
    }

    // Slide the value labels up when the scale grows and down when it shrinks
    float newLastTick = tickPairs.get(tickPairs.size() - 1).second;
    final boolean growing;
    if (newLastTick > lastTickValue) {
      growing = true;
    } else if (newLastTick < lastTickValue) {
      growing = false;
    } else {
      postInvalidate();
      return;
    }

    // Copy of the final labels, because each animation frame clears tickPairs and rebuilds it from
    // this list.
    final List<Pair<Float, Long>> startTicks = new ArrayList<>(tickPairs);
    // The offset runs from one grid step to 0 in 100 ms. A positive offset is downward on screen,
    // so growing labels rise into place, and with the sign flipped shrinking ones fall into place.
    ValueAnimator animator = ValueAnimator.ofFloat((plotBottom - plotTop) / 6f, 0f);
    animator.setDuration(100L);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(animation -> {
      tickPairs.clear();
      gridYValues.clear();
      float offset = (Float) animation.getAnimatedValue();
      if (!growing) {
        offset = -offset;
      }
      for (Pair<Float, Long> tick : startTicks) {
        tickPairs.add(new Pair<>(tick.first + offset, tick.second));
        gridYValues.add(tick.first + offset);
      }
      postInvalidate();
    });
    animator.start();
  }

  // Date range of the visible bottom labels
  final void updateDateRange() {
    // Scans tickXs in HashMap order for the leftmost and rightmost labels in the accepted range;
    // <= and >= keep the later entry of equal positions. With no label in range both dates stay 0.
    float minPx = viewWidth;
    float margin = viewWidth * 10 / 100f;
    long firstDate = 0L;
    long lastDate = 0L;
    float maxPx = 0f;
    for (Map.Entry<Long, Float> entry : tickXs.entrySet()) {
      float x = entry.getValue();
      Long date = entry.getKey();
      // The lower bound is margin / 100, just left of 0, while the upper bound allows the whole
      // margin past the right edge. Example: width 1000 gives margin 100, so x must be above -1
      // and below 1100.
      if (x > 0f - margin / 100f && x < viewWidth + margin) {
        if (x <= minPx) {
          firstDate = date;
          minPx = x;
        }
        if (x >= maxPx) {
          lastDate = date;
          maxPx = x;
        }
      }
    }
    rangeText = rangeDateFormat.format(new Date(firstDate)) + " - " + rangeDateFormat.format(new Date(lastDate));
  }

  // Grid lines and left-side value labels for the visible part of the chart
  final void updateTicks() {
    // Kept for animateZoom, which compares it with the new top label to pick the slide direction.
    if (!tickPairs.isEmpty()) {
      lastTickValue = tickPairs.get(tickPairs.size() - 1).second;
    }
    tickPairs.clear();
    if (visibleLayers.isEmpty()) {
      return;
    }

    long maxValue = Long.MIN_VALUE;
    for (int i = 0; i < visibleLayers.size(); i++) {
      for (Map.Entry<ChartPoint2, Pair<Float, Float>> entry : visibleLayers.get(i).values.entrySet()) {
        // Only enabled layers and points whose zoomed x lies strictly between 0 and viewWidth
        // count, so the labels fit what is on screen.
        if (visibleLayers.get(i).enabled && entry.getValue().first > 0f && entry.getValue().first < viewWidth
            && entry.getKey().value > maxValue) {
          maxValue = entry.getKey().value;
        }
      }
    }

    // Lines run from plotBottom upward in sixths of the plot height while still below plotTop, so
    // plotTop gets no line. gridYValues is not cleared here; callers clear it through
    // rebuildColumns, and the set ignores repeated y values.
    float gridStep = (plotBottom - plotTop) / 6f;
    for (float yGrid = plotBottom; yGrid > plotTop; yGrid -= gridStep) {
      gridYValues.add(yGrid);
    }

    // Labels step by a sixth of the maximum from 0 at plotBottom, in the set's insertion order.
    // Example: maxValue 600 gives 0, 100, 200, 300, 400, 500, each rounded to a long.
    float tickStep = maxValue / 6f;
    float tickValue = 0f;
    for (float yGrid : gridYValues) {
      tickPairs.add(new Pair<>(yGrid, (long) Math.round(tickValue)));
      tickValue += tickStep;
    }
  }

  /**
   * All colours switch together from the day or night strings: the grid colour fills the areas
   * outside the slider window, the selection colour draws the frame, and the tooltip colour draws
   * the grid lines.
   */
  private void setTheme(Theme theme) {
    backgroundColor = Color.parseColor(theme == Theme.DAY ? dayBackgroundColor : nightBackgroundColor);
    backgroundPaint.setColor(backgroundColor);

    int textColor = Color.parseColor(theme == Theme.DAY ? dayAxisColor : nightAxisColor);
    axisTextPaint.setColor(textColor);
    axisTextLeftPaint.setColor(textColor);

    int gridColor = Color.parseColor(theme == Theme.DAY ? dayGridColor : nightGridColor);
    sliderPaint.setColor(gridColor);

    int selectionColor = Color.parseColor(theme == Theme.DAY ? daySelectionColor : nightSelectionColor);
    borderPaint.setColor(selectionColor);

    int tooltipColor = Color.parseColor(theme == Theme.DAY ? dayTooltipColor : nightTooltipColor);
    gridPaint.setColor(tooltipColor);

    int shadowColor = Color.parseColor(theme == Theme.DAY ? dayShadowColor : nightShadowColor);
    shadowPaint.setColor(shadowColor);

    tooltipTitlePaint.setColor(theme == Theme.DAY ? Color.BLACK : Color.WHITE);
    tooltipNamePaint.setColor(theme == Theme.DAY ? Color.BLACK : Color.WHITE);

    titlePaint.setColor(theme == Theme.DAY ? Color.BLACK : Color.WHITE);
    noDataPaint.setColor(theme == Theme.DAY ? Color.BLACK : Color.WHITE);
    rangeTextPaint.setColor(theme == Theme.DAY ? Color.BLACK : Color.WHITE);
  }

  // endregion

  public final void applyTheme(Theme theme) {
    setTheme(theme);
    postInvalidate();
  }

  /**
   * Finds the highest bar top among enabled preview points strictly inside the slider window, that
   * is the smallest y. Returns that point's (x, y); with no such point y stays Float.MAX_VALUE and
   * x stays 0.
   */
  private Pair<Float, Float> getMaxYInSmallChartPoint() {
    float maxY = Float.MAX_VALUE, maxX = 0f;

    for (int i = 0; i < miniLayers.size(); i++) {
      if (miniLayers.get(i).enabled) {
        for (Map.Entry<ChartPoint2, Pair<Float, Float>> entry : miniLayers.get(i).values.entrySet()) {
          if (entry.getValue().first > sliderStartX && entry.getValue().first < sliderEndX) {
            if (entry.getValue().second < maxY) {
              maxY = entry.getValue().second;
              maxX = entry.getValue().first;
            }
          }
        }
      }
    }

    return new Pair<>(maxX, maxY);
  }

  /**
   * Picks, in each layer, the first point within touchTolerance of xPx and builds highlight
   * rectangles and tooltip rows for the enabled layers. The first match in any layer clears the
   * old selection; if nothing matches, the previous selection stays. Example: width 1000 gives
   * tolerance 20, so a tap at 500 takes points with x between 480 and 520.
   */
  private void selectAt(float xPx) {
    boolean firstOccurance = true;

    for (int i = 0; i < visibleLayers.size(); i++) {
      // The bar width always comes from layer 0's first two points; with one point pp[1] stays 0.
      Map<ChartPoint2, Pair<Float, Float>> entries = visibleLayers.get(0).values;

      // Calculate bar width in pixels
      float[] pp = new float[2];
      int ii = 0;
      for (Map.Entry<ChartPoint2, Pair<Float, Float>> entry : entries.entrySet()) {
        if (ii > 1) {
          break;
        }
        pp[ii] = entry.getValue().first;
        ii++;
      }
      float dx = pp[1] - pp[0];
      halfBarWidth = dx / 2;

      // Find data points that are within the tooltip range in pixels and highlight them
      for (Map.Entry<ChartPoint2, Pair<Float, Float>> entry : visibleLayers.get(i).values.entrySet()) {

        float xChart = entry.getValue().first;
        float yChart = entry.getValue().second;
        if (xChart < xPx + touchTolerance && xChart > xPx - touchTolerance) {
          if (firstOccurance) {
            // First match clears the previous selection
            highlightRect = null;
            highlightRects.clear();

            seriesNames.clear();
            valueTexts.clear();
            tooltipYs.clear();

            highlightColors.clear();
            tooltipTitle = "";

            // Reset flag
            firstOccurance = false;
          }

          // A disabled layer still clears the old selection and lays out the tooltip, but adds no
          // row.
          if (visibleLayers.get(i).enabled) {
            // Add highlight rectangle and tooltip texts to display
            RectF r = new RectF(xChart-halfBarWidth, yChart, xChart+halfBarWidth, plotBottom);
            highlightRects.add(r);

            seriesNames.add(visibleLayers.get(i).name);
            valueTexts.add(String.valueOf(entry.getKey().value));
            highlightColors.add(visibleLayers.get(i).color);
            tooltipTitle = tooltipDateFormat.format(new Date(entry.getKey().time));
          }

          // Runs after each layer's match, so the final layout covers every row added so far.
          layoutTooltip(xChart);
          break;
        }
      }
    }

    postInvalidate();
  }

  /**
   * Draws back to front: background and texts, the slider window and its outer areas, preview bars
   * over them, the frame, detailed bars, axis labels, highlights, grid lines over the bars, then
   * the tooltip. Moving a step changes what covers what.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.drawColor(backgroundColor);

    // Chart header
    canvas.drawText(title, titleX, titleY, titlePaint);

    // If there is no chart data to display
    if (allHidden) {
      canvas.drawText(noDataText, noDataX, noDataY, noDataPaint);
    }

    // Date range label
    if (!allHidden) {
      canvas.drawText(rangeText, rangeTextX, rangeTextY, rangeTextPaint);
    }

    // Selected area
    canvas.drawRect(startHandleX, sliderTop, endHandleX, sliderBottom, backgroundPaint);


    // sliders

    // Its sides
    canvas.drawRect(sliderLeft, sliderTop, sliderStartX, sliderBottom, sliderPaint);
    canvas.drawRect(sliderEndX, sliderTop, sliderRight, sliderBottom, sliderPaint);

    // Preview bars under the slider
    for (ChartPath pv : previewSeries) {
      barPaint.setColor(pv.color);
      if (pv.visible) {
        canvas.drawPath(pv.path, barPaint);
      }
    }


    // sliders

    // Vertical lines
    canvas.drawRect(sliderStartX, sliderTop, startHandleX, sliderBottom, borderPaint);
    // The frame's side strips run from the window edges to the handles, viewWidth / 30 wide.
    canvas.drawRect(endHandleX, sliderTop, sliderEndX, sliderBottom, borderPaint);

    // Horizontal lines
    canvas.drawLine(startHandleX, sliderTop, endHandleX, sliderTop, borderPaint);
    canvas.drawLine(startHandleX, sliderBottom, endHandleX, sliderBottom, borderPaint);


    // Detailed chart bars
    for (int i = 0; i < detailSeries.size(); i++) {
      linePaint.setColor(detailSeries.get(i).color);
      if (detailSeries.get(i).visible) {
        // The series at selectedIndex fades with highlightAlphaDraw during a toggle; the others
        // use highlightAlpha. Alpha is set after setColor because setColor replaces it.
        linePaint.setAlpha(selectedIndex == i ? highlightAlphaDraw : highlightAlpha);
        canvas.drawPath(detailSeries.get(i).path, linePaint);
      }
    }


    // Axis labels
    if (!allHidden) {

      for (Map.Entry<Long, Float> entry : tickXs.entrySet()) {
        String txt = axisDateFormat.format(new Date(entry.getKey()));


        // Date labels are centred on their x, 5% of the view height below plotBottom.
        canvas.drawText(txt, entry.getValue(), plotBottom + (viewHeight * 5 / 100f), axisTextPaint);

      }


      for (Pair<Float, Long> keyval : tickPairs) {
        // Value labels sit 10 px above their grid line, starting at plotLeft.
        canvas.drawText(String.valueOf(keyval.second), plotLeft, keyval.first - 10, axisTextLeftPaint);
      }

    }


    // Selected bars
    for (int i = 0; i < highlightRects.size(); i++) {
      // highlightColors holds each layer's series colour.
      highlightPaint.setColor(highlightColors.get(i));
      canvas.drawRect(highlightRects.get(i), highlightPaint);
    }

    // grid

    if (!allHidden) {
      for (float yGrid : gridYValues) {
        canvas.drawLine(plotLeft, yGrid, plotRight, yGrid, gridPaint);
      }
    }


    // Tooltip background
    if (highlightRect != null) {
      // Corner radius 10, drawn with the shadow layer set in initPaints.
      canvas.drawRoundRect(highlightRect, 10, 10, shadowPaint);
    }

    // Tooltip content

    // Tooltip header (date).
    if (!tooltipYs.isEmpty()) {
      // The title row is drawn only once layoutTooltip has filled tooltipYs.
      canvas.drawText(tooltipTitle, tooltipTextLeft, tooltipTitleY, tooltipTitlePaint);
    }

    // Tooltip text
    for (int i = 0; i < seriesNames.size(); i++) {
      // Series name on the left side of tooltip
      tooltipNamePaint.setTextAlign(Paint.Align.LEFT);
      // Rows read seriesNames, tooltipYs, valueTexts and highlightColors by the same index, so the
      // lists must stay the same length.
      canvas.drawText(seriesNames.get(i), tooltipTextLeft, tooltipYs.get(i), tooltipNamePaint);

      // Value (on the right side of tooltip)
      tooltipValuePaint.setTextAlign(Paint.Align.RIGHT);
      // Each value takes its series colour.
      tooltipValuePaint.setColor(highlightColors.get(i));
      canvas.drawText(valueTexts.get(i), tooltipTextRight, tooltipYs.get(i), tooltipValuePaint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);

    // Lays out every area from percentages of the view size and resets the slider to the full
    // range, so a resize drops any zoom window. Example at 1000 x 1000: plot 50 to 950 by 120 to
    // 780, preview strip 900 to 950, slider band 880 to 970, handles 33.3 wide.
    if (w > 0 && h > 0) {
      viewWidth = w;
      viewHeight = h;

      // Integer arithmetic, so these truncate.
      plotLeft = viewWidth * 5 / 100;
      plotRight = viewWidth - plotLeft;
      plotTop = viewHeight * 12 / 100;
      plotBottom = viewHeight - plotTop - (viewHeight * 10 / 100);


      sliderLeft = viewWidth * 5 / 100;
      sliderRight = viewWidth - sliderLeft;
      miniTop = viewHeight * 90 / 100;
      miniBottom = miniTop + (viewHeight * 5 / 100);


      // initialize slider variables
      sliderStartX = sliderLeft;
      startHandleX = sliderStartX + (viewWidth / 30f);

      sliderEndX = sliderRight;
      endHandleX = sliderEndX - (viewWidth / 30f);

      sliderTop = miniTop - (viewHeight / 50f);
      sliderBottom = miniBottom + (viewHeight / 50f);

      sliderHalfWidth = (sliderEndX - sliderStartX) / 2;


      // font size related to height
      axisTextSize = viewHeight * 2.8f / 100;
      axisTextPaint.setTextSize(axisTextSize);
      axisTextLeftPaint.setTextSize(axisTextSize);


      // Tap tolerance in pixels
      touchTolerance = viewWidth * 2 / 100f;

      hintTextSize = viewHeight * 3.2f / 100;

      tooltipTextSize = viewHeight * 2.5f / 100;

      tooltipNamePaint.setTextSize(tooltipTextSize);
      tooltipValuePaint.setTextSize(tooltipTextSize);
      tooltipTitlePaint.setTextSize(tooltipTextSize);

      hintPaint.setTextSize(hintTextSize);

      tooltipTop = plotTop;
      tooltipBottom = viewHeight / 3f;

      tooltipPadding = viewWidth * 3 / 100f;

      // No vertical zoom until updateOffsetY runs.
      scrollOffsetY = plotTop;


      titleX = plotLeft;
      // Title and range text share a baseline 4% of the height above the plot.
      titleY = plotTop - ((viewHeight * 4) / 100f);
      titleTextSize = viewHeight * 4 / 100f;
      titlePaint.setTextSize(titleTextSize);


      noDataX = viewWidth / 2f;
      noDataY = viewHeight / 2f;

      noDataTextSize = viewHeight * 6 / 100f;
      noDataPaint.setTextSize(noDataTextSize);


      rangeTextX = plotRight;
      rangeTextY = plotTop - ((viewHeight * 4) / 100f);
      rangeTextSize = viewHeight * 2.5f / 100f;
      rangeTextPaint.setTextSize(rangeTextSize);
    }
  }

  /**
   * A down event fixes touchMode from where it lands, and moves act on that mode until the next
   * down. Slider hit zones use the preview strip's height, not the taller slider band.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();

    // Touched points in screen coordinates
    int touchedScrX = (int) event.getX();
    int touchedScrY = (int) event.getY();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // The left zone runs from 10% of the width left of sliderStartX up to startHandleX; the
        // right zone mirrors it, and the area between the handles drags the window.
        if (touchedScrY > miniTop
            && touchedScrY < miniBottom
            && touchedScrX > sliderStartX - ((viewWidth * 10) / 100f)
            && touchedScrX < startHandleX) {
          touchMode =
              TouchMode.DRAG_LEFT; // if the touch point is along the left slider - left slider drag mode
        } else if (touchedScrY > miniTop
            && touchedScrY < miniBottom
            && touchedScrX > endHandleX
            && touchedScrX < sliderEndX + ((viewWidth * 10) / 100f)) {
          touchMode =
              TouchMode.DRAG_RIGHT; // if the touch point is on the right side slider - right side slider drag mode
        } else if (touchedScrY > miniTop
            && touchedScrY < miniBottom
            && touchedScrX >= startHandleX
            && touchedScrX <= endHandleX) {
          touchMode =
              TouchMode.DRAG_WINDOW; // if the touch point is in the main window, drag the slider window
        } else if (touchedScrX > plotLeft
            && touchedScrX < plotRight
            && touchedScrY > plotTop
            && touchedScrY < plotBottom) {
          // A tap in the plot selects at once; moving afterwards keeps updating the selection.
          selectAt(touchedScrX);
          touchMode = TouchMode.TAP_CHART;
        } else {
          touchMode = TouchMode.OUTSIDE;
        }

        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Nothing happens on release; touchMode keeps its value until the next down.
        return false;

      case MotionEvent.ACTION_MOVE:
        switch (touchMode) {
          case TouchMode.DRAG_LEFT:
            // Keeps the window wider than 15% of the view width, by integer division, and its
            // start inside the preview. Example: width 1000 and endHandleX 800 accept x between
            // sliderLeft and 650. Rejected moves return without redrawing.
            if (touchedScrX < (endHandleX - (viewWidth * 15 / 100)) && touchedScrX > sliderLeft) {
              sliderStartX = touchedScrX;
              startHandleX = sliderStartX + (viewWidth / 30f);
              sliderHalfWidth = (sliderEndX - sliderStartX) / 2;

            } else {
              return true;
            }
            break;

          case TouchMode.DRAG_RIGHT:
            // Mirror of the left-edge rule, measured from startHandleX.
            if (touchedScrX > (startHandleX + (viewWidth * 15 / 100)) && touchedScrX < sliderRight) {
              sliderEndX = touchedScrX;
              endHandleX = sliderEndX - (viewWidth / 30f);
              sliderHalfWidth = (sliderEndX - sliderStartX) / 2;
            } else {
              return true;
            }
            break;

          case TouchMode.DRAG_WINDOW:
            // Move the window if it stays inside the preview
            if (touchedScrX - sliderHalfWidth > sliderLeft
                && touchedScrX + sliderHalfWidth < sliderRight) {
              // The window centres on the finger at its current half width; a move that would put
              // either edge outside the preview is ignored, so the window stops short of the edges
              // instead of clamping.
              sliderStartX = touchedScrX - sliderHalfWidth;
              sliderEndX = touchedScrX + sliderHalfWidth;
              startHandleX = sliderStartX + (viewWidth / 30f);
              endHandleX = sliderEndX - (viewWidth / 30f);
              sliderHalfWidth = (sliderEndX - sliderStartX) / 2;
            } else {
              return true;
            }
            break;

          case TouchMode.TAP_CHART:
            // if chart is touched
            selectAt(touchedScrX);
            return true;

          default:
            return true;
        }
        // Any accepted slider move clears the tooltip, whose bars have moved, then re-zooms.
        resetSelection();
        animateZoom();
        break;

      default:
        break;
    }

    return true;
  }

  /**
   * Maps the preview y of the highest visible bar top in the window onto the unzoomed plot, giving
   * the y that animateZoom stretches to plotTop. Example: miniTop 900, miniBottom 950, bar top
   * 925, plot 120 to 780 give 660 x 25 / 50 + 120 = 450.
   */
  public final void updateOffsetY() {
    float maxYInSmallChart = getMaxYInSmallChartPoint().second;
    scrollOffsetY = ((plotBottom - plotTop) * (maxYInSmallChart-miniTop))/(miniBottom-miniTop) + plotTop;
  }

    /**
     * Clears the tooltip and highlight state that selectAt builds and lifts the unselected-bar
     * alpha back to 200; it does not redraw.
     */
    public final void resetSelection() {

        highlightRect = null;
            highlightRects.clear();

            seriesNames.clear();
            valueTexts.clear();
            tooltipYs.clear();

            highlightColors.clear();
            tooltipTitle = "";
            highlightAlpha = 200;
    }

    /**
     * Replaces every series and rebuilds all geometry at scale 1, then zooms to the current slider
     * window. Bounds come only from visible charts, while bars are built for every chart.
     */
    public void setData(List<Chart> charts) {
        sourceSeries.clear();
        sourceSeries.addAll(charts);

        // Empty the chart series content
        detailSeries.clear();
        originalSeries.clear();
        previewSeries.clear();
        visibleLayers.clear();
        originalLayers.clear();
        miniLayers.clear();
        resetSelection();

        maxX = Float.MIN_VALUE;
        minX = Float.MAX_VALUE;
        maxY = Float.MIN_VALUE;
        // Bars rise from 0, not from the smallest value.
        minY = 0f;

        // Bounds of the enabled series
        for (Chart chart : charts) {
            if (chart.visible) {
                for (ChartPoint2 point : chart.points) {
                    if (point.time > maxX) {
                        maxX = point.time;
                    }
                    if (point.time < minX) {
                        minX = point.time;
                    }
                    if (point.value > maxY) {
                        maxY = point.value;
                    }
                }
            }
        }

        // yScale and yFactor are negative so larger values sit higher. Example: plot 50 to 950
        // with times spanning 90 gives xFactor 10; plot 120 to 780 with maxY 600 gives yFactor
        // -1.1, so value 300 lands at 780 - 330 = 450.
        xScale = (sliderRight - sliderLeft) / (maxX - minX);
        yScale = (miniTop - miniBottom) / (maxY - minY);
        xFactor = (plotRight - plotLeft) / (maxX - minX);
        yFactor = (plotTop - plotBottom) / (maxY - minY);

        for (Chart chart : sourceSeries) {
            // Point coordinates in the detailed chart and in the preview
            Map<ChartPoint2, Pair<Float, Float>> values = new LinkedHashMap<>();
            Map<ChartPoint2, Pair<Float, Float>> previewValues = new LinkedHashMap<>();
            Path previewPath = new Path();
            Path path = new Path();
            ListIterator<ChartPoint2> iterator = chart.points.listIterator();
            while (iterator.hasNext()) {
                ChartPoint2 point = iterator.next();
                float previewX = (point.time - minX) * xScale + sliderLeft;
                float previewY = (point.value - minY) * yScale + miniBottom;
                float x = (point.time - minX) * xFactor + plotLeft;
                float y = (point.value - minY) * yFactor + plotBottom;
                values.put(point, new Pair<>(x, y));
                previewValues.put(point, new Pair<>(previewX, previewY));
                if (iterator.hasNext()) {
                    // Bar width from the distance to the next point
                    ChartPoint2 next = iterator.next();
                    float nextPreviewX = (next.time - minX) * xScale + sliderLeft;
                    // Each bar is centred on its own x. Example: x 250 and next x 350 give half
                    // width 50, a bar from 200 to 300.
                    float halfWidth = ((next.time - minX) * xFactor + plotLeft - x) / 2f;
                    float previewHalfWidth = (nextPreviewX - previewX) / 2f;
                    RectF bar = new RectF(x - halfWidth, y, x + halfWidth, plotBottom);
                    previewPath.addRect(new RectF(previewX - previewHalfWidth, previewY, previewX + previewHalfWidth, miniBottom),
                        Path.Direction.CW);
                    path.addRect(bar, Path.Direction.CW);
                    // Steps back so the next loop pass reads this next point as its own point.
                    iterator.previous();
                    continue;
                }
                // Last point: bar width from the distance to the previous point
                iterator.previous();
                // After rewinding over the last point, previous reaches its predecessor; a series
                // with one point uses itself, giving a zero-width bar.
                ChartPoint2 previous = iterator.hasPrevious() ? iterator.previous() : point;
                float previousPreviewX = (previous.time - minX) * xScale + sliderLeft;
                float halfWidth = (x - ((previous.time - minX) * xFactor + plotLeft)) / 2f;
                float previewHalfWidth = (previewX - previousPreviewX) / 2f;
                RectF bar = new RectF(x - halfWidth, y, x + halfWidth, plotBottom);
                previewPath.addRect(new RectF(previewX - previewHalfWidth, previewY, previewX + previewHalfWidth, miniBottom),
                    Path.Direction.CW);
                path.addRect(bar, Path.Direction.CW);
                // The last point ends the walk; a series with no points leaves both paths empty.
                break;
            }

            ChartPath previewItem = new ChartPath();
            previewItem.name = chart.name;
            previewItem.color = chart.color;
            previewItem.path = previewPath;
            previewItem.visible = chart.visible;
            previewSeries.add(previewItem);

            ChartPath detailItem = new ChartPath();
            detailItem.name = chart.name;
            detailItem.color = chart.color;
            detailItem.path = path;
            detailItem.visible = chart.visible;
            detailSeries.add(detailItem);

            ChartPath originalSeriesItem = new ChartPath();
            originalSeriesItem.name = chart.name;
            originalSeriesItem.color = chart.color;
            // Shares the same Path as the detailed series. This is valid only because zooming
            // replaces detailSeries paths instead of transforming them.
            originalSeriesItem.path = path;
            originalSeriesItem.visible = chart.visible;
            originalSeries.add(originalSeriesItem);

            ChartState layer = new ChartState();
            layer.values = values;
            layer.name = chart.name;
            layer.type = chart.type;
            layer.color = chart.color;
            layer.enabled = chart.visible;

            ChartState previewLayer = new ChartState();
            previewLayer.values = previewValues;
            previewLayer.name = chart.name;
            previewLayer.type = chart.type;
            previewLayer.color = chart.color;
            previewLayer.enabled = chart.visible;

            visibleLayers.add(layer);
            // The same ChartState goes into both lists; rebuildColumns later replaces the
            // visibleLayers entries with zoomed copies while originalLayers keeps these.
            originalLayers.add(layer);
            miniLayers.add(previewLayer);
        }
        // Zooms the new bars to the current slider window, as after a slider move.
        animateZoom();
    }

    /**
     * Shows or hides the series at index, as the legend reports it. The preview bars change at
     * once; the detailed bars fade while the source top moves from the current scrollOffsetY to
     * the one that fits the series now visible (it stays put when none is).
     */
    public void onItemToggled(int index, boolean visible) {
        // Mode 0 shows the series: the listener enables it when the fade-in starts. Mode 1 hides
        // it: it stays drawn while fading out and is disabled at the end.
        int mode = visible ? 0 : 1;
        previewSeries.get(index).visible = visible;
        miniLayers.get(index).enabled = visible;
        // Makes onDraw use the animated highlightAlphaDraw for this series.
        selectedIndex = index;
        float from = scrollOffsetY;
        // miniLayers is already updated, so the new top counts the toggled series; with nothing
        // enabled the old top is kept and the scale stays fixed.
        if (miniLayers.stream().anyMatch(layer -> layer.enabled)) {
            updateOffsetY();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, scrollOffsetY);
        animator.setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new FadeZoomUpdateListener(this, mode));
        animator.addListener(new SeriesToggleListener(this, mode, index, visible));
        animator.start();
    }

  public void setTitle(String title) {
    this.title = title;
    postInvalidate();
  }
}
