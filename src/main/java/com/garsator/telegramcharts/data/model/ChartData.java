package com.garsator.telegramcharts.data.model;

import java.util.List;

/**
 * Gson type wrapper
 * Holding next data:
 * types of charts <- types
 * names of charts <- names
 * colors of charts <- colors
 * columns - columns of json file
 */
public class ChartData {

  @com.google.a.a.c(a = "types")
  @com.google.a.a.a
  public ChartTypes types;

  @com.google.a.a.c(a = "names")
  @com.google.a.a.a
  public ChartNames names;

  @com.google.a.a.c(a = "colors")
  @com.google.a.a.a
  public ChartColors colors;

  /**
   * Explicitly null, the same as the field default. The other three fields also start as null.
   */
  @com.google.a.a.c(a = "columns")
  @com.google.a.a.a
  public List<List<String>> columns = null;
}
