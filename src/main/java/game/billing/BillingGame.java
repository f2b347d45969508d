/*
 * Connects the game to the GameInterface billing SDK and acts as its launch, pay and exit
 * callback. The constructor stores the singleton and sets stage 1, then `runInBackground` ends up
 * calling `runUpdate` on the UI thread, which runs `initializeApp`. `setState` (inherited) records
 * the item index and calls `startBilling`. That either goes through stage 0 in `runUpdate` or
 * calls `doBilling` at once. SDK callbacks then set the global state and return to the game
 * screen.
 */
package game.billing;

import cn.cmgame.billing.api.GameInterface;
import game.MainCanvas;

public class BillingGame extends GameBase implements GameHost, GameInterface.GameExitCallback,
		GameInterface.ILaunchCallback, GameInterface.IPayCallback {
	public static BillingGame instance;
	/**
	 * Cleared by `onAnimationCompleted` once the SDK's launch sequence reports back.
	 */
	private boolean initialized = true;
	private boolean animating;
	private boolean musicFallback;

	/**
	 * Indexed by `activeState`. A true entry routes `startBilling` through stage 0 instead of
	 * billing directly.
	 */
	public static boolean[] freeItems = {true, true, true, true, true,
			true, true, true, true
		};

	public static boolean testMode = false;

	public static String gameTitle = "全球特战-反恐联盟";
	public static String companyName = "示例工作室";
	public static String servicePhone = "00000000000";

	public static final String[] itemCodes = {"001", "002", "003", "004", "005",
			"006", "007"
		};

	public static final boolean[] billingEnabled = {true, true, true, true,
			true, true, true, true, true
		};

	public static boolean musicEnabled = true;

	public BillingGame() {
		instance = this;
		initialize();
	}

	public void setMusicFallback(boolean pFallback) {
		musicFallback = pFallback;
	}
	

	public void setInitialized(boolean pInitialized) {
		initialized = pInitialized;
	}
	
	public void setAnimating(boolean pAnimating) {
		animating = pAnimating;
	}

	public void setState(byte pState) {
		super.setState(pState);
	}

	public void showMoreGames() {
		GameInterface.viewMoreGames(activity);
	}

	public void exitGame() {
		// Stays true until the SDK calls `onCancelExit` or `onConfirmExit`.
		setAnimating(true);
		GameInterface.exit(activity, this);
	}

	public boolean isMusicOn() {
		// When `musicEnabled` is true the SDK's own setting decides. Otherwise the value last
		// passed to `onAnimationCompleted` is used.
		return musicEnabled ? GameInterface.isMusicEnabled() : musicFallback;
	}

	public void initialize() {
		setStage((byte) 1);
		runInBackground();
	}

	public void loadResources() {

	}

	public void startBilling() {
		// `activeState` must be a valid index here. `setState` assigns it just before calling this
		// method.
		if (freeItems[activeState]) {
			setStage((byte) 0);
			runInBackground();
		} else {
			onBeforeBilling();
			// Keeps the last three characters of the code. For "005" that is the whole string
			// "005".
			String code = itemCodes[activeState].substring(itemCodes[activeState].length() - 3);
			GameInterface.doBilling(activity, true, billingEnabled[activeState],
					code, null, instance);
		}
	}

	public void runUpdate() {
		switch (stage) {
		case 0: {
			String activeProduct = itemCodes[activeState];
			// For an item with billing disabled, the SDK's activation flag shows it was already
			// bought. In that case a toast is shown and the state is cleared without billing.
			if ((!billingEnabled[activeState]) && GameInterface.getActivateFlag(activeProduct)) {
				showToast("已购买成功！");
				clearActiveState();
				break;
			}
			onBeforeBilling();
			GameInterface.doBilling(activity, true, billingEnabled[activeState],
					activeProduct, null, instance);
		}
			break;

		case 1:
			if (testMode) {
				GameInterface.initializeApp(activity, gameTitle, companyName, servicePhone);
			} else {
				GameInterface.initializeApp(activity);
			}
			break;
		}
	}

	public void clearActiveState() {
		super.clearActiveState();
	}

	public void startFromMenu() {
		setGlobalState((byte) 2);
		clearActiveState();
		showGameScreen();
	}

	public void startFromLogin() {
		setGlobalState((byte) 1);
		clearActiveState();
		showGameScreen();
	}

	//****************************************************************************************************
	// 音乐结束回调
	@Override
	public void onAnimationCompleted(boolean pMusicEnabled) {
		setMusicFallback(pMusicEnabled);
		setInitialized(false);
		onAfterAnimation();
	}

	// 退出取消
	@Override
	public void onCancelExit() {
		setAnimating(false);
		clearActiveState();
	}

	// 退出确认
	@Override
	public void onConfirmExit() {
		setAnimating(false);
		MainCanvas.stopGame();
	}

	// 购买道具回调
	@Override
	public void onResult(int resultCode, String recvMessage, Object paramObject) {
		// Code 1 goes through the login path (global state 1). Code 2 and every other code go
		// through the menu path (global state 2). Both paths clear `activeState` and start the
		// game screen.
		switch(resultCode) {
		case 1:
			startFromLogin();
			break;
				
			case 2:
				startFromMenu();
				break;
			default:
				startFromMenu();
				break;
		}
	}
}
