/*
 * Copies a track into a public sound folder and makes it the system default ringtone, notification
 * or alarm sound. onHandleIntent runs one request at a time on the IntentService worker and reads
 * the track, asset folder and type from prefixed extras. setSound copies the bytes it gets from
 * open, replaces the media store row for that path and sets the new row as the default. A local
 * broadcast then reports success or the failure's message.
 */
package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone (RINGTONE_TYPE 1), notification sound (2) or alarm sound (4):
 * copies it into the public Ringtones, Notifications or Alarms folder, adds it to the media store
 * and sets it with RingtoneManager. Answers RINGTONE_SET, or ERROR with its message.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev6517.app784465.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Any type other than notification or alarm, including a missing extra, falls to the
        // ringtone folder and flag in setSound.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent reply;
        try {
            setSound(item, folder, type);
            reply = new Intent(PREFIX + "RINGTONE_SET");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // RuntimeException is caught too, so a missing AUDIO_ITEM extra (a
            // NullPointerException on item.uri) still ends in an ERROR reply.
            reply = new Intent(PREFIX + "ERROR").putExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE", e.getMessage());
        }
        // With the default category added, only receivers whose filter lists that category match
        // the reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply.addCategory(Intent.CATEGORY_DEFAULT));
    }

    private void setSound(AudioItem item, String folder, int type) throws IOException {
        String directory, flag;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
                break;
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                flag = MediaStore.Audio.AudioColumns.IS_ALARM;
                break;
            default:
                directory = Environment.DIRECTORY_RINGTONES;
                flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
        }
        String name = item.uri.substring(item.uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        File file = new File(dir, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // Both streams close even when a read or write throws, and the exception then leaves
        // before the media store is touched.
        try (InputStream in = open(item, folder); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }

        String mimeType = URLConnection.guessContentTypeFromName(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        // guessContentTypeFromName can return null for an unknown extension, and audio/mpeg is
        // used then.
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(flag, true);
        ContentResolver resolver = getContentResolver();
        Uri media = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Any earlier row for this path is removed first, so setting the same track again does not
        // leave two rows for one file.
        resolver.delete(media, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri sound = resolver.insert(media, values);
        if (sound == null) {
            throw new IOException("The media store did not take " + file);
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
    }

    /** The track's bytes: a bundled asset, the file the cache saved, or the remote file. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        // An asset path is relative to the folder when one is given: folder "x" and uri "a.mp3"
        // open "x/a.mp3".
        if (item.isAsset()) {
            return getAssets().open(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri);
        }
        // A copy the cache saved is read from disk, and the remote URL is fetched only when there
        // is none.
        String saved = AudioCacheMap.getSavedFile(item.uri);
        return saved != null ? new FileInputStream(saved) : new URL(item.uri).openStream();
    }
}
