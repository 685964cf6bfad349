package com.garsator.telegramcharts.ui.custom_view.chart;

/**
 * What the gesture that began with the last ACTION_DOWN acts on. Each view uses the names of its
 * own zones; every constant has a value of its own.
 */
public final class TouchMode {
    public static final int NONE = 0;
    public static final int IDLE = 1;
    public static final int OUTSIDE = 2;
    public static final int MOVE_START = 3;
    public static final int MOVE_END = 4;
    public static final int MOVE_SELECTION = 5;
    public static final int SELECT_POINT = 6;
    public static final int LEFT_EDGE = 7;
    public static final int RIGHT_EDGE = 8;
    public static final int MOVE = 9;
    public static final int SELECT = 10;
    public static final int LEFT_HANDLE = 11;
    public static final int RIGHT_HANDLE = 12;
    public static final int MOVE_WINDOW = 13;
    public static final int DRAG_LEFT = 14;
    public static final int DRAG_RIGHT = 15;
    public static final int DRAG_WINDOW = 16;
    public static final int TAP_CHART = 17;

    private TouchMode() {}
}
