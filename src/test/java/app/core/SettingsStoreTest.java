/*
 * Checks SettingsStore.moveRecordingsToBackup on one old file in evpRecordingsDir. While a plain
 * file sits where recordingsDir belongs, the move fails and the old file stays put; once that file
 * is deleted, a second call moves the file, removes the old folder and keeps the content
 * unchanged.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.android.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    @Test
    public void oldRecordingsMoveToRecordingsAndStayWhereTheyAreWhenTheCopyFails() throws Exception {
        // The activity is only built, not set up; the store needs it only as a context.
        SettingsStore store = new SettingsStore(Robolectric.buildActivity(GameActivity.class).get());
        File old = new File(SettingsStore.evpRecordingsDir, "1.m4a");
        assertTrue(old.getParentFile().mkdirs());
        Files.writeString(old.toPath(), "sound");
        // A file where the Recordings folder belongs, so nothing can be copied into it.
        File recordings = new File(SettingsStore.recordingsDir);
        assertTrue(recordings.createNewFile());
        store.moveRecordingsToBackup();
        assertTrue(old.exists());

        assertTrue(recordings.delete());
        store.moveRecordingsToBackup();
        // The old folder itself must be gone, not just emptied.
        assertFalse(old.getParentFile().exists());
        assertEquals("sound", Files.readString(new File(recordings, "1.m4a").toPath()));
    }
}
