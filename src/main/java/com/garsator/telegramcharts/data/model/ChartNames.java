package com.garsator.telegramcharts.data.model;

/**
 * Gson wrapper
 * Holding names of charts
 */
public final class ChartNames {

  /**
   * Only keys y0 to y6 have fields, so at most seven series get a name. Fields that are never
   * assigned stay null.
   */
  @com.google.a.a.c(a = "y0")
  @com.google.a.a.a
  public String y0Name;

  @com.google.a.a.c(a = "y1")
  @com.google.a.a.a
  public String y1Name;

  @com.google.a.a.c(a = "y2")
  @com.google.a.a.a
  public String y2Name;

  @com.google.a.a.c(a = "y3")
  @com.google.a.a.a
  public String y3Name;

  @com.google.a.a.c(a = "y4")
  @com.google.a.a.a
  public String y4Name;

  @com.google.a.a.c(a = "y5")
  @com.google.a.a.a
  public String y5Name;

  @com.google.a.a.c(a = "y6")
  @com.google.a.a.a
  public String y6Name;
}
