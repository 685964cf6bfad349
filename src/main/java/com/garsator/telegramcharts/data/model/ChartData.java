package com.garsator.telegramcharts.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

  @SerializedName("types")
  @Expose
  public ChartTypes types;

  @SerializedName("names")
  @Expose
  public ChartNames names;

  @SerializedName("colors")
  @Expose
  public ChartColors colors;

  /**
   * Explicitly null, the same as the field default. The other three fields also start as null.
   */
  @SerializedName("columns")
  @Expose
  public List<List<String>> columns = null;
}
