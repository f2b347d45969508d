package game;

import game.gbox.CSfklm_GBox;
import app.core.GameActivity;
import app.render.Display;

/**
 * Screen host for the game. canvas outlives a new instance unless shutdown runs, because start
 * reuses an existing MainCanvas.
 */
public class GameScreen extends GameActivity {

  /** 游戏主状态实例。 */
  public static MainCanvas canvas;

  /** 当前屏幕单例。 */
  public static GameScreen instance;

  /**
   * 创建游戏屏幕并注册自身实例。
   */
  public GameScreen() {
    instance = this;
  }

  /**
   * 初始化游戏屏幕与画布尺寸。
   */
  @Override
  public void start() {
    if (GameScreen.canvas == null) {
      GameScreen.canvas = new MainCanvas();
    }
    // The canvas is shown before the view offsets are set, using the fixed 533 by 320 screen size
    // used elsewhere.
    Display.getInstance(GameScreen.instance).setCurrent(GameScreen.canvas);
    GameScreen.instance.getActivity();
    CSfklm_GBox.setXOffset(533);
    GameScreen.instance.getActivity();
    CSfklm_GBox.setYOffset(320);
  }

  /**
   * 退出游戏时释放对象引用。
   */
  @Override
  public void shutdown(boolean unconditional) {
    // Clears both statics, so the next start makes a new MainCanvas.
    GameScreen.instance.exitApp();
    GameScreen.instance = null;
    GameScreen.canvas = null;
  }

  /**
   * Called when the host pauses; forwards one update to the game state.
   */
  @Override
  public void pause() {
    if (GameScreen.canvas != null) {
      GameScreen.canvas.update();
    }
  }
}
