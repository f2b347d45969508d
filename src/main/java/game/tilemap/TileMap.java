/*
 * Loads one mode's map from a binary asset into a singleton. The stream holds offset tables for
 * the records, then the grid size and cell size, three per-cell byte layers, pattern and animation
 * sections chosen by indices stored in the record, and finally the object sprite sets. Object ids
 * used by patterns and animations are marked in a bitset, and only those SpriteSets are read into
 * the static subMaps array; the rest are skipped using their offsets. reset clears the per-map
 * data and releases the loaded sprite sets.
 */
package game.tilemap;

import game.Utils;

import config.ConfigData;

import game.SpriteSet;

import java.io.DataInputStream;

public class TileMap
{
	public int fullW;
	public int fullH;
	
	public int cols;
	public int rows;
	public byte[] tiles;
	public byte[] tile;
	public byte[] collisionTiles;
	static public SpriteSet[] subMaps;
	static public long[] flags;
	
	static byte cellWidth = 0;
	static byte cellHeight = 0;
	
	protected byte patternsCount;
	protected short[] patternsId;
	protected short[][] patterns;
	protected byte[] vPatterns;
	protected byte[] hPatterns;
	
	
	protected byte animsCount;
	protected short[] animsTilesId;
	protected short[][] animsTiles;
	protected byte[] pal;
	protected byte[][] anims;
	public int scale=3;

	private static TileMap instance;
	
	private TileMap()
	{		
	}
	
	public static TileMap getInstance()
	{
		if(instance==null)instance = new TileMap();
		return instance;
	}

