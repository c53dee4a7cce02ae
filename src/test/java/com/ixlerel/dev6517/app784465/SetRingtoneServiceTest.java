/*
 * Runs SetRingtoneService directly as an intent service and reads the outcome from the broadcast
 * it sends, either the set action or the error action, both under PREFIX. MediaStoreProvider,
 * registered under MediaStore's authority in setUp, keeps the rows the service inserts. The test
 * uses those rows to check the copied file's path and its type flag. ScreenHost registers the same
 * provider for the screens.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A track becomes the default ringtone, notification or alarm sound. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * The common start of the extra names and broadcast actions that this test sends and listens
     * for.
     */
    static final String PREFIX = "com.ixlerel.dev6517.app784465.SetRingtoneService.";

    /** The device's media store, which the host lacks: keeps the rows that the app inserts. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so tests can read rows outside the provider instance. onCreate clears it, so
         * each registration starts empty.
         */
        static final Map<Uri, ContentValues> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from the map size plus 1: the first insert returns uri/1 and the second
            // uri/2, with one count shared across all uris.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.size() + 1));
            rows.put(row, values);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // Returns the MIME type stored with a row inserted here, or null for any other uri.
            ContentValues row = rows.get(uri);
            return row != null ? row.getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private Broadcasts broadcasts;

    @Before
    public void setUp() {
        app = StartedServices.newProcess();
        // External storage must read as mounted before the service writes to the public folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Listens for both outcomes, so set() can return whichever one arrives.
        broadcasts = Broadcasts.listen(app, PREFIX + "RINGTONE_SET", PREFIX + "ERROR");
    }

    private Intent set(String file, int type) throws Exception {
        // Every request uses one screen's bundled playlist_15 folder; only the file name and the
        // type vary.
        AudioItem item = new AudioItem(file, "A Tone", "", AudioItem.Type.ASSET);
        Intent request = new Intent(app, SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", item)
                .putExtra(PREFIX + "AUDIO_FOLDER", "Audioplayer_1591962469_94f2fe7b43/playlist_15")
                .putExtra(PREFIX + "RINGTONE_TYPE", type);
        // Cleared on each call, so get(0) is this request's broadcast and not one from an earlier
        // loop pass.
        broadcasts.received.clear();
        Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
        // Delivers any further work the service started before the broadcast is read.
        StartedServices.run(app);
        return broadcasts.received.get(0);
    }

    @Test
    public void eachTypeCopiesTheTrackAndMakesItTheDefault() throws Exception {
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        for (int i = 0; i < types.length; i++) {
            // Each pass sets the same tone for one type, and the provider's rows pile up across
            // passes, giving ids 1, 2 and 3.
            assertEquals(PREFIX + "RINGTONE_SET", set("tone_a.wav", types[i]).getAction());
            File copy = new File(Environment.getExternalStoragePublicDirectory(folders[i]), "tone_a.wav");
            // The copy must have the full asserted byte length, so a partial copy fails.
            assertEquals(4044, copy.length());
            // The default for this type must point at a provider row whose data path is the copy
            // and whose flag for this type is true.
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            assertNotNull(folders[i], sound);
            ContentValues row = MediaStoreProvider.rows.get(sound);
            assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(row.getAsBoolean(flags[i]));
        }
    }

    @Test
    public void aTrackThatCannotBeReadIsAnError() throws Exception {
        // A file that is not in the asset folder must produce the error action with a message
        // extra, not the set action.
        Intent error = set("missing.wav", RingtoneManager.TYPE_RINGTONE);
        assertEquals(PREFIX + "ERROR", error.getAction());
        assertNotNull(error.getStringExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE"));
    }
}
