/*
 * Global static switches and counters read by other code for debugging; incrementActorCount raises
 * activeActorCount and reports the new value through trace, which prints one line prefixed "Trace
 * > " to standard output only while traceEnabled is true.
 */
package game;

import app.render.TextMetrics;

public class Debug {

  /** 当前存活 actor 数量。 */
  public static int activeActorCount = 0;

  public static long startTime = 0l;

  public static boolean logEnabled = false;

  public static boolean drawEnabled = false;

  public static boolean soundEnabled = false;

  public static boolean musicEnabled = true;

  public static boolean vibrateEnabled = false;

  /** 是否启用 trace 输出。 */
  public static boolean traceEnabled = false;

  public static boolean hapticsEnabled = true;

  public static boolean debugOverlay = false;

  public static boolean showBounds = false;

  public static boolean logMemory = false;

  /** 默认文本度量。 */
  public static TextMetrics defaultFont = TextMetrics.create(0, 0, 8);

  /**
   * 增加激活 actor 数量。
   */
  public static void incrementActorCount() {
    ++activeActorCount;

    // Checking traceEnabled here as well skips building the message string when tracing is off.
    if (Debug.traceEnabled) {
      trace(" ++ _active_actors_count " + activeActorCount);
    }

  }

  /**
   * 输出调试日志。
   *
   * @param msg
   *            日志内容。
   */
  public static void trace(String msg) {
    if (Debug.traceEnabled) {
      System.out.print("Trace > ");
      System.out.println(msg);
    }

  }

}
