/*
 * Fills a RecyclerView with AppSound entries, each row showing a title, an apply or applied label
 * and a play or pause icon. Tapping the title or the icon previews that sound through a single
 * MediaPlayer. oldPlayingPosition tracks the row whose playing flag was last set, so starting
 * another row clears the old one, and finished playback resets its icon. Tapping the label saves
 * the row index as PRE_SOUND_INDEX and closes the hosting activity. Row changes are redrawn with
 * notifyItemChanged and a payload, which refreshes text and icons without attaching listeners
 * again, and the host calls onBackPressed to stop a preview.
 */
package com.ralbetix.donttouchmyphone.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.activity.AppSoundActivity;
import com.ralbetix.donttouchmyphone.model.AppSound;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import java.util.List;

public class AppSoundAdapter extends RecyclerView.Adapter<AppSoundAdapter.MyViewHolder> {
    private List<AppSound> data;
    private Context mContext;
    /**
     * The one preview player: playSong replaces it, and stopSong releases it and sets it to null.
     */
    private MediaPlayer mp;

    /**
     * Row last started by a play tap, or -1; reset when a different row is tapped or playback
     * completes.
     */
    private int oldPlayingPosition = -1;
    public AppSoundAdapter(Context context, List<AppSound> data) {
        this.data = data;
        mContext = context;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle, textViewActive;
        ImageView imageViewPlay;

        public MyViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewActive = itemView.findViewById(R.id.textViewActive);
            imageViewPlay = itemView.findViewById(R.id.imageViewPlay);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_sound, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Left empty because the payload overload below does all the binding and is the one
     * RecyclerView calls.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position, final List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        holder.textViewTitle.setText(data.get(position).getTitle());
        if (data.get(position).isActive()) {
            holder.textViewActive.setText(mContext.getResources().getString(R.string.applied));
            holder.textViewActive.setTextColor(mContext.getResources().getColor(R.color.colorDarkPurple));
            holder.textViewTitle.setTextColor(mContext.getResources().getColor(R.color.colorDarkPurple));
        } else {
            holder.textViewActive.setText(mContext.getResources().getString(R.string.apply));
            holder.textViewActive.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.textViewTitle.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        if (data.get(position).isPlaying()) {
            holder.imageViewPlay.setImageResource(R.drawable.ic_pause);
        } else {
            holder.imageViewPlay.setImageResource(R.drawable.ic_play_arrow);
        }

        // listeners are only attached on a full bind, not on payload updates
        if (payloads.size() == 0) {
            // Each listener keeps the position it was bound with.
            holder.textViewTitle.setOnClickListener(new PlayClickListener(position));
            holder.imageViewPlay.setOnClickListener(new PlayClickListener(position));
            holder.textViewActive.setOnClickListener(new SelectClickListener(position));

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void onBackPressed() {
        stopSong();
    }

    class PlayClickListener implements View.OnClickListener {
        int pos;
        boolean isPlaying;

        PlayClickListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {

            // Example: row 1 is playing and row 3 is tapped; row 1 is marked stopped and redrawn
            // here, then row 3 starts below. Tapping the playing row itself skips this block and
            // stops it.
            if(oldPlayingPosition!= -1 && oldPlayingPosition!=pos) {
                data.get(oldPlayingPosition).setPlaying(false);
                notifyItemChanged(oldPlayingPosition, true);
                oldPlayingPosition = -1;
            }
            if (data.get(pos).isPlaying()) {
                data.get(pos).setPlaying(false);
                stopSong();
                isPlaying = false;
            } else {
                data.get(pos).setPlaying(true);
                oldPlayingPosition = pos;
                playSong(data.get(pos).getResID());
                isPlaying = true;
            }

            // The true payload makes this a partial rebind, so the row keeps its listeners.
            notifyItemChanged(pos, true);
        }
    }

    class SelectClickListener implements View.OnClickListener {
        int pos;

        SelectClickListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // The adapter's context must be an AppSoundActivity for the cast below; AlarmService
            // later reads PRE_SOUND_INDEX to choose the alarm sound.
            data.get(pos).setPlaying(false);
            MySharedPreferences.saveIntToPreference(mContext, "PRE_SOUND_INDEX", pos);
            ((AppSoundActivity) mContext).finish();
        }
    }

    private void playSong(int resID) {
        if (mp != null) {
            stopSong();
        }
        // MediaPlayer.create returns a prepared player, so start() can follow without prepare().
        mp = MediaPlayer.create(mContext, resID);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // The finished player is not released here; the next playSong or stopSong does
                // that.
                if (oldPlayingPosition != -1) {
                    data.get(oldPlayingPosition).setPlaying(false);
                    notifyItemChanged(oldPlayingPosition, true);
                    oldPlayingPosition = -1;
                }

            }
        });
        mp.start();
    }

    public void stopSong() {
        if (mp != null) {
            try {
                mp.reset();
                mp.stop();
                mp.release();
                mp = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
