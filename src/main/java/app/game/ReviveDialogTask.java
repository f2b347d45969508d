/*
 * Runnable that shows the revive dialog through a static scene call.
 */
package app.game;

class ReviveDialogTask implements Runnable {
	final GameScene owner;

	ReviveDialogTask(GameScene scene) {
		owner= scene;
	}

	@Override
	public void run() {
		GameScene.showReviveDialog();
	}
}
