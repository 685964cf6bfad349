package com.garsator.telegramcharts.data.model;

/**
 * Gson wrapper
 * Holding colors of charts
 */
public final class ChartColors {

  /**
   * Only keys y0 to y6 have fields, so at most seven series get a color. Fields that are never
   * assigned stay null.
   */
  @com.google.a.a.c(a = "y0")
  @com.google.a.a.a
  public String y0Color;

  @com.google.a.a.c(a = "y1")
  @com.google.a.a.a
  public String y1Color;

  @com.google.a.a.c(a = "y2")
  @com.google.a.a.a
  public String y2Color;

  @com.google.a.a.c(a = "y3")
  @com.google.a.a.a
  public String y3Color;

  @com.google.a.a.c(a = "y4")
  @com.google.a.a.a
  public String y4Color;

  @com.google.a.a.c(a = "y5")
  @com.google.a.a.a
  public String y5Color;

  @com.google.a.a.c(a = "y6")
  @com.google.a.a.a
  public String y6Color;

}
