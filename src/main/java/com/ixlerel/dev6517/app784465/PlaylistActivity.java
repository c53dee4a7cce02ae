package com.ixlerel.dev6517.app784465;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * The audio screen of the players whose own class holds only its ids and the steps of its
 * track-info helpers. It shows the playlist that the screen's PlaylistManager loads from its
 * file, or expands from the screen's track arrays and saves; a tap plays a row through
 * AudioService. A row's menu shows the track's info and the adapter's play, pause, stop, start
 * over and cache entries. Track info shows dialog 3 while the screen's helpers wait for the live
 * stream's status page or the file's tags, then dialog 2.
 */
public abstract class PlaylistActivity extends AndromoActivity implements AudioListAdapter.ItemClickListener,
        AudioListAdapter.ItemContextListener {

    private static final String PREFIX = "com.ixlerel.dev6517.app784465.";
    private static final String MANAGER_EXTRA = PREFIX + "PlaylistManager.extra.";
    /** The dialog's sections after the title, in trackInfo's order from index 1. */
    private static final int[][] SECTIONS = {
            {R.id.artist_heading, R.id.artist_line, R.id.artist_text},
            {R.id.album_heading, R.id.album_line, R.id.album_text},
            {R.id.year_heading, R.id.year_line, R.id.year_text},
            {R.id.genre_heading, R.id.genre_line, R.id.genre_text},
            {R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text},
            {R.id.description_heading, R.id.description_line, R.id.description_text}};
    private static ParentChecker parentReachability = new ParentChecker();

    private final int titleRes;
    private final String playlistId;
    private final int[] trackArrays;
    private final Class<?> managerClass;
    private final Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;
    private RecyclerView recyclerView;
    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /** The running info fetch, and the item that it is for. */
    TrackInfoTask infoTask;
    AudioItem pendingItem;
    /** The last live stream whose status page could not be had; it is not asked again. */
    volatile String lastBadHtml;
    boolean showingTrackInfo;
    /** What dialog 2 shows: title, artist, album, year, genre, stream status and description. */
    private String[] trackInfo = new String[7];
    private View trackInfoView;

    /**
     * @param playlistId  the playlist's id, which is also the folder of its bundled tracks
     * @param trackArrays the files, titles, descriptions and types arrays of the screen's tracks
     */
    PlaylistActivity(int titleRes, String playlistId, int[] trackArrays, Class<?> managerClass) {
        this.titleRes = titleRes;
        this.playlistId = playlistId;
        this.trackArrays = trackArrays;
        this.managerClass = managerClass;
    }

    /** The playlist that the screen's manager holds. */
    abstract Playlist getCurrentPlaylist();

    /** Hands the manager the playlist that an EXPAND starts from. */
    abstract void setCurrentPlaylist(Playlist playlist);

    /** The screen's listener of a live stream's status page. */
    abstract HtmlFetchTask.LoadListener newLoadListener(AudioItem item);

    /** The screen's receiver of a file's tags. */
    abstract DialogCallback newTrackInfoCallback(AudioItem item);

    /** Shows the item's info without tags, when its asset cannot be opened. */
    abstract Runnable newShowWithoutInfo(AudioItem item);

    /** Tells that there is no item to show the info of. */
    abstract Runnable newTrackInfoError();

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleRes);
        if (savedInstanceState != null) {
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfo = savedInstanceState.getStringArray("TrackInfo");
        }
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The rows look like the six full audio screens' rows.
        recyclerView.setAdapter(new AudioListAdapter(this, this, this, null,
                R.layout.audio_list_row_audioplayer_1591961111_9d4514ea53));

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        for (String broadcast : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"}) {
            filter.addAction(managerAction("broadcast." + broadcast));
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        // A saved playlist is taken while it is under 24 hours old.
        startService(loadIntent(86400000L));
    }

    private String managerAction(String name) {
        return getClass().getName() + ".PlaylistManager." + name;
    }

    private Intent managerIntent(String action) {
        return new Intent(managerAction("action." + action), null, this, managerClass)
                .putExtra(MANAGER_EXTRA + "FILENAME", getClass().getSimpleName() + "_playlist.json");
    }

    private Intent loadIntent(long maxAgeMillis) {
        return managerIntent("LOAD").putExtra(MANAGER_EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
    }

    /** Builds the playlist from the track arrays through the manager, which then saves it. */
    private void expandPlaylist() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = playlistId;
        expander.ownerClassName = getClass().getName();
        setCurrentPlaylist(expander.build());
        startService(managerIntent("EXPAND")
                .putExtra(MANAGER_EXTRA + "FILES_RES_ID", trackArrays[0])
                .putExtra(MANAGER_EXTRA + "TITLES_RES_ID", trackArrays[1])
                .putExtra(MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", trackArrays[2])
                .putExtra(MANAGER_EXTRA + "TRACK_TYPES_RES_ID", trackArrays[3])
                .putExtra(MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    private final BroadcastReceiver playlistManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (managerAction("broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                expandPlaylist();
            } else if (getCurrentPlaylist() != null) {
                playlist = getCurrentPlaylist();
                ((AudioListAdapter) recyclerView.getAdapter()).setPlaylist(playlist);
            }
        }
    };

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            audioService = null;
        }
    };

    private final ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetchCache(PlaylistActivity.this.getClass().getSimpleName() + "_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            audioCacheService = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        bindService(new Intent(PREFIX + "audio.action.START", null, this, AudioService.class),
                audioServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(PREFIX + "AudioCache.action.START", null, this, AudioCacheService.class),
                cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(audioServiceConnection);
        unbindService(cacheServiceConnection);
        audioService = null;
        audioCacheService = null;
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
        }
        clearTrackInfo();
        broadcastManager.unregisterReceiver(playlistManagerReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        outState.putStringArray("TrackInfo", trackInfo);
    }

    @Override
    public void onItemClick(int position) {
        if (playlist == null || audioService == null || !playlist.isValidIndex(position)) {
            return;
        }
        playlist.setCurrentIndex(position);
        audioService.setPlaylist(playlist);
        audioService.resumePosition = 0;
        startService(new Intent(audioService.getPlayAction(), null, this, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, position));
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Group ids stand for actions, 6 track info here and the adapter's after it; an item's id
        // is its row.
        if (playlist != null && playlist.isValidIndex(position)) {
            menu.setHeaderTitle(playlist.getItem(position).title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        if (item == null) {
            return super.onContextItemSelected(menuItem);
        }
        // Pause, stop and start over act only on the row that the service is playing.
        boolean current = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(position);
        switch (menuItem.getGroupId()) {
            case 6:
                pendingItem = item;
                showDialog(3);
                break;
            case 11:
                if (audioCacheService != null) {
                    // Once saved, the track plays from this playlist, which the service asks the
                    // manager for when it holds another.
                    Intent play = new Intent(PREFIX + "audio.action.PLAY", null, this, AudioService.class)
                            .putExtra(AudioService.EXTRA_TRACK_INDEX, position)
                            .putExtra(AudioService.EXTRA_PLAYLIST_ID, playlist.id)
                            .putExtra(AudioService.EXTRA_TITLE, item.title)
                            .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT,
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent(0L), 0));
                    audioCacheService.startDownload(item.uri, false, true,
                            PendingIntent.getService(this, RequestCodes.next(), play, 0));
                }
                break;
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.downloadFile(item.uri);
                }
                break;
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(item.uri);
                }
                break;
            case 14:
                onItemClick(position);
                break;
            case 16:
                if (current) {
                    startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
                }
                break;
            case 17:
                if (current) {
                    startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
                }
                break;
            case 18:
                if (current) {
                    audioService.seekTo(0);
                }
                break;
            case 19:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(item.uri);
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling stops a running fetch and forgets its item.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            clearTrackInfo();
                            removeDialog(3);
                        }
                    }
                });
                return progress;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2 && showingTrackInfo && trackInfoView != null) {
            // A section whose value is null or empty is hidden.
            String title = trackInfo[0];
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                    title != null && title.length() > 0 ? title : getString(R.string.track_has_no_title));
            for (int i = 0; i < SECTIONS.length; i++) {
                String value = trackInfo[i + 1];
                int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
                for (int viewId : SECTIONS[i]) {
                    trackInfoView.findViewById(viewId).setVisibility(visibility);
                }
                ((TextView) trackInfoView.findViewById(SECTIONS[i][2])).setText(value);
            }
            trackInfoView.findViewById(R.id.scrollview).scrollTo(0, 0);
        } else if (id == 3) {
            // The fetch depends on the track's kind: a live stream's status page, an asset's tags,
            // or the tags of the file saved for a remote track.
            final AudioItem item = pendingItem;
            if (item == null) {
                handler.post(newTrackInfoError());
            } else if (item.type.isLiveStream()) {
                if (item.uri.equals(lastBadHtml)) {
                    showTrackInfo(item, LoadResult.empty());
                } else {
                    HtmlFetchTask task = new HtmlFetchTask(newLoadListener(item));
                    infoTask = task;
                    task.execute(item.uri);
                }
            } else if (item.isAsset()) {
                try {
                    AssetFileDescriptor asset = getAssets().openFd(playlistId + "/" + item.uri);
                    AssetInfoLoader task = new AssetInfoLoader(newTrackInfoCallback(item));
                    infoTask = task;
                    task.execute(asset);
                } catch (IOException e) {
                    e.printStackTrace();
                    clearTrackInfo();
                    // Posted so that the dialogs change after this prepare pass.
                    handler.post(newShowWithoutInfo(item));
                }
            } else {
                CacheStatusTask task = new CacheStatusTask(newTrackInfoCallback(item));
                infoTask = task;
                task.execute(item.uri);
            }
        }
    }

    /** Ends the track info request: no fetch runs and no item waits. */
    void clearTrackInfo() {
        infoTask = null;
        pendingItem = null;
    }

    /** Puts what dialog 2 shows in place; a null or empty value hides its section. */
    void setTrackInfo(String title, String artist, String album, String year, String genre, String stream,
                      String description) {
        trackInfo = new String[]{title, artist, album, year, genre, stream, description};
    }

    /**
     * Shows a live stream's status in dialog 2; LoadResult.empty() shows its title and description
     * only.
     */
    void showTrackInfo(final AudioItem item, final LoadResult result) {
        clearTrackInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(3);
                String title = item.title;
                String stream = "";
                if (result != null && result != LoadResult.empty()) {
                    String lineSep = System.getProperty("line.separator");
                    if (result.getSongTitle().length() > 0) {
                        title += lineSep + lineSep + result.getSongTitle();
                    }
                    stream = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + lineSep + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                            + lineSep + getString(R.string.metadata_peak_listeners, result.peakListeners)
                            + lineSep + getString(R.string.metadata_max_listeners, result.maxListeners)
                            + lineSep + getString(R.string.metadata_bitrate, result.bitrate);
                }
                setTrackInfo(title, "", "", "", "", stream, item.description);
                showingTrackInfo = true;
                showDialog(2);
            }
        });
    }
}
