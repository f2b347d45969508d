/*
 * Shared base for billing hosts. It holds the activity taken from `CSfklm_GBox.instance`, a static
 * global state, and the active and pending item indices, where -1 means none. `runInBackground`
 * starts a thread whose `PostUpdateTask` only posts `UpdateTask` to the activity's handler, so
 * `runUpdate` always runs on the UI thread. `setState` drives a purchase by recording the index
 * and then calling `loadResources` and `startBilling`.
 */
package game.billing;

import game.gbox.CSfklm_GBox;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public abstract class GameBase implements GameHost {
	public static Activity activity;
	static byte globalState;

	Toast toast;
	public byte stage;

	public byte activeState = -1;

	public byte pendingState = -1;

	private Runnable mainTask = new PostUpdateTask(this);
	private Runnable updateTask = new UpdateTask(this);

	public static void setGlobalState(byte pState) {
		globalState = pState;
	}

	public GameBase() {
		// The activity must already be constructed, otherwise `activity` is null.
		activity = CSfklm_GBox.instance;
	}

	static void postUpdateFor(GameBase pOwner) {
		pOwner.postUpdate();
	}

	// Runs the update task on the UI thread.
	private void postUpdate() {
		// `handler` is created in the activity's `onCreate`, so this requires that `onCreate` has
		// run.
		CSfklm_GBox.instance.handler.post(updateTask);
	}

	public void setState(byte pState) {
		activeState = pState;
		pendingState = pState;
		// Reset to 0 while a purchase is pending. Result callbacks later set it to 1 or 2.
		globalState = 0;
		loadResources();
		startBilling();
	}

	public void showToast(String pText) {
		// Cancels the previous toast so a new message replaces it immediately instead of queuing.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(activity, pText, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public boolean isActive() {
		// -1 means no item is in progress. `clearActiveState` restores it.
		return activeState != -1;
	}

	public byte getState() {
		return globalState;
	}

	public void reset() {
		this.pendingState = -1;
		globalState = 0;
	}

	public void initialize() {
		// Override initialize method in sub-classes
	}

	public abstract void loadResources();

	public void setStage(byte stage){
		this.stage = stage;
	}

	public byte getPendingState() {
		return pendingState;
	}

	public abstract void startBilling();

	public void runUpdate() {
		// Override runUpdate method in sub-classes
	}

	public void clearActiveState() {
		activeState = -1;
	}

	public void showGameScreen() {
		CSfklm_GBox.instance.startGame();
	}

	public void runInBackground() {
		// The thread does no work itself beyond posting the update to the UI thread.
		new Thread(null, mainTask, "Background").start();
	}

	public void showMoreGames() {}
	public void exitGame() {}
	public boolean isMusicOn() { return false; }

	//====================================================================================
	public void onBeforeBilling() {};
	public void onAfterAnimation() {};
}
