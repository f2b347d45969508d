package app.game;

/**
 * Runnable that asks the scene to post its UI task.
 */
class RefreshTask implements Runnable {
	final GameScene owner;

	RefreshTask(GameScene scene) {
		owner= scene;
	}

	@Override
	public void run() {
		owner.postUiTask();
	}
}
