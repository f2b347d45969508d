package game.billing;

class UpdateTask implements Runnable {
	// Calls the runUpdate method of the owner.
	final GameBase owner;

	UpdateTask(GameBase pOwner) {
		owner = pOwner;
	}

	/**
	 * Runs on the handler's thread, where the activity handler was created.
	 */
	public void run(){
		owner.runUpdate();
	}
}
