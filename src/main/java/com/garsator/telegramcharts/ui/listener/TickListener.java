/*
 * Declares a callback that receives one tick value as a long.
 */
package com.garsator.telegramcharts.ui.listener;

public interface TickListener {
    void onTick(long tick);
}
