/*
 * Runnable posted to the UI handler that shows its stored message as a toast only while
 * Utils.toastMode is 0.
 */
package game;

class ToastTask implements Runnable {
  private final String message;

  ToastTask(String message) {
    this.message = message;
  }

  /**
   * 实际在 UI 线程中显示 Toast。
   */
  @Override
  public void run() {
    switch (Utils.toastMode) {
    case 0: // Toast 异步显示模式。
      Utils.showToast(message);
      break;

    default:
      break;
    }
  }
}
