package com.zendanix.edge.platform.core.logging.tiba;

import java.util.Map;

/**
 * This records timestamps per startup context and turns them into named step durations.
 */
public interface IPerformanceMetrics {

  /**
   * @param context
   *          context for key to store time after processing
   * @param startStop
   *          true then setting up the starting time, if false then end time for
   *          time diff
   * @param currentTime
   *          in milliseconds
   */
  void registerTime(final PerformanceMetricsContextsEnum context, final boolean startStop, final long currentTime);


  /**
   * Calculates loading steps according to browser starts case.
   * @return Map with steps durations.
   */
  Map<String, Long> calculateLoadingStepsTimes();
}
