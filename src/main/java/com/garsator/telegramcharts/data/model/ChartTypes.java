package com.garsator.telegramcharts.data.model;

/**
 * Gson wrapper
 * Holding types of charts
 */
public final class ChartTypes {

  /**
   * Only keys y0 to y6 have fields, so at most seven series get a type. Fields that are never
   * assigned stay null.
   */
  @com.google.a.a.c(a = "y0")
  @com.google.a.a.a
  public String y0Type;

  @com.google.a.a.c(a = "y1")
  @com.google.a.a.a
  public String y1Type;

  @com.google.a.a.c(a = "y2")
  @com.google.a.a.a
  public String y2Type;

  @com.google.a.a.c(a = "y3")
  @com.google.a.a.a
  public String y3Type;

  @com.google.a.a.c(a = "y4")
  @com.google.a.a.a
  public String y4Type;

  @com.google.a.a.c(a = "y5")
  @com.google.a.a.a
  public String y5Type;

  @com.google.a.a.c(a = "y6")
  @com.google.a.a.a
  public String y6Type;

}
