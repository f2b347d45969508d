/*
 * Holds a TileMap reference together with static tile-mode constants, a count limit and a shared
 * 30×20 short buffer.
 */
package game.tilemap;

public class TileSettings
{
	public static boolean enabled = false;
	public static byte modeNone = 0, modeOne = 1, modeTwo = 2;
	public static int maxCount = 30;
	public static boolean active = true;
	
	public TileMap tileMap;
	byte state = -1;
	
	private static short[] buffer = new short[30 * 20];
	
	public TileSettings(TileMap tileMap)
	{
		this.tileMap = tileMap;
	}
}
