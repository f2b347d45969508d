package game;

/**
 * Runs on a plain background thread and only posts toastTask to the UI handler.
 */
class HandlerPostTask implements Runnable {
  /**
   * 在后台线程中调用 postToast 排队显示 Toast。
   */
  @Override
  public void run() {
    Utils.postToast();
  }
}
