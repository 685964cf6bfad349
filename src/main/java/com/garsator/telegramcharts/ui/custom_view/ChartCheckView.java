/*
 * Lays out a wrapping row of pill-shaped toggles, one per legend entry, and reports each tap to a
 * listener. setData keeps the caller's list itself, so flipping an entry's visible flag on a tap
 * changes the caller's legend objects too. Every change, whether new data, a theme switch or a
 * tap, throws away all child views and builds them again from the list. That way each toggle's
 * look matches its entry's current flag. The inner item view draws a rounded outline, a tick when
 * checked, and the label.
 */
package com.garsator.telegramcharts.ui.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.garsator.telegramcharts.ui.custom_view.chart.Theme;
import com.garsator.telegramcharts.ui.custom_view.legend.ChartLegend;

import java.util.ArrayList;
import java.util.List;

public class ChartCheckView extends FlexboxLayout {

    private List<ChartLegend> items = new ArrayList<>();
    private ChartCheckView.ToggleListener itemListener;
    private Context context;
    private Theme theme;

    public ChartCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // row direction, wrapping, everything aligned to the start
        setFlexDirection(FlexDirection.ROW);
        setFlexWrap(FlexWrap.WRAP);
        setJustifyContent(JustifyContent.FLEX_START);
        setAlignItems(AlignItems.FLEX_START);
        setAlignContent(AlignContent.FLEX_START);

        // Padding is in pixels, not density units.
        setPadding(20, 5, 20, 10);

