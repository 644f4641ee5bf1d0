/*
 * Adapts a Playlist to RecyclerView rows built with data binding. onCreateViewHolder inflates the
 * given row layout into a TrackViewHolder that owns one TrackInfo, and onBindViewHolder refills
 * and binds that TrackInfo for each position. Each holder passes presenter clicks and context-menu
 * creation on to the adapter's two listeners, along with the holder's current adapter position.
 * setPlaylist swaps the data and redraws every row, and a null playlist shows no rows.
 */
package com.ixlerel.dev529291.app900654;

import android.content.Context;
import android.databinding.BR;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerel.dev529291.app900654.databinding.TrackItemBinding;

/**
 * Shows one row per playlist track: its title, and on the current track's row the icon in the
 * theme's accent colour (the row is also selected). A tap reaches ItemClickListener; a long press
 * opens the row's context menu, which ContextMenuListener fills.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder> {
    private final LayoutInflater inflater;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayout;
    private final int currentColor;
    private Playlist playlist;

    public interface ItemClickListener {
        /**
         * position is RecyclerView.NO_POSITION (-1) when the row no longer has one.
         */
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener,
            ContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
        // Resolved once from the construction context's theme, so rows keep this colour until a
        // new adapter is made.
        this.currentColor = ScreenUtils.getAttrColor(context, R.attr.colorAccent);
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // No diff is computed between the old and new playlists, so every row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Returns the track at position, or null when there is none.
     */
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public int getItemCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TrackItemBinding binding = DataBindingUtil.inflate(inflater, rowLayout, parent, false);
        return new TrackViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        boolean current = playlist.isCurrentIndex(position);
        // No null check is needed here, because getItemCount gives 0 for a null playlist and no
        // row is then bound.
        holder.info.title = playlist.getItem(position).title;
        // Transparent hides the icon on every row but the current one.
        holder.info.iconColor = current ? currentColor : 0;
        holder.binding.setVariable(BR.track, holder.info);
        // Applies the values now instead of on the next frame, so a recycled row does not briefly
        // show the previous track.
        holder.binding.executePendingBindings();
        holder.itemView.setSelected(current);
    }

    final class TrackViewHolder extends RecyclerView.ViewHolder implements TrackPresenter.ItemClickListener,
            TrackPresenter.ItemLongClickListener, View.OnCreateContextMenuListener {
        final TrackItemBinding binding;
        /**
         * Each holder keeps one TrackInfo and overwrites its fields on every bind.
         */
        final TrackInfo info = new TrackInfo();

        TrackViewHolder(TrackItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            info.itemClickListener = this;
            info.itemLongClickListener = this;
            // Lets showContextMenu in onItemLongClick build the menu through this holder's
            // onCreateContextMenu.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onItemClick(View view, Track track) {
            // The position is read when the click happens, so it follows moves made since the
            // bind.
            itemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onItemLongClick() {
            // Returns whether the menu opened, which tells the presenter that the long press was
            // handled.
            return itemView.showContextMenu();
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            contextMenuListener.onCreateItemContextMenu(menu, getAdapterPosition());
        }
    }
}
