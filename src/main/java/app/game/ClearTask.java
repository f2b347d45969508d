package app.game;

/**
 * Runnable that opens the continue dialog; the scene reference is not used.
 */
class ClearTask implements Runnable {
	final GameScene owner;

	ClearTask(GameScene scene) {
		owner= scene;
	}

	@Override
	public void run() {
		GameScene.showReviveDialog();
	}
}
