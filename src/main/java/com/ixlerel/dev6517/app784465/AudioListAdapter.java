/*
 * Binds a Playlist to RecyclerView rows and builds each row's context menu from the row's
 * position, the playlist's current index and the cache state of the track's URL. The row holder
 * forwards taps and menu creation to the two listeners by adapter position. Each menu item's group
 * id tells the listener which action was chosen, and its item id carries the row position.
 * setPlaylist swaps the data and redraws every row.
 */
package com.ixlerel.dev6517.app784465;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a playlist: title and description, the current track marked. A tap plays the row's
 * track; its context menu holds the screen's items, then pause (group 16), stop (17) and start over
 * (18) on the current track or play (14) on another, and for a remote file the cache's: download
 * and play (11) beside save for offline (12), cancel the download (13) or delete the saved copy (19).
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemContextListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final ItemClickListener clickListener;
    private final ItemContextListener contextListener;
    /**
     * Layout inflated for each row. It must contain the title_text and description_text views,
     * because onBindViewHolder sets text on both.
     */
    private final int rowLayout;
    /**
     * Replaced by setPlaylist. While it is null the list shows no rows and getItem returns null.
     */
    private Playlist playlist;

    public AudioListAdapter(Context context, ItemClickListener clickListener, ItemContextListener contextListener,
                            Playlist playlist, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.contextListener = contextListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;

        RowHolder(View row) {
            super(row);
            title = row.findViewById(R.id.title_text);
            description = row.findViewById(R.id.description_text);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while a row is being removed or
            // rebound, and the listener receives it unchanged.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            int position = getAdapterPosition();
            // The screen's own items are added first, so they appear above the playback and cache
            // items.
            contextListener.onCreateItemContextMenu(menu, position);
            // getItem returns null when no playlist is set. The menu then holds only the screen's
            // items.
            AudioItem item = (AudioItem) getItem(position);
            if (item == null) {
                return;
            }
            // The current row is offered pause, stop and start over; any other row is offered only
            // play.
            if (playlist.isCurrentIndex(position)) {
                menu.add(16, position, 0, R.string.audio_context_menu_pause);
                menu.add(17, position, 0, R.string.audio_context_menu_stop);
                menu.add(18, position, 0, R.string.audio_context_menu_start_over);
            } else {
                menu.add(14, position, 0, R.string.audio_context_menu_play);
            }
            // isDownloadable lets live streams through, so they are excluded here. Only remote
            // files that are not streams get cache items.
            if (!item.isDownloadable() || item.type.isLiveStream()) {
                return;
            }
            AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
            // With no cache registered under audio_cache.dat, the state counts as NONE and the
            // download items are offered.
            CacheItem.CacheItemState state = cache != null ? cache.getStatus(item.uri) : CacheItem.CacheItemState.NONE;
            // A saved copy comes before the download state. getSavedFile needs the item flagged as
            // saved and its file present on disk, so a flagged item whose file is gone falls
            // through to the state checks.
            if (AudioCacheMap.getSavedFile(item.uri) != null) {
                menu.add(19, position, 0, R.string.audio_context_menu_delete_saved);
            } else if (state == CacheItem.CacheItemState.QUEUED || state == CacheItem.CacheItemState.DOWNLOADING) {
                menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
            } else {
                menu.add(11, position, 0, R.string.audio_context_menu_download_play);
                menu.add(12, position, 0, R.string.audio_context_menu_save);
            }
        }
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Unlike getItem, this assumes a playlist is set. With none, getItemCount is 0, so no row
        // is ever bound.
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        holder.title.setText(item.title);
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item.description);
        // The selected state marks the current row, in addition to its bold title.
        holder.itemView.setSelected(current);
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }
}
