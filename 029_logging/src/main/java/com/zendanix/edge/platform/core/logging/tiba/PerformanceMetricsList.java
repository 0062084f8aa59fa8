/*
 * Single shared recorder of startup milestone timestamps. It keeps the first timestamp per
 * milestone in registration order. It can pass the entries to another process stage through a JVM
 * system property: setToSystemProperty writes them, and the constructor reloads and clears them.
 * cleanUpList hands them to another IPerformanceMetrics. calculateLoadingStepsTimes turns them
 * into step durations, with a static counter so that only the first call yields real values.
 */
package com.zendanix.edge.platform.core.logging.tiba;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PerformanceMetricsList implements IPerformanceMetrics, IPerformanceMetricsStore {

  /**
   * The value holds rows of "CONTEXT:startStop:timestamp" joined by ';', for example
   * "SRW_START_TIME:true:1000;NGV_READY:false:5000".
   */
  public final static String PROPERTY_KEY = "edge.performanceMetrics";

  /**
   * The numeric value of the chosen case is reported under the CASE key.
   */
  public enum CaseLongs {
    NO_DIALOG_LOGIN(0), DIALOG_LOGIN(1), RELOAD(2), CORRUPTED(3);

    private long value;

    CaseLongs(long value) {
      this.value = value;
    }

    public long getValue() {
      return value;
    }
  }

  protected static final String PRE_LOADING = "PRE_LOADING";
  protected static final String PRE_SHOW_SIGNIN_LOADING = "PRE_SHOW_SIGNIN_LOADING";
  protected static final String TIME_ON_SIGNIN_WINDOW = "TIME_ON_SIGNIN_WINDOW";
  protected static final String AUTH_PROCESSING_TIME = "AUTH_PROCESSING_TIME";
  protected static final String WORKSPACE_STARTUP = "WORKSPACE_STARTUP";
  protected static final String TOTAL_STARTUP = "TOTAL_STARTUP";
  protected static final String CASE = "CASE";
  protected static final String BROWSER_LOADED_COUNTER = "BROWSER_LOADED_COUNTER";
  // for 'tracking' browser reloads
  private static long browserReloadCounter = 0;


  /**
   * One recorded milestone. context repeats the map key so that code iterating the values can
   * re-register or serialize it.
   */
  private class Entry {
    public PerformanceMetricsContextsEnum context;
    public boolean startStop;
    public long timestamp;
  }

  /**
   * LinkedHashMap keeps first-registration order, so serialization and cleanUpList replay
   * milestones in that order.
   */
  private final Map<PerformanceMetricsContextsEnum, Entry> map = new LinkedHashMap<PerformanceMetricsContextsEnum, PerformanceMetricsList.Entry>();

  /**
   * The instance is created eagerly at class initialization, so getFromSystemProperty runs exactly
   * once, when the class is first used.
   */
  private static final PerformanceMetricsList instance = new PerformanceMetricsList();

  public static PerformanceMetricsList getInstance() {
    return instance;
  }

  private PerformanceMetricsList() {
    getFromSystemProperty();
  }

  @Override
  public void registerTime(final PerformanceMetricsContextsEnum context, final boolean startStop, final long timestamp) {
    // The first registration wins and later ones for the same context are ignored. For example,
    // NGV_READY at 5000 then at 7000 keeps 5000. Entries loaded from the system property also win
    // over later live calls.
    if (!map.containsKey(context)) {
      final Entry entry = new Entry();
      entry.context = context;
      entry.startStop = startStop;
      entry.timestamp = timestamp;
      map.put(context, entry);
    }
  }

  public void cleanUpList(final IPerformanceMetrics target) {
    // Each entry is replayed into the target, whose own registerTime rules apply. Clearing
    // afterwards leaves this instance empty.
    for (final PerformanceMetricsContextsEnum key : map.keySet()) {
      final Entry entry = map.get(key);
      target.registerTime(entry.context, entry.startStop, entry.timestamp);
    }
    map.clear();
  }

  @Override
  public void setToSystemProperty() {
    final StringBuilder sb = new StringBuilder();
    for (final PerformanceMetricsContextsEnum key : map.keySet()) {
      final Entry entry = map.get(key);
      sb.append(entry.context);
      sb.append(":");
      sb.append(entry.startStop);
      sb.append(":");
      sb.append(entry.timestamp);
      sb.append(";");
    }
    // The trailing ';' is dropped. An empty map stores "", which getFromSystemProperty treats as
    // no data.
    if (sb.length() > 0) {
      System.setProperty(PROPERTY_KEY, sb.substring(0, sb.length() - 1));
    }
    else {
      System.setProperty(PROPERTY_KEY, "");
    }
  }

  @Override
  public void getFromSystemProperty() {
    // The property is cleared right after reading, so its data is loaded only once.
    final String value = System.getProperty(PROPERTY_KEY);

    // Clean up after reading
    System.clearProperty(PROPERTY_KEY);

    if ((value == null) || value.isEmpty()) {
      return;
    }

    final String rows[] = value.split(";");
    if ((rows == null) || (rows.length <= 0)) {
      return;
    }

    for (final String row : rows) {
      final String values[] = row.split(":");
      // Malformed rows are skipped, such as "NGV_READY:true" with two fields.
      if ((values != null) && (values.length == 3)) {
        try {
          // Boolean.valueOf yields false for any text other than "true", ignoring case. An unknown
          // context name or a bad number throws IllegalArgumentException (NumberFormatException is
          // a subclass), and that row alone is skipped.
          registerTime(PerformanceMetricsContextsEnum.valueOf(values[0]), Boolean.valueOf(values[1]), Long.valueOf(values[2]));
        }
        catch (final IllegalArgumentException ex) {
          // silently ignored
        }
      }
    }
  }

  @Override
  public Map<String, Long> calculateLoadingStepsTimes() {
    Long preLoadingTime;
    Long workspaceStartupTime;
    Long preShowSigninLoading;
    Long timeOnSigninWindow;
    Long totalLoadingTime;
    Long authProcTime;
    CaseLongs loadType;

    final Map<String, Long> calculatedTimes = new HashMap<String, Long>();
    final Entry srwlaunchTime = map.get(PerformanceMetricsContextsEnum.SRW_START_TIME);
    final Entry showingSignInDialog = map.get(PerformanceMetricsContextsEnum.SHOWING_SIGNIN_DIALOG);
    final Entry lastBrowserLoadedTime = map.get(PerformanceMetricsContextsEnum.NGV_READY);
    final Entry signinCompleteTime = map.get(PerformanceMetricsContextsEnum.SIGNIN_COMPLETE);
    final Entry signinDialogClosed = map.get(PerformanceMetricsContextsEnum.SIGNIN_DIALOG_CLOSED);
    final Entry browserLoadingStartTime = map.get(PerformanceMetricsContextsEnum.BROWSER_CREATION_START);
    // JVM start time in epoch milliseconds. Registered timestamps must use the same clock for the
    // differences below to make sense.
    final long applicationStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();

    // Only the first call computes durations. Every later call takes the else branch.
    if (browserReloadCounter == 0) {
      // No sign-in window
      if ((showingSignInDialog == null) && (signinCompleteTime == null)) {
        loadType = CaseLongs.NO_DIALOG_LOGIN;
        // This branch reads NGV_READY and BROWSER_CREATION_START, so both must be registered. For
        // example, 5000 - 2000 gives 3000.
        workspaceStartupTime = lastBrowserLoadedTime.timestamp - browserLoadingStartTime.timestamp;
        preShowSigninLoading = 0L;
        timeOnSigninWindow = 0L;
        authProcTime = 0L;
        calculatedTimes.put(WORKSPACE_STARTUP, workspaceStartupTime);
        calculatedTimes.put(PRE_SHOW_SIGNIN_LOADING, preShowSigninLoading);
        calculatedTimes.put(TIME_ON_SIGNIN_WINDOW, timeOnSigninWindow);
        calculatedTimes.put(AUTH_PROCESSING_TIME, authProcTime);
      }
      else if ((showingSignInDialog == null) || (signinCompleteTime == null) || (signinDialogClosed == null)) {
        // Incomplete sign-in entries cannot be measured.
        loadType = CaseLongs.CORRUPTED;
        calculatedTimes.put(WORKSPACE_STARTUP, 0L);
        calculatedTimes.put(PRE_SHOW_SIGNIN_LOADING, 0L);
        calculatedTimes.put(TIME_ON_SIGNIN_WINDOW, 0L);
        calculatedTimes.put(AUTH_PROCESSING_TIME, 0L);
      }
      else {
        // Sign-in window
        preShowSigninLoading = showingSignInDialog.timestamp - srwlaunchTime.timestamp;
        // Example: SRW 1000, dialog shown 1500, closed 4500, sign-in complete 5000, NGV 8000 give
        // pre-show 500, window 3000, auth 500, workspace 3000.
        calculatedTimes.put(PRE_SHOW_SIGNIN_LOADING, preShowSigninLoading);

        workspaceStartupTime = lastBrowserLoadedTime.timestamp - signinCompleteTime.timestamp;
        calculatedTimes.put(WORKSPACE_STARTUP, workspaceStartupTime);

        timeOnSigninWindow = signinDialogClosed.timestamp - showingSignInDialog.timestamp;
        calculatedTimes.put(TIME_ON_SIGNIN_WINDOW, timeOnSigninWindow);

        authProcTime = signinCompleteTime.timestamp - signinDialogClosed.timestamp;
        calculatedTimes.put(AUTH_PROCESSING_TIME, authProcTime);

        loadType = CaseLongs.DIALOG_LOGIN;
        // Only a negative pre-show time downgrades this case. The other differences are stored as
        // they are.
        if (preShowSigninLoading < 0) {
          loadType = CaseLongs.CORRUPTED;
        }

      }

      // This code runs for all three first-call cases and needs SRW_START_TIME and NGV_READY.
      // Example: JVM start 400, SRW 1000, NGV 8000 give PRE_LOADING 600 and TOTAL_STARTUP 7600. A
      // negative value of either overrides the case with CORRUPTED.
      preLoadingTime = srwlaunchTime.timestamp - applicationStartTime;
      calculatedTimes.put(PRE_LOADING, preLoadingTime);
      loadType = preLoadingTime < 0 ? CaseLongs.CORRUPTED : loadType;
      totalLoadingTime = lastBrowserLoadedTime.timestamp - applicationStartTime;
      calculatedTimes.put(TOTAL_STARTUP, totalLoadingTime);
      loadType = totalLoadingTime < 0 ? CaseLongs.CORRUPTED : loadType;
    }
    else {
      // After the first load nothing is calculated; all steps are reported as
      // zero and only the counter and case are sent.
      calculatedTimes.put(PRE_LOADING, 0L);
      calculatedTimes.put(PRE_SHOW_SIGNIN_LOADING, 0L);
      calculatedTimes.put(TIME_ON_SIGNIN_WINDOW, 0L);
      calculatedTimes.put(AUTH_PROCESSING_TIME, 0L);
      calculatedTimes.put(TOTAL_STARTUP, 0L);
      calculatedTimes.put(WORKSPACE_STARTUP, 0L);
      // Every call after the first reports code 3.
      loadType = CaseLongs.CORRUPTED;
    }

    // 'tracking' browser reloads
    browserReloadCounter++;
    // The counter is incremented before it is stored, so the first result reports 1 and the second
    // reports 2.
    calculatedTimes.put(BROWSER_LOADED_COUNTER, browserReloadCounter);
    calculatedTimes.put(CASE, loadType.getValue());

    return calculatedTimes;
  }

}
