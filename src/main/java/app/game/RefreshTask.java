package app.game;

/**
 * Runnable that hands a shake request to the scene.
 */
class RefreshTask implements Runnable {
	final GameScene owner;

	RefreshTask(GameScene scene) {
		owner= scene;
	}

	@Override
	public void run() {
		owner.postShake();
	}
}
