/*
 * Maps a byte screen id to a new Screen for each recognised id, so repeated calls never share such
 * a screen object; any other id returns the shared MainCanvas instance, or null when that is not
 * yet set.
 */
package app.gun.shop;

import game.MainCanvas;

public final class SceneFactory
{
  public static Screen create(byte id)
  {
    Screen scene = null;
    
    switch (id)
    {
    case 0: 
      scene = new LoadingScreen();
      break;
    case 1: 
      scene = new MainMenuScreen();
      break;
    case 2: 
      scene = new HelpScreen();
      break;
    case 3: 
      scene = new AboutScreen();
      break;
    case 5: 
      scene = new VolumeScene();
      break;
    case 6: 
      scene = new LevelScreen();
      break;
    case 9: 
      scene = new OverScreen();
      break;
    case 14: 
      scene = new CgScreen();
      break;
    case 10: 
      scene = new PassScreen();
      break;
    case 12: 
      scene = new PauseScreen();
      break;
    case 13: 
      scene = new GunShopScene();
      break;
    default: 
      // Ids 4, 7, 8 and 11, and any value outside 0 to 14, land here.
      if (MainCanvas.instance != null) {
        scene = MainCanvas.instance;
      }
      break;
    }
    return scene;
  }
}
