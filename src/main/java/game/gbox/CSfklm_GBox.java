/*
 * Android activity that hosts the game engine. `onCreate` disables the keyguard, keeps the screen
 * on, records the screen size, creates `game.GameScreen` by reflection as a `GameActivity` and
 * shows its display surface. Lifecycle calls are forwarded to that host: `onResume` and
 * `startGame` call `start`, while `onPause` and `onStop` call `pause`. Key events go to the
 * display surface. The static `instance` and its `handler` are how the billing classes reach the
 * activity and the UI thread. `onDestroy` shuts the engine down at most once per `finishing` flag
 * and then ends the process.
 */
package game.gbox;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.core.GameActivity;
import app.core.EngineException;
import app.render.DisplaySurface;

public class CSfklm_GBox extends Activity {
	private boolean killProcessOnDestroy = true;
	public Vibrator vibrator;
	public boolean paused = false;
	public static AudioManager audioManager = null;
	private static GameActivity gameHost=null;
	public static CSfklm_GBox instance;
	public Handler handler;
	
	private boolean keyboardShown,finishing;
	public static KeyguardManager.KeyguardLock keyguardLock;
	public static KeyguardManager keyguardManager;
	public static int screenWidth, screenHeight, xOffset, yOffset;

	/**
	 * Set at construction, before `onCreate`, so `instance` exists while `handler` is still null.
	 */
	public CSfklm_GBox(){ super(); instance=this;}

		public static void setXOffset(int xo){
			xOffset=xo;
		}
		public static void setYOffset(int yo){
			yOffset=yo;
		}
				/**
				 * Left empty so Back does not run the default finishing of the activity.
				 */
				@Override
			public void onBackPressed() {

			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				// Any exception raised while handling the new configuration is caught and dropped.
				try {
					super.onConfigurationChanged(newConfig);
					setSystemProperty("microedition.locale",newConfig.locale.getLanguage());

					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
						int orientation = getResources().getConfiguration().orientation;
					}
				} catch (Exception ex) {
				}
			}



			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// The lock object is kept in a static field, and the keyguard stays disabled
				// through it.
				keyguardLock = keyguardManager.newKeyguardLock("");
				keyguardLock.disableKeyguard();

				// Created on the main thread, so runnables posted by `GameBase` run there.
				handler = new Handler();
				vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

				// Ensure that we keep the screen on 
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			

				
				Display display = getWindowManager().getDefaultDisplay();
				// Read once at creation. Nothing here updates them on a configuration change.
				screenWidth  = display.getWidth();
				screenHeight = display.getHeight();


				audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
				try {
						
						// The class needs a public no-argument constructor and must be a
						// `GameActivity`. Any failure is printed and then `exitApp` is called.
						gameHost=(GameActivity)Class.forName("game.GameScreen").newInstance();
						gameHost.init(this);
						
						setContentView(DisplaySurface.getInstance(gameHost));
						

					} catch (Exception e) {
						e.printStackTrace();
						exitApp();
					}


				}


			@Override
			protected void onDestroy() {
				this.hideSoftKeyboard();
				super.onDestroy();

				// reset the rendering part:
				app.render.Display.getInstance(gameHost).reset();

				// `shutdown(true)` runs only while `finishing` is false, and an `EngineException`
				// from it is ignored.
				if (!finishing){
					finishing = true;
					try {
						gameHost.shutdown(true);
					} catch (EngineException e) {}

				}

				// The process is killed when the flag is set, and `System.exit` follows in either
				// case.
				if( killProcessOnDestroy ) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				System.exit(0);
			}
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Key handling is delegated to the surface. Its return value tells Android whether
				// the event was consumed.
				return app.render.Display.getInstance(gameHost).getSurface().onKeyDown(keyCode, event);
			}

			@Override
			public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
				return app.render.Display.getInstance(gameHost).getSurface().onKeyMultiple(keyCode, repeatCount, event);
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return app.render.Display.getInstance(gameHost).getSurface().onKeyUp(keyCode, event);
			}

			@Override
			public void onPause() {
				paused = false;

					try {

						this.hideSoftKeyboard();
						gameHost.pause();
					} catch (Exception e) {
						e.printStackTrace();
					}

					super.onPause();

				}

				@Override
				protected void onRestart() {
					super.onRestart();
				}

				@Override
				public void onRestoreInstanceState(Bundle savedInstanceState) {
					super.onRestoreInstanceState(savedInstanceState);
				}

				@Override
				public void onResume() {
					super.onResume();
					// The surface is attached again on each resume and `finishing` is cleared, so
					// a later `exitApp` or `onDestroy` runs its work again.
					setContentView(app.render.Display.getInstance(gameHost).getSurface());
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
					finishing = false;

					try {
						gameHost.start();
					} catch (Exception e) {
						// A start failure is only printed, and the activity stays resumed.
						System.out.println("start() failed: " + e);
					}

				}

				@Override
				public void onSaveInstanceState(Bundle outState) {

					super.onSaveInstanceState(outState);
				}

				@Override
				protected void onStart() {

					super.onStart();
				}

				@Override
				protected void onStop() {
					paused = true;
					hideSoftKeyboard();
					// The engine is paused here as well as in `onPause`.
					gameHost.pause();
					stopGame();
					super.onStop();
				}

	public final void exitApp() {
		// Repeated calls return at once after the first.
		if (finishing)
			return;

		finishing = true;

		onDestroy();

		super.finish();
	}

	// Hides the soft keyboard if it is currently shown.
	public void hideSoftKeyboard(){

		Configuration cfg = getBaseContext().getResources()
		.getConfiguration();
		// Returns early unless `keyboardShown` is true, so the input method manager is only asked
		// when the keyboard is tracked as visible.
		if (!keyboardShown) {
			System.out
			.println("Canceling the hiding of the softkeyboard as it is not visible anyway.");

			return;
		}
		DisplaySurface view = app.render.Display.getInstance(gameHost).getSurface();
		InputMethodManager imm = (InputMethodManager) this
		.getSystemService(Context.INPUT_METHOD_SERVICE);


		boolean active = imm.isActive(view);

		// Hides the keyboard using the window token of the game surface.
		imm
		.hideSoftInputFromWindow(view.getWindowToken(), 0);


		active = imm.isActive(view);
		this.getBaseContext().getResources().getConfiguration();

		keyboardShown = false;
		resetKeyboardState();
	}
	
	protected void setSystemProperty(String p, String v) {
	}

	public void stopGame() {

		return;

	}
	private void resetKeyboardState() {
	}
	
	/**
	 * Same steps as `onResume`, but any start failure is silently dropped.
	 * `GameBase.showGameScreen` calls this after a billing result.
	 */
	public void startGame() {
		setContentView(app.render.Display.getInstance(gameHost).getSurface());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		finishing = false;

		try {
			gameHost.start();
		} catch (Exception e) {
		}
	}
	
	public void onKeyboardChanged(int arg0, int arg1) {
		// The arguments are ignored, and the keyboard is always treated as hidden afterwards.
		this.hideSoftKeyboard();
		keyboardShown = false;

	}
}
