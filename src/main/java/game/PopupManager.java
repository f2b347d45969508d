/*
 * Schedules random popups: start clears the queue and begins a countdown of 50 to 100 ticks,
 * update counts it each call, then spawns one registered Patroller picked at random, and once that
 * popup reports reversed it is stopped and a new countdown begins. Because start clears the queue,
 * addPopup calls must come after start.
 */
package game;

import app.game.Patroller;

import java.util.Vector;

public class PopupManager {

  /** 当前是否处于调度计时阶段（否则正在等待当前 popup 结束）。 */
  static boolean active;

  /** 调度计时（tick）。 */
  static int timer;

  /** 当前展示的 popup。 */
  static Patroller currentPopup;

  /** 已注册的 popup 队列。 */
  static Vector popups = new Vector();

  /** 是否启用 popup 调度。 */
  static boolean enabled = true;

  static int durationTicks = 60;

  /** 清空所有 popup。 */
  public static void clearPopups() {
    popups.clear();
  }

  /** 注册 popup。 */
  public static void addPopup(Patroller p) {
    popups.add(p);
  }

  /**
   * 启动 popup 调度。
   *
   * @param enableFlag
   *            是否启用调度逻辑。
   */
  public static void start(boolean enableFlag) {
    // 调度间隔在 50~100 tick 之间随机。
    enabled = enableFlag;
    active = true;
    timer = 0;
    durationTicks = Utils.randomInRange(50, 100);
    if (popups.size() > 0) {
      popups.clear();
    }

    currentPopup = null;

  }

  /**
   * 更新调度。
   *
   */
  public static void update() {
    if (!enabled) {
      return;
    }
    if (active) {
      // 计时到期后随机选取一个 popup 播放。
      ++timer;
      // The popup fires only when timer exceeds durationTicks, so a duration of 50 spawns on the
      // 51st update.
      if (timer > durationTicks) {
        active = false;
        enabled = true;
        // With an empty queue nothing spawns and currentPopup stays null, so neither branch runs
        // again until start is called.
        if (popups.size() >= 1) {
          currentPopup = (Patroller) popups.get(Utils.randomInRange(0, popups
              .size()
              - 1));
          currentPopup.spawn();
        }
      }

    } else if ((currentPopup != null) && currentPopup.reversed) {
      currentPopup.stop();
      currentPopup = null;
      active = true;
      timer = 0;
      durationTicks = Utils.randomInRange(50, 100);

    }

  }
}
