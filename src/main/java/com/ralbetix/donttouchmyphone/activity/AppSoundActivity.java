/*
 * Shows a one-column list of the bundled alarm sounds and marks the one whose index is saved under
 * PRE_SOUND_INDEX. Each row pairs a display name with a raw resource ID by position. The list is
 * handed to AppSoundAdapter, which also receives back presses before the activity closes.
 */
package com.ralbetix.donttouchmyphone.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.adapter.AppSoundAdapter;
import com.ralbetix.donttouchmyphone.model.AppSound;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import java.util.ArrayList;

public class AppSoundActivity extends BaseActivity {

    /**
     * Parallel to soundNames: entry i of each array describes the same sound, so both arrays must
     * keep the same length and order.
     */
    public static final int[] soundResIDs = new int[]{R.raw.siren,R.raw.rakh_funny,R.raw.piche_dekho,R.raw.baby_crying,R.raw.dont_touch_my_phone,R.raw.phone_kidnapped,R.raw.is_that_my_phone,R.raw.my_phone};
    private String[] soundNames = new String[]{"Siren","Rakh Meri Maa Ki","Piche Dekho","Baby Crying","Don't Touch My Phone","Phone Kidnapped","Is That My Phone","This is my phone"};
    private AppSoundAdapter appSoundAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_sound);

        mAdView = findViewById(R.id.adView);


        // The banner is requested only after mAdView is assigned, since showBannerAd and the base
        // class's onPause and onResume all use it.
        showBannerAd();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView) ;


        ArrayList<AppSound> appSounds = new ArrayList<AppSound>();
        // The default -1 matches no index, so nothing is checked until a sound has been saved; a
        // saved 3, for example, checks Baby Crying.
        int soundIndex = MySharedPreferences.readIntFromPreference(this, "PRE_SOUND_INDEX",-1);
        for(int i=0; i<soundResIDs.length; i++)
        {
            boolean isChecked = false;
            if(soundIndex==i)
            {
                isChecked = true;
            }

            appSounds.add(new AppSound(soundNames[i], soundResIDs[i], isChecked));
        }


        appSoundAdapter = new AppSoundAdapter(this, appSounds);
        recyclerView.setAdapter(appSoundAdapter);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager recyclerViewLayout = new GridLayoutManager(this, 1,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(recyclerViewLayout);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

        recyclerView.setItemAnimator(itemAnimator);


    }



    @Override
    public void onBackPressed() {
        if(appSoundAdapter!=null)
        {
            // Forwarded first so the adapter can react before super.onBackPressed closes the
            // activity.
            appSoundAdapter.onBackPressed();
        }
        super.onBackPressed();
    }
}
