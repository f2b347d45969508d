package game;

/**
 * Runs on a plain background thread and only posts a ToastTask with its message to the UI handler.
 */
class HandlerPostTask implements Runnable {
  private final String message;

  HandlerPostTask(String message) {
    this.message = message;
  }

  /**
   * 在后台线程中调用 postToast 排队显示 Toast。
   */
  @Override
  public void run() {
    Utils.postToast(message);
  }
}
