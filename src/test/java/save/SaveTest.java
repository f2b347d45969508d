/*
 * Tests the record store and level-progress saving against the app's files directory, created by
 * Phone.create before each test and dropped by Phone.end after. Records written through SaveFile
 * keep their ids after close and reopen. Opening a missing store without the create flag gives
 * null. SaveSync restores the reached flags and score grid it saved, after they have been cleared.
 */
package save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.system.storage.SaveFile;
import game.StageState;
import game.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Before
    public void createActivity() {
        // onCreate makes the game object that holds the app's files directory.
        Phone.create();
    }

    @After
    public void end() {
        // Releases the surface and clears the game singletons, so the next test starts as a new
        // process would.
        Phone.end();
    }

    @Test
    public void recordsKeepTheirIdsAcrossReopen() throws Exception {
        // true asks for the store to be created, and a new store holds no records.
        SaveFile file = SaveFile.open("records", true);
        assertEquals(0, file.size());
        // Ids start at 1. Only bytes 1 and 2 of the array are stored, giving {1, 2}, until record
        // 1 is overwritten with {7, 8, 9} below.
        assertEquals(1, file.append(new byte[] {9, 1, 2}, 1, 2));
        assertEquals(2, file.append(new byte[] {3}, 0, 1));
        file.writeRecord(1, new byte[] {7, 8, 9}, 0, 3);
        file.close();

        // Reopened without the create flag, the store keeps both records and their latest
        // contents.
        file = SaveFile.open("records", false);
        assertEquals(2, file.size());
        assertArrayEquals(new byte[] {7, 8, 9}, file.readRecord(1));
        assertArrayEquals(new byte[] {3}, file.readRecord(2));
        // The next id carries on at 3 after reopening, even for an empty record.
        assertEquals(3, file.append(new byte[0], 0, 0));
    }

    @Test
    public void missingStoreIsNotCreatedUnlessAsked() throws Exception {
        // A store that was never written gives null and leaves no entry in SaveStore.
        assertNull(SaveFile.open("absent", false));
        assertFalse(SaveStore.getInstance().hasRecord("absent"));
    }

    @Test
    public void levelProgressLoadsAsSaved() {
        // Two cells of the score grid and one reached flag are set, saved, then cleared. Only a
        // load from the save can bring them back.
        StageState.reachedFlags[1][2] = true;
        StageState.scoreGrid[1][2] = 3;
        StageState.scoreGrid[3][4] = 2;
        SaveSync.saveLevelOpen();
        StageState.reachedFlags[1][2] = false;
        StageState.scoreGrid[1][2] = 0;
        StageState.scoreGrid[3][4] = 0;

        SaveSync.loadLevelOpen();
        assertTrue(StageState.reachedFlags[1][2]);
        assertEquals(3, StageState.scoreGrid[1][2]);
        assertEquals(2, StageState.scoreGrid[3][4]);
    }
}