	/**
	 * Each section starts with a count and count+1 offsets. Skipping pos[mode] reaches the chosen
	 * record, and after it is read, skipping pos[last]-pos[mode+1] reaches the section end. For
	 * example, with offsets {0,100,250,400} and mode 1, the code skips 100, reads 150 bytes, then
	 * skips 150.
	 */
	public TileMap load(int mode, String assetName)
	{
		try (DataInputStream f = Utils.openStream(assetName)) {
			if (flags==null)
				flags = new long[ConfigData.objectCount / 64 + 1];
			
			// A bitset of used objects: id 130 sets bit 2 of word 2.
			long[] usedObjects = new long[flags.length];
			
			f.readInt();
			f.readInt();
			
			int[] pos = new int[f.readByte() + 1];

			for (int i = 0; i < pos.length; i++)
				pos[i] = f.readInt();
			
			// This table uses an unsigned count and locates the per-mode records.
			pos = new int[f.readUnsignedByte() + 1];
			
			for (int i = 0; i < pos.length; i++)
				pos[i] = f.readInt();

			f.skip(pos[mode]);
			
			this.cols = f.readShort();
			this.rows = f.readShort();
			cellWidth = f.readByte();
			cellHeight = f.readByte();
			// The pixel size is truncated to 16 bits, so 400 columns of 100-pixel cells gives
			// 40000, which wraps to -25536.
			this.fullW = (short)(this.cols * cellWidth);
			this.fullH = (short)(this.rows * cellHeight);
			
			byte patternsPtrIndex = f.readByte();
			byte animsPtrIndex = f.readByte();

			//
			// Load map tiles
			//
			
			tiles = new byte[cols * rows];
			// Three layers of cols*rows bytes each follow in this order: tiles, tile,
			// collisionTiles.
			f.readFully(tiles);
			
			tile = new byte[cols * rows];
			f.readFully(tile);
			
			collisionTiles = new byte[cols * rows];
			f.readFully(collisionTiles);
			
			// This must come after collisionTiles has been read, because it rewrites that layer.
			remapTiles();
			
			f.skip(pos[pos.length - 1] - pos[mode + 1]);
			
			int[] patternOffsets = new int[(int)(f.readByte() & 0xFF) + 1];

			for (int i = 0; i < patternOffsets.length; i++)
				patternOffsets[i] = f.readInt();
			
			f.skip(patternOffsets[patternsPtrIndex]);
			
			patternsCount = f.readByte();
			patternsId = new short[patternsCount];
			patterns = new short[patternsCount][];

			for (int i = 0; i < patternsCount; i++)
			{
				patternsId[i] = f.readShort();
				
				// Each pattern marks the object it refers to, so that object's SpriteSet is loaded
				// below.
				usedObjects[patternsId[i] / 64] |= (long)1 << (patternsId[i] % 64);
			}
			
			for (int i = 0; i < patternsCount; i++)
			{
				short NTiles = f.readShort();

				patterns[i] = new short[NTiles];

				for (int j = 0; j < NTiles; j++)
					patterns[i][j] = f.readShort();
			}
			
			// The unsigned count is doubled to get the byte length, so a count of 5 reads 10
			// bytes.
			hPatterns = new byte[(int)(f.readByte() & 0xFF) << 1];
			f.readFully(hPatterns);
			
			vPatterns = new byte[(int)(f.readByte() & 0xFF) << 1];
			f.readFully(vPatterns);

			
			f.skip(patternOffsets[patternOffsets.length - 1] - patternOffsets[patternsPtrIndex + 1]);
			
			int[] animOffsets = new int[(int)f.readByte() + 1];
			for (int i = 0; i < animOffsets.length; i++)	animOffsets[i] = f.readInt();
			
			f.skip(animOffsets[animsPtrIndex]);
			
			{
				animsCount = f.readByte();
				animsTilesId = new short[animsCount];
				animsTiles = new short[animsCount][];
				for (int i = 0; i < animsCount; i++)
				{
					animsTilesId[i] = f.readShort();
					usedObjects[animsTilesId[i] / 64] |= (long)1 << (animsTilesId[i] % 64);
				}
			}
			
			for (int i = 0; i < animsCount; i++)
			{
				short NTiles = f.readShort();

				animsTiles[i] = new short[NTiles];

				for (int j = 0; j < NTiles; j++)
					animsTiles[i][j] = f.readShort();
			}
			
			// The palette length is the count byte times 2, and each animation below is its count
			// byte times 4 bytes.
			int palLength = f.readByte() << 1;
			pal = new byte[palLength];
			f.readFully(pal);	
			
			int NAnims = f.readByte();
			anims = new byte[NAnims][];
			
			for (int i = 0; i < NAnims; i++)
			{
				int NTiles = f.readByte() << 2;
				anims[i] = new byte[NTiles];
				f.readFully(anims[i]);
			}
			
			f.skip(animOffsets[animOffsets.length - 1] - animOffsets[animsPtrIndex + 1]);
			

			// The table has objectCount+1 entries, so pos[i+1]-pos[i] is the byte size of object
			// i.
			pos = new int[ConfigData.objectCount + 1];
			for (int i = 0; i < pos.length; i++)
				pos[i] = f.readInt();
			
			for (int i = 0; i < ConfigData.objectCount; i++)
			{
				if ((usedObjects[i / 64] & ((long)1 << (i % 64))) != 0)
				{
					// subMaps must already be allocated with at least objectCount slots.
					subMaps[i] = SpriteSet.read(f); 
				}
				else
				{
					f.skip(pos[i + 1] - pos[i]);
				}
			}
		} catch (Exception eaa) {
			// On any read failure the fields read so far stay set.
			eaa.printStackTrace();
		}
		
		return null;
	}

	
	/**
	 * Requires subMaps to be non-null. Each sprite set is released before its slot is cleared.
	 */
	public void reset(boolean all)
	{
		cols = 0;
		rows = 0;
		tiles = null;
		tile = null;
		collisionTiles = null;
		patternsId = null;
		hPatterns = null;
		vPatterns = null;
		patternsCount = 0;
		
		animsTilesId = null;
		pal = null;
		anims = null;
		animsCount = 0;
		
		for (int i = 0; i < subMaps.length; i++)
		{
			if(subMaps[i] != null) 
			{
				subMaps[i].release();
				subMaps[i] = null;
			}
		}
	}
	
	/**
	 * Collision codes 12 become 10 and 13 become 6, and every other value stays as it is.
	 */
	public void remapTiles()
	{
		for (int i = 0; i < collisionTiles.length; i++)
		{
			if ((collisionTiles[i] == 0))
				collisionTiles[i] = 0;
			else if ((int)(collisionTiles[i]) == 12)
				collisionTiles[i] = 10;
			else if ((int)(collisionTiles[i]) == 13)
				collisionTiles[i] = 6;
		}
	}
	
}
