/*
 * Keeps an ordered list of AudioItems with a current index, a shuffled play order and a repeat
 * mode, and moves through it with next and previous, which map play positions to item indexes
 * through the order array while shuffling. PlaylistExpander builds one on the caller's thread from
 * four parallel arrays, fetching an RSS feed for each PODCAST entry, and build copies it into a
 * plain Playlist. PlaylistLoader writes a playlist as JSON to the app's private files and reads it
 * back through a PlaylistExpander. Both helpers run once: work starts only from PENDING, and a
 * cancel or failure makes later steps stop or yield null.
 */
package com.ixlerel.dev6517.app784465;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index, a shuffle order and a repeat mode. Playlists are
 * built by a PlaylistExpander (from a screen's track arrays, expanding podcast feeds) or read from
 * a saved file by a PlaylistLoader.
 */
public class Playlist {

    public enum ShuffleMode {SEQUENTIAL, SHUFFLE}

    public enum RepeatMode {OFF, ONE_TRACK, ALL_TRACKS}

    public enum LoadMode {AUTOMATIC, MANUAL}

    /** Why the playlist moves on: a user's request, or the end of a track. */
    public enum AdvanceCause {MANUAL, COMPLETED}

    /**
     * Shared by every playlist and created lazily by prepare, which is synchronized so two threads
     * cannot both create it.
     */
    private static Random random;

    public String id;
    public String title;
    public String description;
    public String author;
    public String artwork;
    public String category;
    public String language;
    public String copyright;
    public String link;
    /** The asset folder of the playlist's bundled tracks; its id unless set. */
    public String folder;
    /** The screen that shows this playlist. */
    public String ownerClassName;
    public LoadMode loadMode = LoadMode.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    /**
     * Package-visible so the expander and the loader add to it directly; a copy gets a new list
     * holding the same AudioItem objects.
     */
    final List<AudioItem> items = new ArrayList<>();
    /**
     * -1 means no current track; setCurrentIndex keeps it either -1 or a valid index.
     */
    private int currentIndex = -1;
    /** Item indexes in shuffled play order. */
    private int[] order = new int[0];

    Playlist() {
    }

    /**
     * Copy used by build: the list is new, but the items and the order array are the same objects
     * as in the source.
     */
    private Playlist(Playlist from) {
        id = from.id;
        title = from.title;
        description = from.description;
        author = from.author;
        artwork = from.artwork;
        category = from.category;
        language = from.language;
        copyright = from.copyright;
        link = from.link;
        // A playlist without a folder uses its id, so the copy has a folder unless the id is null
        // too.
        folder = from.folder != null ? from.folder : from.id;
        ownerClassName = from.ownerClassName;
        loadMode = from.loadMode;
        shuffleMode = from.shuffleMode;
        repeatMode = from.repeatMode;
        items.addAll(from.items);
        order = from.order;
        currentIndex = from.currentIndex;
        // A mismatched order is replaced by the identity order; an expander that was never
        // shuffled has an empty order, so 3 items give [0, 1, 2].
        if (order.length != items.size()) {
            order = new int[items.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
        }
    }

    /** Makes the random source that shuffle() draws from ready. */
    public static synchronized void prepare() {
        // Created once and then reused by every shuffle.
        if (random == null) {
            random = new Random();
        }
    }

    /** True when a track type array holds a feed that has to be fetched and expanded. */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        for (String type : context.getResources().getStringArray(typesRes)) {
            // A single PODCAST entry is enough to make the whole array expandable.
            if (AudioItem.Type.parse(type) == AudioItem.Type.PODCAST) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index clears the current track instead of failing: with 3 items,
        // setCurrentIndex(5) leaves -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // Index -1 never counts as current, even while no track is current.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getItemKey(int index) {
        AudioItem item = getItem(index);
        // The key is the item's uri, or null for an index out of range.
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Equality is whatever AudioItem.matches decides; the first match wins when items
            // repeat.
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null uri finds the first item whose
            // uri is null.
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Same playlist: the same id, whatever its tracks and order. */
    public boolean isSamePlaylist(Playlist other) {
        // Two playlists whose ids are both null also count as the same.
        return other != null && TextUtils.equals(id, other.id);
    }

    public boolean hasSameOrder(Playlist other) {
        // Arrays.equals compares entries, so two separately drawn orders with the same sequence
        // are equal.
        return other != null && Arrays.equals(order, other.order);
    }

    /** Draws a new play order that starts with the current track. */
    public void shuffle() {
        prepare();
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes, random);
        // With no current track the whole order stays random.
        if (currentIndex != -1) {
            // Integer.valueOf makes remove take a value, not an index; with 4 items, current 2 and
            // a draw of [3, 2, 0, 1], this gives [3, 0, 1] and then [2, 3, 0, 1].
            indexes.remove(Integer.valueOf(currentIndex));
            indexes.add(0, currentIndex);
        }
        order = new int[indexes.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = indexes.get(i);
        }
    }

    /** The current track's place in play order. */
    private int position() {
        // In SEQUENTIAL mode the play position is the item index itself.
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            return currentIndex;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                return i;
            }
        }
        // Also -1 when the current track is not in the order, so a following next starts from
        // position 0.
        return -1;
    }

    private int atPosition(int position) {
        // In SHUFFLE the order array must hold one entry per item for every position that next and
        // previous pass in.
        return shuffleMode == ShuffleMode.SHUFFLE ? order[position] : position;
    }

    /**
     * Moves to the next track in play order. At a track's end ONE_TRACK stays on it; past the last
     * track ALL_TRACKS and a user's request wrap to the first, while OFF stops there.
     *
     * @return false when the end of the playlist stopped the move
     */
    public boolean next(AdvanceCause cause) {
        if (items.isEmpty()) {
            return false;
        }
        // ONE_TRACK holds only at a track's end; a user's next still moves on.
        if (cause == AdvanceCause.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        // With no current track in sequential mode position() is -1, so the move lands on position
        // 0.
        int position = position() + 1;
        if (position >= items.size()) {
            // With 3 items in sequence and current 2, a COMPLETED move under OFF returns false and
            // leaves index 2; under ALL_TRACKS, or for a MANUAL move, it wraps to position 0.
            if (cause == AdvanceCause.COMPLETED && repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        currentIndex = atPosition(position);
        return true;
    }

    /** Moves to the previous track in play order, from the first to the last. */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        int position = position() - 1;
        // Repeat mode is not consulted; from position 0, or from -1 when nothing is current, the
        // move goes to the last position.
        currentIndex = atPosition(position < 0 ? items.size() - 1 : position);
    }

    /**
     * Builds a playlist: the screens give it an id, modes and their track arrays; the playlist
     * managers give it an id and title and the arrays, where a PODCAST entry is a feed that is
     * fetched and becomes one item per episode. Runs on the caller's thread.
     */
    public static class PlaylistExpander extends Playlist {
        /**
         * volatile so a cancel from another thread is seen by the running loops.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
        }

        /** Adds one item per entry of the four parallel arrays, or a feed's episodes. */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // Tracks are added once per expander; a second call, including one through
            // fromResources, returns without change.
            if (state != PlaylistLoader.LoaderState.PENDING) {
                return this;
            }
            state = PlaylistLoader.LoaderState.RUNNING;
            // State is checked before each entry so a cancel or failure stops the loop; titles,
            // descriptions and types are read at each index of files, so they must be at least as
            // long.
            for (int i = 0; i < files.length && state == PlaylistLoader.LoaderState.RUNNING; i++) {
                AudioItem.Type type = AudioItem.Type.parse(types[i]);
                if (type != AudioItem.Type.PODCAST) {
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                    continue;
                }
                try {
                    addFeed(files[i]);
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    // A failed feed stops the loop and makes build return null, discarding the
                    // items already added.
                    state = PlaylistLoader.LoaderState.FAILED;
                }
            }
            return this;
        }

        /** Reads an RSS feed: each item's title, description and enclosure URL. */
        private void addFeed(String url) throws IOException, XmlPullParserException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each feed gets 15 seconds to connect and 15 to read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // A non-200 answer becomes an IOException, so it fails the expansion the same way
                // a network error does.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding leaves the parser to find the encoding in the stream.
                parser.setInput(connection.getInputStream(), null);
                String itemTitle = null, itemDescription = null, enclosure = null, tag = null;
                boolean inItem = false;
                // The state check lets a cancel stop a long feed between parser events.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && state == PlaylistLoader.LoaderState.RUNNING; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        // The latest start tag decides which field a TEXT event fills.
                        tag = parser.getName();
                        if ("item".equals(tag)) {
                            inItem = true;
                            // Reset at each item so an episode never takes the previous one's
                            // title, description or URL.
                            itemTitle = itemDescription = enclosure = null;
                        } else if (inItem && "enclosure".equals(tag)) {
                            // Null when the enclosure has no url attribute, which drops the
                            // episode.
                            enclosure = parser.getAttributeValue(null, "url");
                        }
                    } else if (event == XmlPullParser.TEXT && inItem) {
                        // Text outside an item, such as the channel's own title, is skipped
                        // because inItem is false.
                        if ("title".equals(tag)) {
                            itemTitle = parser.getText().trim();
                        } else if ("description".equals(tag)) {
                            itemDescription = parser.getText().trim();
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        // Cleared at every end tag so whitespace text after a closing title tag
                        // does not overwrite the title.
                        tag = null;
                        if ("item".equals(parser.getName())) {
                            inItem = false;
                            if (enclosure != null) {
                                // Each episode with an enclosure becomes one REMOTE item, in feed
                                // order.
                                items.add(new AudioItem(enclosure, itemTitle, itemDescription, AudioItem.Type.REMOTE));
                            }
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        }

        /** The playlist, or null when the expansion failed or was cancelled. */
        public Playlist build() {
            // A failed or cancelled expansion yields no playlist at all.
            if (state == PlaylistLoader.LoaderState.FAILED || state == PlaylistLoader.LoaderState.CANCELLED) {
                return null;
            }
            state = PlaylistLoader.LoaderState.DONE;
            // The copy defaults the folder and rebuilds the order; calling build again returns
            // another copy.
            return new Playlist(this);
        }

        public void cancel() {
            // Works from any state; after build it makes later build calls return null.
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }
    }

    /**
     * Reads and writes a playlist as a JSON file in the app's private files; the file keeps the
     * time it was saved.
     */
    public static class PlaylistLoader {
        public enum LoaderState {PENDING, RUNNING, DONE, FAILED, CANCELLED}

        /**
         * Public and volatile so another thread can set CANCELLED and stop a running load.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file read was saved, in ms. */
        public long timestamp;
        /**
         * Set only by the one-argument constructor and used only by save.
         */
        private Playlist playlist;
        /**
         * Filled by load and read by toPlaylist.
         */
        private JSONObject json;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        /**
         * Only a RUNNING state is ended, so a cancel set during the work is not overwritten by
         * DONE or FAILED.
         */
        private void finish(LoaderState end) {
            if (state == LoaderState.RUNNING) {
                state = end;
            }
        }

        /** Reads the file; a missing one throws FileNotFoundException, a malformed one fails. */
        public void load(Context context, String filename) throws IOException {
            // A loader reads or writes once; later calls return without doing anything.
            if (state != LoaderState.PENDING) {
                return;
            }
            state = LoaderState.RUNNING;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.openFileInput(filename)) {
                byte[] buffer = new byte[8192];
                // Reading stops early once the state leaves RUNNING.
                for (int n; (n = in.read(buffer)) != -1 && state == LoaderState.RUNNING; ) {
                    bytes.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // FileNotFoundException is an IOException, so a missing file ends as FAILED and is
                // rethrown to the caller.
                finish(LoaderState.FAILED);
                throw e;
            }
            try {
                json = new JSONObject(bytes.toString("UTF-8"));
                // A file without a timestamp counts as malformed.
                timestamp = json.getLong("timestamp");
                finish(LoaderState.DONE);
            } catch (JSONException e) {
                finish(LoaderState.FAILED);
            }
        }

        /** The playlist of the file that load read, or null. */
        public Playlist toPlaylist(Context context) {
            // Needs a load that ended in DONE.
            if (json == null || state != LoaderState.DONE) {
                return null;
            }
            try {
                // The id, each mode and each item's uri and type are required; the other fields
                // fall back to null when absent, and any miss returns null below.
                PlaylistExpander read = new PlaylistExpander(json.getString("id"), json.optString("title", null));
                read.description = json.optString("description", null);
                read.author = json.optString("author", null);
                read.artwork = json.optString("artwork", null);
                read.category = json.optString("category", null);
                read.language = json.optString("language", null);
                read.copyright = json.optString("copyright", null);
                read.link = json.optString("link", null);
                read.folder = json.optString("folder", null);
                read.ownerClassName = json.optString("ownerClassName", null);
                // An unknown mode name throws IllegalArgumentException, which also ends in null.
                read.loadMode = LoadMode.valueOf(json.getString("loadMode"));
                read.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                read.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject entry = items.getJSONObject(i);
                    AudioItem item = new AudioItem(entry.getString("uri"), entry.optString("title", null),
                            entry.optString("description", null), AudioItem.Type.valueOf(entry.getString("type")));
                    item.artist = entry.optString("artist", null);
                    item.album = entry.optString("album", null);
                    item.year = entry.optString("year", null);
                    item.genre = entry.optString("genre", null);
                    read.items.add(item);
                }
                // A saved index that no longer fits the items becomes -1.
                read.setCurrentIndex(json.optInt("currentIndex", -1));
                // This expander never ran addTracks, so build returns a copy; the shuffle order is
                // not saved, so it comes back as the identity order.
                return read.build();
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        }

        /** Writes the playlist given to the constructor, stamped with the time now. */
        public void save(Context context, String filename) throws IOException {
            if (state != LoaderState.PENDING) {
                return;
            }
            state = LoaderState.RUNNING;
            try {
                // Android's JSONObject.put drops a key whose value is null, so absent fields read
                // back as null through optString; the playback state is not written.
                JSONObject out = new JSONObject()
                        .put("timestamp", System.currentTimeMillis())
                        .put("id", playlist.id).put("title", playlist.title)
                        .put("description", playlist.description).put("author", playlist.author)
                        .put("artwork", playlist.artwork).put("category", playlist.category)
                        .put("language", playlist.language).put("copyright", playlist.copyright)
                        .put("link", playlist.link).put("folder", playlist.folder)
                        .put("ownerClassName", playlist.ownerClassName)
                        .put("loadMode", playlist.loadMode.name()).put("shuffleMode", playlist.shuffleMode.name())
                        .put("repeatMode", playlist.repeatMode.name()).put("currentIndex", playlist.currentIndex);
                JSONArray items = new JSONArray();
                for (AudioItem item : playlist.items) {
                    items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name())
                            .put("artist", item.artist).put("album", item.album)
                            .put("year", item.year).put("genre", item.genre));
                }
                out.put("items", items);
                // MODE_PRIVATE replaces any earlier file of that name.
                try (OutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    file.write(out.toString().getBytes("UTF-8"));
                }
                finish(LoaderState.DONE);
            } catch (JSONException e) {
                finish(LoaderState.FAILED);
                // Wrapped so callers handle every save failure as an IOException.
                throw new IOException(e);
            } catch (IOException e) {
                finish(LoaderState.FAILED);
                throw e;
            }
        }
    }
}
