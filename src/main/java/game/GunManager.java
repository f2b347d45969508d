package game;

import app.render.BitmapHolder;
import app.gun.GunData;
import save.SaveSync;

import java.util.Hashtable;

/**
 * Loads weapon images into per-category tables keyed by GunData row index, recycles them all on
 * release, and picks the starting weapon selection from saved unlock flags. loadGuns must run
 * before releaseGuns, which leaves the tables null.
 */
public class GunManager
{
    /**
     * Filled by loadGuns with Integer row index keys; set to null by releaseGuns.
     */
    public static Hashtable handGuns;
    public static Hashtable machineGuns;
    public static Hashtable shotGuns;
    public static BitmapHolder grenade;
    /**
     * Lengths 5, 3 and 2 match the row counts of GunData handGuns, machineGuns and shotGuns.
     */
    public static boolean[] unlockedFlags = new boolean[5];
    /**
     * resetSelection reads this array to choose StageState.machineGun, and reads modeUnlocked to
     * choose shotGun.
     */
    public static boolean[] slotUnlocked = new boolean[3];
    public static boolean[] modeUnlocked = new boolean[2];

    /**
     * Loads the saved unlock state first, because the flag arrays read below are what it fills in.
     * If no slot or mode is unlocked, machineGun or shotGun stays -1.
     */
    public static void resetSelection()
    {
        SaveSync.loadGunOpen();
        // The hand gun depends only on shopOpen, not on any unlock flag.
        if (!MainCanvas.shopOpen)
        {
            StageState.handGun = -1;
        }
        else
        {
            StageState.handGun = 0;
        }
        StageState.machineGun = -1;
        StageState.shotGun = -1;
        short k = 0;
        short m = 0;
        // m always equals k, so machineGun becomes the index of the first unlocked slot.
        while (k < slotUnlocked.length)
        {
            if (slotUnlocked[k])
            {
                // Example: slotUnlocked {false, true, true} gives machineGun 1.
                StageState.machineGun = m;
                break;
            }
            m = (short)(m + 1);
            k++;
        }
        short n = 0;
        while (n < modeUnlocked.length)
        {
            if (modeUnlocked[n])
            {
                // Example: modeUnlocked {false, true} gives shotGun 1.
                StageState.shotGun = n;
                break;
            }
            n++;
        }
    }

    public static void loadGuns()
    {
        // Each call builds fresh tables; image paths take the form "gun/hand_0".
        handGuns = new Hashtable();
        machineGuns = new Hashtable();
        shotGuns = new Hashtable();
        int i = 0;
        while (i < GunData.handGuns.length)
        {
            // 将手枪图片载入
            BitmapHolder img = Utils.loadImage("gun/" + GunData.handGuns[i][5]); //$NON-NLS-1$
            // The key is the row index, which is how releaseGuns finds each image again.
            handGuns.put(Integer.valueOf(i), img);
            i++;
        }
        int j = 0;
        while (j < GunData.machineGuns.length)
        {
            // 将机枪图片载入
            BitmapHolder mg = Utils.loadImage("gun/" + GunData.machineGuns[j][5]); //$NON-NLS-1$
            machineGuns.put(Integer.valueOf(j), mg);
            j++;
        }
        int k = 0;
        while (k < GunData.shotGuns.length)
        {
            // 将霰弹枪图片载入
            BitmapHolder sg = Utils.loadImage("gun/" + GunData.shotGuns[k][5]); //$NON-NLS-1$
            shotGuns.put(Integer.valueOf(k), sg);
            k++;
        }
        // 将手榴弹图片载入
        grenade = Utils.loadImage(("gun/" + GunData.explosives[0][5]));
    }

    /**
     * Requires the tables from loadGuns, because each lookup here runs on them and they are set to
     * null at the end.
     */
    public static void releaseGuns()
    {
        int i = 0;
        while (i < GunData.handGuns.length)
        {
            // Slots with no stored image are skipped rather than recycled.
            if (handGuns.get(Integer.valueOf(i)) != null)
            {
                ((BitmapHolder) handGuns.get(Integer.valueOf(i))).recycle();
            }
            i++;
        }
        int j = 0;
        while (j < GunData.machineGuns.length)
        {
            if (machineGuns.get(Integer.valueOf(j)) != null)
            {
                ((BitmapHolder) machineGuns.get(Integer.valueOf(j))).recycle();
            }
            j++;
        }
        int k = 0;
        while (k < GunData.shotGuns.length)
        {
            if (shotGuns.get(Integer.valueOf(k)) != null)
            {
                ((BitmapHolder) shotGuns.get(Integer.valueOf(k))).recycle();
            }
            k++;
        }
        // Clearing and nulling leaves nothing to draw until loadGuns runs again.
        handGuns.clear();
        handGuns = null;
        machineGuns.clear();
        machineGuns = null;
        shotGuns.clear();
        shotGuns = null;
        // The grenade is checked separately because it is a single field, not a table entry.
        if (grenade != null)
        {
            grenade.recycle();
            grenade = null;
        }
    }
}
