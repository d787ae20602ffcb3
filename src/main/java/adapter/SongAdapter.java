/*
 * Binds the player's songs to RecyclerView rows showing title and artist, and reports row taps
 * through ItemClickCallback. The animated row is chosen by reading the shared
 * AnimationFlags.currentIndex at bind time, so after that index changes the caller must call
 * refresh before the rows show it. The stored list is read on every bind, so it must not shrink
 * below a shown position without a refresh.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import appstate.AnimationFlags;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.equilizer.SongInfo;
import speaker.audio.tools.speakbooster.view.EqualizerView;

/**
 * Rows of the song list: title and artist. The row of the selected song
 * (AnimationFlags.currentIndex) shows running bars, the others none.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {
    private Context context;
    private ArrayList<SongInfo> songs;
    private ItemClickCallback itemClickCallback;

    public interface ItemClickCallback {
        void onItemClick(int position);
    }

    public SongAdapter(Context context, ArrayList<SongInfo> songs, Activity activity) {
        this.context = context;
        this.songs = songs;
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * Rebinds every row, which is how a new currentIndex or a changed list reaches the screen.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        holder.titleText.setText(songs.get(position).getTitle());
        holder.artistText.setText(songs.get(position).getArtist());
        // Because holders are recycled, both branches are needed: a reused holder that once showed
        // the selected song must have its bars stopped and hidden.
        if (position == AnimationFlags.currentIndex) {
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.equalizerView.start();
        } else {
            holder.equalizerView.stop();
            holder.equalizerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText, artistText;
        EqualizerView equalizerView;

        SongHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_song_title);
            artistText = (TextView) view.findViewById(R.id.tv_song_artist);
            equalizerView = (EqualizerView) view.findViewById(R.id.equalizer_view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current adapter position, not the one it was bound with, so a
            // moved row reports where it now is.
            itemClickCallback.onItemClick(getAdapterPosition());
        }
    }
}
