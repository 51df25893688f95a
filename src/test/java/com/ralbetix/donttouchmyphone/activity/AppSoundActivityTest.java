/*
 * Robolectric tests for the sound picker. Setup fakes media so every clip lasts 1000 ms, records
 * each MediaPlayer the screen creates in order, saves sound index 2 as applied and opens the
 * screen. Rows are read from the RecyclerView after draining the main looper, and play icons are
 * identified by the drawable resource they came from. The tests check the applied marker, that
 * starting one preview ends the other, that a finished preview is released when the next starts,
 * and that back stops playback.
 */
package com.ralbetix.donttouchmyphone.activity;

import static com.ralbetix.donttouchmyphone.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSoundActivityTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private AppSoundActivity sounds;

    @Before
    public void setUp() {
        // Every data source reports 1000 ms with no preparation delay, so a preview finishes after
        // one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // players keeps creation order, so index 0 is the first preview started in a test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MySharedPreferences.saveIntToPreference(app(), "PRE_SOUND_INDEX", 2);
        sounds = Robolectric.buildActivity(AppSoundActivity.class).setup().get();
    }

    private View row(int position) {
        // Draining the looper lets the adapter rebind after a click changes items; otherwise the
        // holder could be stale or missing.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) sounds.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private int icon(int position) {
        // The icon is compared by the resource it was created from, since drawable instances
        // differ between binds.
        return shadowOf(((ImageView) row(position).findViewById(R.id.imageViewPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void appliedSoundIsMarkedOnePreviewPlaysAtATimeAndApplySavesTheRow() {
        assertEquals("Siren", ((TextView) row(0).findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Applied", ((TextView) row(2).findViewById(R.id.textViewActive)).getText().toString());
        assertEquals("Apply", ((TextView) row(1).findViewById(R.id.textViewActive)).getText().toString());

        row(0).findViewById(R.id.imageViewPlay).performClick();
        assertEquals(R.drawable.ic_pause, icon(0));
        row(1).findViewById(R.id.imageViewPlay).performClick();
        assertEquals(R.drawable.ic_play_arrow, icon(0));
        assertEquals(R.drawable.ic_pause, icon(1));
        // Starting row 1 released the row 0 player, and a released player's shadow state is END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(R.raw.rakh_funny, shadowOf(players.get(1)).getSourceResId());
        row(1).findViewById(R.id.imageViewPlay).performClick();
        assertEquals(R.drawable.ic_play_arrow, icon(1));

        row(4).findViewById(R.id.textViewActive).performClick();
        assertEquals(4, MySharedPreferences.readIntFromPreference(app(), "PRE_SOUND_INDEX", -1));
        assertTrue(sounds.isFinishing());
    }

    @Test
    public void aPreviewThatEndedIsReleasedWhenTheNextStarts() {
        row(0).findViewById(R.id.imageViewPlay).performClick();
        // Two seconds exceed the faked 1000 ms length, so playback completes and the icon returns
        // to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_play_arrow, icon(0));
        row(1).findViewById(R.id.imageViewPlay).performClick();
        // The finished player stays alive until the next preview starts, which releases it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void backStopsThePreview() {
        row(3).findViewById(R.id.imageViewPlay).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        sounds.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(sounds.isFinishing());
    }
}
