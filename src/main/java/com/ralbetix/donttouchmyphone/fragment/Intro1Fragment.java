/*
 * Builds one intro page from values that newInstance packs into the arguments bundle and
 * onCreateView reads back, so the framework can recreate the page from the same arguments.
 */
package com.ralbetix.donttouchmyphone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetix.donttouchmyphone.R;

/**
 * One intro slide: a title, a description and a picture. "last" is 1 on the last slide only.
 */
public class Intro1Fragment extends Fragment {

    /**
     * Values go in a Bundle rather than constructor fields because the framework rebuilds
     * fragments through the no-argument constructor and restores their arguments.
     */
    public static Intro1Fragment newInstance(String title, String description, int imageResId, int last) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("imageResId", imageResId);
        args.putInt("last", last);
        Intro1Fragment fragment = new Intro1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment host adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_intro1, container, false);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.textViewDescription)).setText(getArguments().getString("description"));
        ((ImageView) view.findViewById(R.id.imageViewIntro)).setImageResource(getArguments().getInt("imageResId"));
        return view;
    }
}
