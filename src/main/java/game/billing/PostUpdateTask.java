package game.billing;

class PostUpdateTask implements Runnable {
	// Posts the owner's update task to the UI thread.
	final GameBase owner;

	PostUpdateTask(GameBase pOwner) {
		owner = pOwner;
	}

	/**
	 * Runs on the thread from runInBackground, which ends after posting.
	 */
	public void run(){
		GameBase.postUpdateFor(owner);
	}
}