        FlexboxLayout.LayoutParams p = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(p);
    }

    /**
     * Rebuilding from scratch is how a change reaches the screen: each CheckItemView fixes its
     * colours in its constructor, so a changed flag needs a new view.
     */
    private void rebuildItems() {
        removeAllViews();
        for (ChartLegend item : items) {
            CheckItemView v = new CheckItemView(context, item.visible, item.name, item.textSize, item.color);
            // The tag carries the name so the handler can find the entry again; entries are
            // matched by name, not position, so with duplicate names the first match is the one
            // toggled.
            v.setTag(item.name);
            v.setOnClickListener(view -> {
                String name = (String) view.getTag();
                boolean visible = false;
                int itemIndex = 0;
                // If no entry matches, the listener still gets index 0 and false.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).name.equals(name)) {
                        items.get(i).visible = !items.get(i).visible;
                        visible = items.get(i).visible;
                        itemIndex = i;
                        break;
                    }
                }
                // The listener is optional and hears the change before the views are rebuilt.
                if (itemListener != null) itemListener.onItemToggled(itemIndex, visible);
                rebuildItems();
            });
            addView(v);
        }
    }

    public void setData(List<ChartLegend> legendItems) {
        items = legendItems;
        rebuildItems();
    }

    public void setListener(ChartCheckView.ToggleListener listener) {
        itemListener = listener;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        // Only the background follows the theme; item colours come from each legend entry's
        // colour.
        setBackgroundColor(theme == Theme.DAY ? Color.WHITE : Color.parseColor("#1d2733"));
        rebuildItems();
    }

    /**
     * Draws one toggle, sized from its label: width is the text width plus three label heights,
     * height is two label heights.
     */
    final class CheckItemView extends View {
        private Paint textPaint;
        private Paint borderPaint;
        private Paint fillPaint = new Paint();
        private int width;
        private int height;
        private Path tickPath = new Path();
        private boolean checked = true;
        private String label = "";

        private float checkLeft = 0f;
        private float checkTop = 0f;
        private float checkBottom = 0f;

        private float tickStartX = 0f;
        private float tickStartY = 0f;

        private float tickLeftX = 0f;
        private float tickLeftY = 0f;

        private float tickMidX = 0f;
        private float tickMidY = 0f;

        private float tickRightX = 0f;
        private float tickEndX = 0f;
        private float tickEndY = 0f;

        private float tickBottomX = 0f;
        private float tickBottomY = 0f;

        private float textX = 0f;
        private float textY = 0f;

        public CheckItemView(Context context, boolean checked, String label, int labelHeight, int checkColor) {
            super(context);
            textPaint = new Paint();
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A checked item is a solid pill in the series colour with a white tick and white
            // text; an unchecked item is an outline in that colour with text in the same colour.
            if (checked) {
                borderPaint.setColor(checkColor);
                borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                borderPaint.setStrokeWidth(4f);
                borderPaint.setAntiAlias(true);
                borderPaint.setStrokeJoin(Paint.Join.ROUND);
                borderPaint.setStrokeCap(Paint.Cap.ROUND);
                fillPaint.setColor(Color.WHITE);
                textPaint.setColor(Color.WHITE);
            }
            else {
                borderPaint.setColor(checkColor);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(4f);
                borderPaint.setAntiAlias(true);
                borderPaint.setStrokeJoin(Paint.Join.ROUND);
                borderPaint.setStrokeCap(Paint.Cap.ROUND);
                fillPaint.setColor(checkColor);
                textPaint.setColor(checkColor);
            }
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setStrokeWidth(3f);
            this.checked = checked;
            this.label = label;
            textPaint.setTextSize(labelHeight);
            int labelWidth = (int)Math.ceil(textPaint.measureText(label));
            // For labelHeight 30 and a label measuring 70 px this gives a 160 by 60 view, plus 5
            // px margins all round.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(labelWidth + labelHeight * 3, labelHeight * 2);
            params.setMargins(params.leftMargin + 5, params.topMargin + 5, params.rightMargin + 5, params.bottomMargin + 5);
            CheckItemView.this.setLayoutParams(params);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            RectF r = new RectF(0, 0, width, height);
            // Inset by 3 px so the 4 px stroke, centred on the edge, stays inside the view.
            r.set(new RectF(r.left + 3f, r.top + 3f, r.right - 3f, r.bottom - 3f));
            canvas.drawRoundRect(r, 50, 50, borderPaint);
            // A checked label sits 10 px further right, as the tick does.
            float labelX = textX;
            if (checked) {
                labelX = textX + 10f;
                canvas.drawPath(tickPath, fillPaint);
            }

            canvas.drawText(label, labelX, textY, textPaint);

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A zero-size pass keeps the previous geometry instead of building a degenerate tick.
            if (w > 0 && h > 0) {
                width = w;
                height = h;
                // The check area is 60% of the height, centred vertically. For h = 60 this gives
                // checkSize 36, checkLeft and checkTop 12, checkBottom 48, and textX 48.
                float checkSize = height - height * 0.4f;
                checkLeft = height / 2f - checkSize / 2;
                textX = height / 2f + checkSize / 2;
                checkTop = height / 2f - checkSize / 2;
                checkBottom = height / 2f + checkSize / 2;

                // The tick is built from eighths of checkSize around the centre; for h = 60 one
                // eighth is 4.5 and the points run 25.5,34.5 to 21,30 to 16.5,34.5 to 25.5,43.5 to
                // 43.5,25.5 to 39,21 and back.
                tickStartX = height / 2f - checkSize / 8;
                tickStartY = height / 2f + checkSize / 8;

                tickLeftX = tickStartX - (checkSize / 8);
                tickLeftY = tickStartY - (checkSize / 8);

                tickMidX = tickLeftX - (checkSize / 8);
                tickMidY = tickLeftY + (checkSize / 8);

                tickRightX = tickMidX + (checkSize / 4);
                // textY is both the tick's lowest point and the label baseline, 43.5 for h = 60.
                textY = tickMidY + (checkSize / 4);

                tickEndX = tickRightX + checkSize / 2;
                tickEndY = textY - checkSize / 2;

                tickBottomX = tickEndX - checkSize / 8;
                tickBottomY = tickEndY - checkSize / 8;

                Matrix shiftRight = new Matrix();
                shiftRight.setTranslate(10f, 0);

                // outline of the check mark, drawn anew on each size change and shifted right
                // afterwards
                tickPath.reset();
                tickPath.moveTo(tickStartX, tickStartY);
                tickPath.lineTo(tickLeftX, tickLeftY);
                tickPath.lineTo(tickMidX, tickMidY);
                tickPath.lineTo(tickRightX, textY);
                tickPath.lineTo(tickEndX, tickEndY);
                tickPath.lineTo(tickBottomX, tickBottomY);
                tickPath.lineTo(tickStartX, tickStartY);

                // The 10 px shift matches the 10 px the label moves in onDraw; for h = 60 the tick
                // then spans x 26.5 to 53.5 and a checked label starts at 58.
                tickPath.transform(shiftRight);
            }
        }
    }

    /**
     * Receives the tapped entry's position in the list given to setData and its new visibility.
     */
    public interface ToggleListener {
        void onItemToggled(int index, boolean isChecked);
    }
}
