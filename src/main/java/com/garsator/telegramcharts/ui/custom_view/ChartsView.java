/*
 * Draws a line chart with an overview strip below it. setData scales every series into plot and
 * strip coordinates, and a draggable window over the strip picks the range that the plot shows.
 * animateChange builds a matrix from that window to the plot area. It reapplies the matrix to the
 * stored plot paths and, through transformSeries, to the point positions, then rebuilds the
 * subtitle, value labels and grid lines. Touches drag the window or its edges, or select points
 * for the tooltip. A tap on the tooltip or the title area animates a 10x horizontal scale. Legend
 * toggles fade a series through AlphaTransformListener and SeriesVisibilityListener, which read
 * and write this view's matrix, paths and series lists.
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
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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
import com.garsator.telegramcharts.ui.listener.TickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ChartsView extends View {
	public static String TAG = ChartsView.class.getSimpleName();
	private int width, height;

	@SuppressLint ("SimpleDateFormat")
	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM");
	@SuppressLint ("SimpleDateFormat")
	private SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
	@SuppressLint ("SimpleDateFormat")
	private SimpleDateFormat fullDayFormat = new SimpleDateFormat("E, dd MMM yyyy");
	@SuppressLint ("SimpleDateFormat")
	private SimpleDateFormat simpleDayFormat = new SimpleDateFormat("dd MMMM yyyy");

	/**
	 * Float.MIN_VALUE is the smallest positive float, so maxX and maxY begin just above zero.
	 * setData resets all four bounds before it scans the visible charts.
	 */
	private float maxX = Float.MIN_VALUE;
	private float minX = Float.MAX_VALUE;
	private float maxY = Float.MIN_VALUE;
	private float minY = Float.MAX_VALUE;

	/**
	 * Parallel to tooltipYs and selectedColors: index i is one enabled series picked by the last
	 * selectAt.
	 */
	private List<String> tooltipValues = new ArrayList<>();
	private List<String> tooltipNames = new ArrayList<>();

	private String dayBackground = "#ffffff";
	private String dayAxisText = "#96a2aa";
	private String dayChartBackground = "#f5f8f9";
	private String dayGrid = "#dbe7f0";
	private String dayGridLine = "#e5ebef";
	private String dayTooltipBackground = "#f5f8f9";

	private String nightBackground = "#1d2733";
	private String nightAxisText = "#506372";
	private String nightChartBackground = "#19232e";
	private String nightGrid = "#2b4256";
	private String nightGridLine = "#131c26";
	private String nightTooltipBackground = "#202b38";

	/**
	 * Plot rectangle in pixels, set in onSizeChanged and read by AlphaTransformListener when it
	 * builds its matrix.
	 */
	int plotLeft = 0, plotRight = 0, plotTop = 0, plotBottom = 0;

	/**
	 * Overview strip bounds. smallLeft and smallRight equal plotLeft and plotRight, so an x on the
	 * strip is also a valid x in plot space.
	 */
	private int smallLeft = 0, smallTop = 0, smallRight = 0, smallBottom = 0;

	/**
	 * Half-width of the x band around the finger inside which a point counts as touched. It is 2%
	 * of the width, so 21.6 px at width 1080.
	 */
	private float touchRange = 0;

	private float outerCircleRadius = 0;
	private float innerCircleRadius = 0;
	private int backgroundColor = Color.WHITE;
	private Paint backgroundPaint = new Paint();
	private Paint selectionPaint = new Paint();
	private Paint gridPaint = new Paint();
	private Paint gridLinePaint = new Paint();
	private Paint linePaint = new Paint();
	private Paint chartLinePaint = new Paint();
	private Paint dateLabelPaint = new Paint();
	private Paint valueLabelPaint = new Paint();
	private Paint outerCirclePaint = new Paint();
	private Paint innerCirclePaint = new Paint();
	private Paint tooltipPaint = new Paint();
	private Paint tooltipNamePaint = new Paint();
	private Paint tooltipValuePaint = new Paint();
	private Paint tooltipDatePaint = new Paint();
	private Paint largeTextPaint = new Paint();

	/**
	 * Chosen on ACTION_DOWN from where the finger lands, then read on every ACTION_MOVE of the
	 * same gesture.
	 */
	private int touchMode = TouchMode.IDLE;

	/**
	 * True while the tooltip-tap zoom runs. selectAt returns at once while it is set.
	 */
	boolean isZooming = false;

	/**
	 * The three lists share indexes with setData's charts. originalPaths keep the untransformed
	 * plot paths, visiblePaths get a fresh transformed copy on each change, and linePaths hold the
	 * strip paths, which are never transformed.
	 */
	List<ChartPath> visiblePaths = new ArrayList<>();
	List<ChartPath> originalPaths = new ArrayList<>();
	public List<ChartPath> linePaths = new ArrayList<>();
	/**
	 * Pixel y of each horizontal grid line. Insertion order puts the bottom line first, which
	 * labelPairs relies on, and equal floats collapse into one line.
	 */
	private LinkedHashSet<Float> gridValues = new LinkedHashSet<>();

	/**
	 * series holds the screen position of every point under the current matrix, originalSeries the
	 * positions from setData, and smallSeries the strip positions.
	 */
	public List<ChartState> series = new ArrayList<>();
	List<ChartState> originalSeries = new ArrayList<>();
	public List<ChartState> smallSeries = new ArrayList<>();

	/**
	 * Screen position of each selected point mapped to its series color. Two series with a point
	 * at the same position give one entry, and the first entry decides where the vertical line
	 * goes.
	 */
	private LinkedHashMap<Pair<Float, Float>, Integer> selectedPoints = new LinkedHashMap<>();
	private List<Integer> selectedColors = new ArrayList<>();

	/**
	 * Plot-space y that animateChange maps to plotTop. It is derived from the highest point inside
	 * the window, so that point reaches the top of the plot.
	 */
	public float yOffset = 0f;

	TickListener listener;
	private boolean tooltipVisible = false;

	/**
	 * Drawn text. The tooltip zoom replaces it, and chartTitle restores it after the reverse zoom.
	 */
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
	 * (transformed y, value) of the smallest point over all series, written by transformSeries.
	 * updateValueLabels falls back to it when the visible minimum is larger.
	 */
	private Pair<Float, Long> rangeExtent = new Pair<>(0f, 0L);

	/**
	 * Flips at the end of the tooltip zoom and at the start of the reverse zoom. While true, date
	 * labels use the hour format, the subtitle shows one date, and only the title-area tap zooms.
	 */
	boolean isZoomedOut = false;

	/**
	 * selectionStart and selectionEnd are the window's outer x on the strip. Each handle is inset
	 * from its edge by width/30 (36 px at width 1080), and the span between the handles is the
	 * drag area.
	 */
	float selectionStart = 0;
	private float selectionStartHandle = 0;
	float selectionEnd = 0;
	private float selectionEndHandle = 0;
	private float selectionTop = 0;
	private float selectionBottom = 0;
	private float tooltipLeft = 0;
	private float tooltipRight = 0;
	private float tooltipTop = 0;
	private float tooltipBottom = 0;

	/**
	 * Pixels per data unit, set in setData. The y scales are negative because screen y grows
	 * downward.
	 */
	private float smallScaleX;
	private float smallScaleY;

	private float scaleX = 0;
	private float scaleY = 0;

	/**
	 * Kept so that MOVE_SELECTION can center the window on the finger without changing its width.
	 */
	private float halfSelectionWidth = 0;

	private float dateTextSize = 30;

	private float largeTextSize = 0;
	private float smallTextSize = 0;
	private String tooltipDate = "";
	private RectF tooltipRect;

	/**
	 * Index of the series being faded. onDraw gives only that path the animated alpha, and
	 * SeriesVisibilityListener sets it back to -1 when the fade ends.
	 */
	public int selectedIndex = -1;
	int alpha = 255;
	float tooltipDateY = 0;
	float tooltipX = 0;
	float tooltipValueX = 0;
	boolean allHidden = false;
	private List<Float> tooltipYs = new ArrayList<>();
	private float tooltipPadding = 0;
	/**
	 * Top label value before the latest updateValueLabels. animateChange compares it with the new
	 * one to pick which way the labels slide.
	 */
	private long lastTopValue = 0;
	/**
	 * Time of the last enabled point that selectAt picked, handed to the listener when the tooltip
	 * zoom ends.
	 */
	long selectedTime = 0;
	@SuppressLint ("UseSparseArrays")
	private Map<Long, Float> xLabels = new HashMap<>();


	/**
	 * (grid line y, label value) pairs, bottom line first, so the last pair holds the top value.
	 */
	private List<Pair<Float, Long>> labelPairs = new ArrayList<>();
	private List<Chart> rawData = new ArrayList<>();

	/**
	 * Shared with the animation listeners, and set anew before every use.
	 */
	final Matrix matrix = new Matrix();

	public float offset = 0f;

	/**
	 * Delegates to the three-argument constructor, which already calls initPaints. The second call
	 * sets the same paint state again.
	 */
	public ChartsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initPaints();
	}

	private ChartsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}


	/**
	 * Looks for touched points series by series. In each series it takes the first point, in
	 * insertion order, whose x lies within touchRange of x. At width 1080 and x = 500, that means
	 * px between 478.4 and 521.6. A touch that reaches no point in any series keeps the previous
	 * tooltip.
	 */
	private void selectAt(float x) {
		if (isZooming) {
			return;
		}
		// Acts as a once-only flag: the first hit in any series clears the old selection, and
		// later hits add to the new one.
		int drawPopUp = 1;
		for (int i = 0; i < series.size(); i++) {
			for (Map.Entry<ChartPoint2, Pair<Float, Float>> item : series.get(i).values.entrySet()) {
				float px = item.getValue().first;
				float py = item.getValue().second;
				if (px < x + touchRange && px > x - touchRange) {
					if (drawPopUp == 1) {
						tooltipRect = null;
						selectedPoints.clear();
						tooltipNames.clear();
						tooltipValues.clear();
						tooltipYs.clear();
						selectedColors.clear();
						tooltipDate = "";
						drawPopUp = 0;
					}
					Pair<Float, Float> coordinates = new Pair<>(px, py);
					// A hit in a disabled series still clears the old selection and stops that
					// series' scan, but it adds no row.
					if (series.get(i).enabled) {
						tooltipNames.add(series.get(i).name);
						tooltipValues.add(String.valueOf(item.getKey().value));
						selectedPoints.put(coordinates, series.get(i).color);
						selectedColors.add(series.get(i).color);
						// Date and selectedTime end up from the last enabled series that had a
						// hit.
						tooltipDate = fullDayFormat.format(new Date(item.getKey().time));
						selectedTime = item.getKey().time;
					}
					// Runs after every hit, so the final layout covers all rows gathered so far.
					// It returns early while no row exists.
					layoutTooltip(px);
					break;
				}
			}
		}
		postInvalidate();
	}

	/**
	 * Rebuilds series from originalSeries by applying the matrix's affine part to each stored
	 * position. It also refills xLabels, empties gridValues and records the smallest point in
	 * rangeExtent. originalSeries must not be empty, because label spacing is read from its first
	 * entry.
	 */
	void transformSeries(Matrix matrix) {
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		float scalingFactorX = matrixValues[Matrix.MSCALE_X];
		float ySkewX = matrixValues[Matrix.MSKEW_X];
		float transX = matrixValues[Matrix.MTRANS_X];
		float xSkewY = matrixValues[Matrix.MSKEW_Y];
		float scalingFactorY = matrixValues[Matrix.MSCALE_Y];
		float transY = matrixValues[Matrix.MTRANS_Y];

		xLabels.clear();

		series.clear();
		gridValues.clear();

		// how many date labels fit across the plot without overlapping, at least one
		int minLabelCount = Math.max(1, (int) ((plotRight - plotLeft) / (dateLabelPaint.measureText(dayFormat.format(new Date())) + 50)));
		// Gives the number of points per date label at scale 1. For example, 100 points with room
		// for 5 labels gives one label every 20 points, and fewer points than labels give every
		// point. Label spacing follows the first series' point count.
		int filter = Math.max(1, originalSeries.get(0).values.size() / minLabelCount);
		long minValue = Long.MAX_VALUE;
		float y = 0;
		for (int j = 0; j < originalSeries.size(); j++) {
			int i = 0;
			ChartState updatedSeriesValue = new ChartState();
			Map<ChartPoint2, Pair<Float, Float>> values = new LinkedHashMap<>();
			for (Map.Entry<ChartPoint2, Pair<Float, Float>> item : originalSeries.get(j).values.entrySet()) {
				ChartPoint2 key = item.getKey();
				// setPolyToPoly with three point pairs and postScale both give affine matrices, so
				// these two lines place points exactly where Path.transform puts the matching path
				// vertices.
				float newX = item.getValue().first * scalingFactorX + item.getValue().second * ySkewX + transX;
				float newY = item.getValue().first * xSkewY + item.getValue().second * scalingFactorY + transY;
				values.put(key, new Pair<>(newX, newY));
				// Labels every ceil(filter / scaleX)-th point, so labels thin out as the plot
				// shows a wider range. With filter 20, scale 4 labels every 5th point, scale 0.5
				// every 40th, and any scale of 20 or more labels every point.
				if (i % Math.ceil(filter / scalingFactorX) == 0) {
					xLabels.put(item.getKey().time, newX);
				}
				// minValue tracks the smallest point value across all series, and y is the
				// transformed y of that point. Both go to rangeExtent.
				if (key.value < minValue) {
					minValue = key.value;
					y = newY;
				}
				i++;
			}
			updatedSeriesValue.values = values;
			updatedSeriesValue.name = originalSeries.get(j).name;
			updatedSeriesValue.type = originalSeries.get(j).type;
			updatedSeriesValue.color = originalSeries.get(j).color;
			updatedSeriesValue.enabled = originalSeries.get(j).enabled;
			series.add(updatedSeriesValue);
		}
		rangeExtent = new Pair<>(y, minValue);
	}

	/**
	 * Sizes the box from the date line and the widest name-plus-value row, and stacks the rows
	 * smallTextSize + 10 apart below the date. It centers the box on px, then clamps it inside 0
	 * to width. With px 50 and a 300 px box, left would be -100, so the box moves to 0 to 300. A
	 * box wider than the view ends up flush right, with left below zero.
	 */
	private void layoutTooltip(float px) {
		if (tooltipNames.isEmpty()) {
			return;
		}
		tooltipYs.clear();
		tooltipDateY = tooltipTop + smallTextSize * 1.5f;
		float tooltipY = tooltipDateY + smallTextSize + 10;
		// The date width is measured on today's date in the tooltip format, as a sample string,
		// plus padding on both sides.
		float tooltipWidth = tooltipPadding * 2 + tooltipDatePaint.measureText(fullDayFormat.format(new Date()));
		for (int i = 0; i < tooltipNames.size(); i++) {
			tooltipYs.add(tooltipY);
			// A row needs the name, the value and one padding between them.
			float w = tooltipNamePaint.measureText(tooltipNames.get(i)) + tooltipNamePaint.measureText(tooltipValues.get(i)) + tooltipPadding;
			if (w > tooltipWidth) {
				tooltipWidth = w;
			}
			tooltipY += smallTextSize + 10;
		}

		tooltipLeft = px - tooltipWidth / 2;
		tooltipRight = px + tooltipWidth / 2;
		if (tooltipLeft < 0) {
			tooltipLeft = 0;
			tooltipRight = tooltipLeft + tooltipWidth;
		}
		if (tooltipRight > width) {
			tooltipRight = width;
			tooltipLeft = tooltipRight - tooltipWidth;
		}
		tooltipX = tooltipLeft + tooltipPadding;
		tooltipValueX = tooltipRight - tooltipPadding;
		tooltipBottom = tooltipY;
		tooltipRect = new RectF(tooltipLeft, tooltipTop, tooltipRight, tooltipBottom);
		tooltipVisible = true;
	}

	/**
	 * Sets styles, stroke widths and alignment. Text sizes that depend on the view size are set
	 * again in onSizeChanged.
	 */
	private void initPaints() {
		backgroundPaint.setStyle(Style.FILL);
		backgroundPaint.setStrokeWidth(1);
		selectionPaint.setStyle(Style.FILL);
		selectionPaint.setStrokeWidth(3);
		gridPaint.setStyle(Style.FILL);
		gridPaint.setStrokeWidth(1);
		gridLinePaint.setStyle(Style.FILL);
		gridLinePaint.setStrokeWidth(2);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(2);
		chartLinePaint.setStyle(Style.STROKE);
		chartLinePaint.setStrokeWidth(3);
		dateLabelPaint.setStyle(Style.FILL);
		dateLabelPaint.setStrokeWidth(1);
		dateLabelPaint.setTextSize(40);
		dateLabelPaint.setTextAlign(Align.CENTER);
		valueLabelPaint.setStyle(Style.FILL);
		valueLabelPaint.setStrokeWidth(1);
		valueLabelPaint.setTextSize(40);
		valueLabelPaint.setTextAlign(Align.LEFT);

		outerCirclePaint.setStrokeWidth(2);
		outerCirclePaint.setStyle(Style.FILL);
		innerCirclePaint.setStrokeWidth(2);
		outerCirclePaint.setStyle(Style.FILL);

		tooltipPaint.setStyle(Style.FILL);
		tooltipPaint.setAntiAlias(true);
		tooltipPaint.setShadowLayer(12, 0, 0, Color.GRAY);
		// Shadow layers on shapes are not drawn by older hardware-accelerated pipelines, so the
		// whole view is drawn in software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, tooltipPaint);

		tooltipDatePaint.setStyle(Style.FILL);
		tooltipDatePaint.setTextAlign(Align.LEFT);
		tooltipDatePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		tooltipNamePaint.setStyle(Style.FILL);
		tooltipNamePaint.setTextAlign(Align.LEFT);
		tooltipNamePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

		tooltipValuePaint.setStyle(Style.FILL);
		tooltipValuePaint.setTextAlign(Align.LEFT);
		tooltipValuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

		largeTextPaint.setStyle(Style.FILL);
		largeTextPaint.setTextAlign(Align.LEFT);

		titlePaint.setStyle(Style.FILL);
		titlePaint.setStrokeWidth(1);
		titlePaint.setTextSize(40);
		titlePaint.setTextAlign(Align.LEFT);
		titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		subtitlePaint.setStyle(Style.FILL);
		subtitlePaint.setStrokeWidth(1);
		subtitlePaint.setTextSize(20);
		subtitlePaint.setTextAlign(Align.RIGHT);

		emptyPaint.setStyle(Style.FILL);
		emptyPaint.setStrokeWidth(1);
		emptyPaint.setTextSize(40);
		emptyPaint.setTextAlign(Align.CENTER);


		setTheme(Theme.DAY);
	}

	/**
	 * Runs after every window change and at the end of setData. yOffset is updated first because
	 * the matrix's source rectangle starts there. Window 300 to 600 at width 1080 maps onto 54 to
	 * 1026, an x scale of 972 / 300 = 3.24.
	 */
	private void animateChange() {
		updateYOffset();
		matrix.reset();
		// map the selected window of the small chart onto the whole plot area
		matrix.setPolyToPoly(new float[]{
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
				0, 3);
		for (int i = 0; i < visiblePaths.size(); i++) {
			Path modifiedPath = new Path();
			modifiedPath.addPath(originalPaths.get(i).path);
			modifiedPath.transform(matrix);
			transformSeries(matrix);
			visiblePaths.get(i).path = modifiedPath;
		}
		updateSubtitle();
		updateValueLabels();
		// labelPairs is empty when series is, so there is nothing to slide.
		if (labelPairs.isEmpty()) {
			postInvalidate();
			return;
		}
		// Compares the new top label with the one before this change.
		float topValue = labelPairs.get(labelPairs.size() - 1).second;
		if (topValue > lastTopValue) {
			float step = (plotBottom - plotTop) / 6f;
			// The frames clear labelPairs, so they rebuild from this copy.
			List<Pair<Float, Long>> snapshot = new ArrayList<>(labelPairs);
			// Over 100 ms the shift runs from one grid step to 0. A larger top value starts the
			// labels one step lower so that they rise into place; the other branch starts them one
			// step higher so that they drop.
			ValueAnimator anim = ValueAnimator.ofFloat(step, 0f);
			anim.setDuration(100);
			anim.setInterpolator(new LinearInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					labelPairs.clear();
					gridValues.clear();
					float shift = (float) animation.getAnimatedValue();
					for (int i = 0; i < snapshot.size(); i++) {
						labelPairs.add(new Pair<>(snapshot.get(i).first + shift, snapshot.get(i).second));
						gridValues.add(snapshot.get(i).first + shift);
					}
					postInvalidate();
				}
			});
			anim.start();
		} else if (topValue < lastTopValue) {
			float step = (plotBottom - plotTop) / 6f;
			List<Pair<Float, Long>> snapshot = new ArrayList<>(labelPairs);
			ValueAnimator anim = ValueAnimator.ofFloat(step, 0f);
			anim.setDuration(100);
			anim.setInterpolator(new LinearInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					labelPairs.clear();
					gridValues.clear();
					float shift = (float) animation.getAnimatedValue();
					for (int i = 0; i < snapshot.size(); i++) {
						labelPairs.add(new Pair<>(snapshot.get(i).first - shift, snapshot.get(i).second));
						gridValues.add(snapshot.get(i).first - shift);
					}
					postInvalidate();
				}
			});
			anim.start();
		} else {
			postInvalidate();
		}
	}

	/**
	 * Picks the leftmost and rightmost label times inside a band around the view. band is 10% of
	 * width: at width 1080 the band runs from -1.08 to 1188. With no label in the band both times
	 * stay 0. Zoomed out, only the left date is shown.
	 */
	final void updateSubtitle() {
		long leftTime = 0;
		long rightTime = 0;
		// leftX starts at width and rightX at 0, so the first label in the band sets both times.
		// Ties take the later entry.
		float leftX = width;
		float rightX = 0;
		float band = width * 10 / 100f;
		for (Map.Entry<Long, Float> item : xLabels.entrySet()) {
			float value = item.getValue();
			Long time = item.getKey();
			if (value > 0 - band / 100f && value < width + band) {
				if (value <= leftX) {
					leftTime = time;
					leftX = value;
				}
				if (value >= rightX) {
					rightTime = time;
					rightX = value;
				}
			}
		}
		subtitleText = isZoomedOut ? simpleDayFormat.format(new Date(leftTime)) : simpleDayFormat.format(new Date(leftTime)) + " - " + simpleDayFormat.format(new Date(rightTime));
	}

	/**
	 * Stores the previous top label value in lastTopValue before clearing, so animateChange can
	 * compare. The value range comes only from enabled points whose x is strictly inside 0 to
	 * width.
	 */
	final void updateValueLabels() {
		if (!labelPairs.isEmpty()) {
			lastTopValue = labelPairs.get(labelPairs.size() - 1).second;
		}
		labelPairs.clear();
		if (series.isEmpty()) return;
		long minValue = Long.MAX_VALUE;
		long maxValue = Long.MIN_VALUE;
		float minValueY = 0;
		for (int i = 0; i < series.size(); i++) {
			for (Map.Entry<ChartPoint2, Pair<Float, Float>> item : series.get(i).values.entrySet()) {
				if (series.get(i).enabled && item.getValue().first > 0 && item.getValue().first < width) {
					if (item.getKey().value > maxValue) {
						maxValue = item.getKey().value;
					}
					if (item.getKey().value < minValue) {
						minValue = item.getKey().value;
						minValueY = item.getValue().second;
					}
				}
			}
		}

		// six horizontal grid lines from the bottom of the plot upwards
		float step = (plotBottom - plotTop) / 6.0f;
		// Six steps of the plot height downwards from plotBottom; plotTop itself is excluded. At
		// height 1080 the plot runs from 129 to 843 with step 119, giving lines at 843, 724, 605,
		// 486, 367 and 248.
		for (float i = plotBottom; i > plotTop; i -= step) {
			gridValues.add(i);
		}

		// With no enabled point strictly inside the view, minValue is still Long.MAX_VALUE, so the
		// overall minimum from transformSeries is used.
		if (minValue > rangeExtent.second) {
			minValue = rangeExtent.second;
			minValueY = rangeExtent.first;
		}
		// The bottom label scales the minimum value by plotBottom over that point's y. Value 50 at
		// y 400 with plotBottom 843 gives 105.4, which rounds to 105, and each higher line adds a
		// sixth of the value range.
		float labelValue = plotBottom * minValue / minValueY;

		float valueStep = (maxValue - minValue) / 6f;
		for (float j : gridValues) {
			labelPairs.add(new Pair<>(j, (long) Math.round(labelValue)));
			labelValue += valueStep;
		}

	}

	/**
	 * Returns the strip position of the highest enabled point strictly inside the window; the
	 * smallest y means highest on screen. With no such point it returns (0, Float.MAX_VALUE).
	 */
	private Pair<Float, Float> getMaxYInSmallChartPoint() {
		float minY = Float.MAX_VALUE;
		float minX = 0;
		for (int i = 0; i < smallSeries.size(); i++) {
			if (smallSeries.get(i).enabled) {
				for (Map.Entry<ChartPoint2, Pair<Float, Float>> item : smallSeries.get(i).values.entrySet()) {
					if (item.getValue().first > selectionStart && item.getValue().first < selectionEnd) {
						if (item.getValue().second < minY) {
							minY = item.getValue().second;
							minX = item.getValue().first;
						}
					}
				}
			}
		}
		return new Pair<>(minX, minY);
	}


	/**
	 * Any theme other than DAY takes the night colors.
	 */
	private void setTheme(Theme theme) {
		backgroundPaint.setColor(backgroundColor = Color.parseColor(theme == Theme.DAY ? dayBackground : nightBackground));
		int axisTextColor = Color.parseColor(theme == Theme.DAY ? dayAxisText : nightAxisText);
		dateLabelPaint.setColor(axisTextColor);
		valueLabelPaint.setColor(axisTextColor);
		selectionPaint.setColor(Color.parseColor(theme == Theme.DAY ? dayChartBackground : nightChartBackground));
		gridPaint.setColor(Color.parseColor(theme == Theme.DAY ? dayGrid : nightGrid));
		gridLinePaint.setColor(Color.parseColor(theme == Theme.DAY ? dayGridLine : nightGridLine));

		tooltipPaint.setColor(Color.parseColor(theme == Theme.DAY ? dayTooltipBackground : nightTooltipBackground));
		int textColor = theme == Theme.DAY ? Color.BLACK : Color.WHITE;
		tooltipDatePaint.setColor(textColor);
		tooltipNamePaint.setColor(textColor);
		titlePaint.setColor(textColor);
		emptyPaint.setColor(textColor);
		subtitlePaint.setColor(theme == Theme.DAY ? Color.BLACK : Color.WHITE);
	}

	/**
	 * Maps the strip y of the highest point in the window linearly from smallTop..smallBottom to
	 * plotTop..plotBottom. At height 1080 (strip 972 to 1026, plot 129 to 843), y 980 gives 714 *
	 * 8 / 54 + 129 = 234.8.
	 */
	public final void updateYOffset() {
		float topY = getMaxYInSmallChartPoint().second;
		yOffset = (plotBottom - plotTop) * (topY - smallTop) / (smallBottom - smallTop) + plotTop;
	}

	public final void applyTheme(Theme theme) {
		setTheme(theme);
		postInvalidate();
	}


	/**
	 * Does not redraw. Callers either redraw themselves or run animateChange next.
	 */
	public final void clearSelection() {
		tooltipVisible = false;
		tooltipRect = null;
		selectedPoints.clear();
		tooltipNames.clear();
		tooltipValues.clear();
		tooltipYs.clear();
		selectedColors.clear();
		tooltipDate = "";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);
		if (allHidden) canvas.drawText(emptyText, emptyX, emptyY, emptyPaint);
		canvas.drawText(title, titleX, titleY, titlePaint);
		if (!allHidden)
			canvas.drawText(subtitleText, subtitleX, subtitleY, subtitlePaint);

		if (!allHidden)
			for (float j : gridValues) {
				canvas.drawLine(plotLeft, j, plotRight, j, gridLinePaint);
			}

		// The window between the handles gets the background color, the strip outside the window
		// is dimmed, and the two handle bars and their top and bottom edges use the grid color.
		canvas.drawRect(selectionStartHandle, selectionTop, selectionEndHandle, selectionBottom, backgroundPaint);
		canvas.drawRect(smallLeft, selectionTop, selectionStart, selectionBottom, selectionPaint);
		canvas.drawRect(selectionEnd, selectionTop, smallRight, selectionBottom, selectionPaint);
		canvas.drawRect(selectionStart, selectionTop, selectionStartHandle, selectionBottom, gridPaint);
		canvas.drawRect(selectionEndHandle, selectionTop, selectionEnd, selectionBottom, gridPaint);
		canvas.drawLine(selectionStartHandle, selectionTop, selectionEndHandle, selectionTop, gridPaint);
		canvas.drawLine(selectionStartHandle, selectionBottom, selectionEndHandle, selectionBottom, gridPaint);

		for (ChartPath seriesValue : linePaths) {
			linePaint.setColor(seriesValue.color);
			if (seriesValue.visible) canvas.drawPath(seriesValue.path, linePaint);
		}

		for (int i = 0; i < visiblePaths.size(); i++) {
			chartLinePaint.setColor(visiblePaths.get(i).color);
			if (visiblePaths.get(i).visible) {
				// Only the series being toggled takes the fade alpha; every other path is drawn
				// opaque.
				if (selectedIndex == i) {
					chartLinePaint.setAlpha(alpha);
				} else {
					chartLinePaint.setAlpha(255);
				}
				canvas.drawPath(visiblePaths.get(i).path, chartLinePaint);
			}
		}

		if (!allHidden)
			for (Map.Entry<Long, Float> item : xLabels.entrySet()) {
				canvas.drawText(isZoomedOut ? hourFormat.format(new Date(item.getKey())) : dayFormat.format(new Date(item.getKey())), item.getValue(), plotBottom + (height * 5 / 100f), dateLabelPaint);
			}

		if (!allHidden)
			for (Pair<Float, Long> pair : labelPairs) {
				canvas.drawText(String.valueOf(pair.second), plotLeft, pair.first - 10, valueLabelPaint);
			}

		// One vertical line, at the x of the first selected point.
		if (!selectedPoints.isEmpty()) {
			for (Map.Entry<Pair<Float, Float>, Integer> pair : selectedPoints.entrySet()) {
				canvas.drawLine(pair.getKey().first, plotTop, pair.getKey().first, plotBottom, gridLinePaint);
				break;
			}
		}

		for (Map.Entry<Pair<Float, Float>, Integer> pair : selectedPoints.entrySet()) {
			outerCirclePaint.setColor(pair.getValue());
			innerCirclePaint.setColor(backgroundColor);
			canvas.drawCircle(pair.getKey().first, pair.getKey().second, outerCircleRadius, outerCirclePaint);
			canvas.drawCircle(pair.getKey().first, pair.getKey().second, innerCircleRadius, innerCirclePaint);
		}

		if (tooltipRect != null) canvas.drawRoundRect(tooltipRect, 10, 10, tooltipPaint);

		// The date shows only once layoutTooltip has placed at least one row.
		if (!tooltipYs.isEmpty())
			canvas.drawText(tooltipDate, tooltipX, tooltipDateY, tooltipDatePaint);

		// Names, Ys and colors share indexes because selectAt and layoutTooltip fill them
		// together.
		for (int i = 0; i < tooltipNames.size(); i++) {
			tooltipNamePaint.setTextAlign(Align.LEFT);
			canvas.drawText(tooltipNames.get(i), tooltipX, tooltipYs.get(i), tooltipNamePaint);
			tooltipValuePaint.setTextAlign(Align.RIGHT);
			tooltipValuePaint.setColor(selectedColors.get(i));
			canvas.drawText(tooltipValues.get(i), tooltipValueX, tooltipYs.get(i), tooltipValuePaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w > 0 && h > 0) {
			this.width = w;
			this.height = h;

			plotLeft = width * 5 / 100;
			plotRight = width - plotLeft;
			plotTop = height * 12 / 100;
			plotBottom = height - plotTop - height * 10 / 100;

			smallLeft = width * 5 / 100;
			smallRight = width - smallLeft;
			smallTop = height * 90 / 100;
			smallBottom = smallTop + height * 5 / 100;

			selectionStart = smallLeft;
			selectionStartHandle = selectionStart + width / 30f;
			selectionEnd = smallRight;
			selectionEndHandle = selectionEnd - width / 30f;
			selectionTop = smallTop - height / 50f;
			selectionBottom = smallBottom + height / 50f;
			halfSelectionWidth = (selectionEnd - selectionStart) / 2f;


			dateTextSize = height * 2.8f / 100f;
			dateLabelPaint.setTextSize(dateTextSize);
			valueLabelPaint.setTextSize(dateTextSize);

			// Two percent of the width, the same band used by selectAt.
			touchRange = width * 2 / 100f;

			outerCircleRadius = height / 100f;
			innerCircleRadius = height * 0.5f / 100f;

			largeTextSize = height * 3.2f / 100f;
			smallTextSize = height * 2.5f / 100f;

			tooltipDatePaint.setTextSize(smallTextSize);
			tooltipNamePaint.setTextSize(smallTextSize);
			tooltipValuePaint.setTextSize(smallTextSize);

			largeTextPaint.setTextSize(largeTextSize);

			tooltipTop = plotTop;
			tooltipBottom = height / 3f;
			tooltipPadding = width * 3 / 100f;
			// With no points yet, the source top equals the plot top.
			yOffset = plotTop;

			titleX = plotLeft;
			titleY = plotTop - height * 4f / 100f;
			titleSize = height * 4f / 100f;
			titlePaint.setTextSize(titleSize);
			subtitleX = plotRight;
			subtitleY = plotTop - height * 4f / 100f;
			subtitleSize = height * 2.5f / 100f;
			subtitlePaint.setTextSize(subtitleSize);

			emptyX = width / 2f;
			emptyY = height / 2f;
			emptyTextSize = height * 6f / 100f;
			emptyPaint.setTextSize(emptyTextSize);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int mx = (int) event.getX();
				int my = (int) event.getY();
				// A tap inside the tooltip, while not zoomed out, scales the window's plot in x from
				// 1 to 10 around the given pivot. isZooming blocks point selection until the zoom
				// ends, and the listener then receives the selected time.
				if (mx > tooltipLeft && mx < tooltipRight && my < tooltipBottom && tooltipVisible && !isZoomedOut) {
					// Copied before the animation starts, so each frame scales this fixed base
					// instead of the previous frame's matrix.
					final Matrix window = new Matrix(matrix);
					ValueAnimator anim = ValueAnimator.ofFloat(1, 10);
					anim.setInterpolator(new LinearInterpolator());
					anim.setDuration(200);
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float factor = (float) animation.getAnimatedValue();
							matrix.set(window);
							matrix.postScale(factor, 1, (plotRight - plotLeft) / 2f, (plotBottom - plotTop) / 2f);
							for (int i = 0; i < visiblePaths.size(); i++) {
								Path modifiedPath = new Path();
								modifiedPath.addPath(originalPaths.get(i).path);
								modifiedPath.transform(matrix);
								transformSeries(matrix);
								visiblePaths.get(i).path = modifiedPath;
							}
							updateSubtitle();
							updateValueLabels();
							postInvalidate();
						}
					});
					anim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							isZooming = true;
							// allHidden is computed at the start, so the empty text shows during
							// the zoom when no series is enabled.
							allHidden = series.stream().noneMatch(it -> it.enabled);
							postInvalidate();
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							title = "Zoomed Out";
							clearSelection();
							// Flips only when this animation ends. The title-area check below
							// needs the flipped value, so one tap cannot start both zooms.
							isZoomedOut = !isZoomedOut;
							isZooming = false;
							if (listener != null) listener.onTick(selectedTime);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
					anim.start();
				}
				// A tap above the plot while zoomed runs the scale factor from 10 down to 1 on a
				// copy of the current matrix, about the same pivot.
				if (my < plotTop && my > 0 && isZoomedOut) {
					final Matrix window = new Matrix(matrix);
					ValueAnimator anim = ValueAnimator.ofFloat(10, 1);
					anim.setInterpolator(new LinearInterpolator());
					anim.setDuration(200);
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float factor = (float) animation.getAnimatedValue();
							matrix.set(window);
							matrix.postScale(factor, 1, (plotRight - plotLeft) / 2f, (plotBottom - plotTop) / 2f);
							for (int i = 0; i < visiblePaths.size(); i++) {
								Path modifiedPath = new Path();
								modifiedPath.addPath(originalPaths.get(i).path);
								modifiedPath.transform(matrix);
								transformSeries(matrix);
								visiblePaths.get(i).path = modifiedPath;
							}
							updateSubtitle();
							updateValueLabels();
							postInvalidate();
						}
					});
					anim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							// Flips at the start here, so the frames of this animation already use
							// the day date format.
							isZoomedOut = !isZoomedOut;
							postInvalidate();
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							title = chartTitle;
							allHidden = series.stream().noneMatch(it -> it.enabled);
							// The listener gets 0 on the way back, while the zoom-in passes
							// selectedTime.
							if (listener != null) listener.onTick(0);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
					anim.start();
				}
				// The hit zones are checked in order: start edge, end edge, middle, then plot.
				// Each edge zone extends 10% of the width outward from its edge (108 px at width
				// 1080) and reaches inward to its handle.
				if (my > smallTop && my < smallBottom && mx > selectionStart - width * 10 / 100f && mx < selectionStartHandle) {
					touchMode = TouchMode.MOVE_START;
				} else if (my > smallTop && my < smallBottom && mx > selectionEndHandle && mx < selectionEnd + width * 10 / 100f) {
					touchMode = TouchMode.MOVE_END;
				} else if (my > smallTop && my < smallBottom && mx >= selectionStartHandle && mx <= selectionEndHandle) {
					touchMode = TouchMode.MOVE_SELECTION;
				} else if (mx > plotLeft && mx < plotRight && my > plotTop && my < plotBottom) {
					touchMode = TouchMode.SELECT_POINT;
				} else {
					touchMode = TouchMode.NONE;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				return false;
			case MotionEvent.ACTION_MOVE:
				switch (touchMode) {
					case TouchMode.MOVE_SELECTION:
						int newStart = (int) event.getX();
						// Centers the window on the finger. A move that would push either edge
						// past the strip is ignored.
						if (newStart - halfSelectionWidth > smallLeft && newStart + halfSelectionWidth < smallRight) {
							selectionStart = newStart - halfSelectionWidth;
							selectionEnd = newStart + halfSelectionWidth;
							selectionStartHandle = selectionStart + width / 30f;
							selectionEndHandle = selectionEnd - width / 30f;
							halfSelectionWidth = (selectionEnd - selectionStart) / 2f;
							clearSelection();
							animateChange();
						}
						break;
					case TouchMode.MOVE_START:
						int newStart2 = (int) event.getX();
						// Keeps the start edge left of the end handle by at least 15% of the width
						// in integer pixels, 162 px at width 1080, and right of the strip's left
						// edge.
						if (newStart2 < selectionEndHandle - width * 15 / 100 && newStart2 > smallLeft) {
							selectionStart = newStart2;
							selectionStartHandle = selectionStart + width / 30f;
							halfSelectionWidth = (selectionEnd - selectionStart) / 2f;
							clearSelection();
							animateChange();
						}
						break;
					case TouchMode.MOVE_END:
						int newEnd = (int) event.getX();
						// Mirrors MOVE_START: the end edge stays at least 15% of the width right
						// of the start handle and left of the strip's right edge.
						if (newEnd > selectionStartHandle + width * 15 / 100 && newEnd < smallRight) {
							selectionEnd = newEnd;
							selectionEndHandle = selectionEnd - width / 30f;
							halfSelectionWidth = (selectionEnd - selectionStart) / 2f;
							clearSelection();
							animateChange();
						}
						break;
					case TouchMode.SELECT_POINT:
						// Points are selected only on ACTION_MOVE, so a tap without a move selects
						// nothing.
						int x = (int) event.getX();
						selectAt(x);
						break;
					default:
						break;
				}
				break;
			default:
		}
		return true;
	}

	/**
	 * Replaces all data. Value and time ranges come only from charts marked visible, but every
	 * chart, hidden ones included, gets a strip path, a plot path and point positions scaled by
	 * those ranges. Each chart needs at least one point, since its first point starts both paths.
	 */
	public void setData(List<Chart> charts) {
		rawData.clear();
		rawData.addAll(charts);
		allHidden = false;
		visiblePaths.clear();
		linePaths.clear();
		originalPaths.clear();
		series.clear();
		originalSeries.clear();
		smallSeries.clear();
		clearSelection();
		maxX = Float.MIN_VALUE;
		minX = Float.MAX_VALUE;
		maxY = Float.MIN_VALUE;
		minY = Float.MAX_VALUE;
		for (Chart it : charts) {
			if (it.visible)
				for (ChartPoint2 el : it.points) {
					if (el.time > maxX) {
						maxX = el.time;
					}
					if (el.time < minX) {
						minX = el.time;
					}
					if (el.value > maxY) {
						maxY = el.value;
					}
					if (el.value < minY) {
						minY = el.value;
					}
				}
		}

		// scaleY is negative because screen y grows downward, so minY lands on plotBottom and maxY
		// on plotTop; in the strip, on smallBottom and smallTop.
		smallScaleX = (smallRight - smallLeft) / (maxX - minX);
		smallScaleY = (smallTop - smallBottom) / (maxY - minY);

		// With times 0 to 1000 and plot x 54 to 1026, scaleX is 0.972, so time 500 lands at x 540.
		// With values 0 to 200 and plot y 843 to 129, scaleY is -3.57, so value 100 lands at y
		// 486.
		scaleX = (plotRight - plotLeft) / (maxX - minX);
		scaleY = (plotTop - plotBottom) / (maxY - minY);

		for (Chart it : rawData) {
			// This local map shadows the series field; the field is reached through this.series
			// further down.
			Map<ChartPoint2, Pair<Float, Float>> series = new LinkedHashMap<>();
			Map<ChartPoint2, Pair<Float, Float>> small = new LinkedHashMap<>();
			Path stripPath = new Path();
			Path plotPath = new Path();

			// stripPath receives overview coordinates and plotPath plot coordinates, and they are
			// assigned to the lists to match.
			float validSx = (it.points.get(0).time - minX) * smallScaleX + smallLeft;
			float validSy = (it.points.get(0).value - minY) * smallScaleY + smallBottom;
			float validCx = (it.points.get(0).time - minX) * scaleX + plotLeft;
			float validCy = (it.points.get(0).value - minY) * scaleY + plotBottom;
			stripPath.moveTo(validSx, validSy);
			plotPath.moveTo(validCx, validCy);
			series.put(it.points.get(0), new Pair<>(validCx, validCy));
			small.put(it.points.get(0), new Pair<>(validSx, validSy));

			for (int j = 1; j < it.points.size(); j++) {
				float sx = (it.points.get(j).time - minX) * smallScaleX + smallLeft;
				float sy = (it.points.get(j).value - minY) * smallScaleY + smallBottom;
				float cx = (it.points.get(j).time - minX) * scaleX + plotLeft;
				float cy = (it.points.get(j).value - minY) * scaleY + plotBottom;
				stripPath.lineTo(sx, sy);
				plotPath.lineTo(cx, cy);
				series.put(it.points.get(j), new Pair<>(cx, cy));
				small.put(it.points.get(j), new Pair<>(sx, sy));
			}

			ChartPath linePath = new ChartPath();
			linePath.name = it.name;
			linePath.color = it.color;
			linePath.path = stripPath;
			linePath.visible = it.visible;
			linePaths.add(linePath);

			ChartPath visiblePath = new ChartPath();
			visiblePath.name = it.name;
			visiblePath.color = it.color;
			// visiblePath and originalPath share this Path object. animateChange then gives
			// visiblePaths a new transformed path, while originalPaths keeps the untransformed
			// one.
			visiblePath.path = plotPath;
			visiblePath.visible = it.visible;
			visiblePaths.add(visiblePath);

			ChartPath originalPath = new ChartPath();
			originalPath.name = it.name;
			originalPath.color = it.color;
			originalPath.path = plotPath;
			originalPath.visible = it.visible;
			originalPaths.add(originalPath);


			ChartState seriesValue = new ChartState();
			seriesValue.values = series;
			seriesValue.name = it.name;
			seriesValue.type = it.type;
			seriesValue.color = it.color;
			seriesValue.enabled = it.visible;

			ChartState smallChartValue = new ChartState();
			smallChartValue.values = small;
			smallChartValue.name = it.name;
			smallChartValue.type = it.type;
			smallChartValue.color = it.color;
			smallChartValue.enabled = it.visible;

			// Until the first transformSeries, series and originalSeries hold the same ChartState
			// objects. The animateChange call below replaces series with transformed copies.
			this.series.add(seriesValue);
			originalSeries.add(seriesValue);
			smallSeries.add(smallChartValue);
		}
		animateChange();
	}

	/**
	 * Shows or hides the series at index, as the legend reports it. The overview strip changes at
	 * once; the plot fades the series while the source top moves from the current yOffset to the
	 * one that fits the series now visible (it stays put when none is).
	 */
	public void onItemToggled(int index, boolean visible) {
		// Mode 0 fades the series in and mode 1 fades it out, and each listener reads the mode the
		// same way.
		int mode = visible ? 0 : 1;
		linePaths.get(index).visible = visible;
		smallSeries.get(index).enabled = visible;
		// onDraw applies the fade alpha only to this index until SeriesVisibilityListener sets it
		// back to -1.
		selectedIndex = index;
		float from = yOffset;
		if (smallSeries.stream().anyMatch(it -> it.enabled)) updateYOffset();
		ValueAnimator anim = ValueAnimator.ofFloat(from, yOffset);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(200);
		anim.addUpdateListener(new AlphaTransformListener(this, mode));
		anim.addListener(new SeriesVisibilityListener(this, mode, index, visible));
		anim.start();
	}

	public void setOnItemClickListener(TickListener listener) {
		this.listener = listener;
	}

	/**
	 * Both fields are set, so the title survives the zoom-in and zoom-out cycle.
	 */
	public void setTitle(String title) {
		this.title = title;
		chartTitle = title;
		postInvalidate();
	}
}
