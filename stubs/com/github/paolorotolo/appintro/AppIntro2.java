/*
 * Small replacement for AppIntro's AppIntro2, which no registry here serves as an AndroidX build:
 * slides in a ViewPager, a Skip button and a progress button (Next, then Done on the last slide).
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slide fragments in a ViewPager built in code, above a Skip button and a progress
 * button that reads Next, or Done on the last slide, and turns clicks and page changes into the
 * onSkipPressed, onDonePressed and onSlideChanged hooks, vibrating first when enabled. Subclasses
 * must let onCreate run before addSlide or the show and enable setters, since those use the views
 * it creates.
 */
public abstract class AppIntro2 extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton, progressButton;
    private boolean vibrate;
    private int vibrateIntensity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int oldPosition;

            @Override
            public void onPageSelected(int position) {
                onSlideChanged(slides.get(oldPosition), slides.get(position));
                oldPosition = position;
                updateProgressButton();
            }
        });

        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                onSkipPressed(currentSlide());
            }
        });
        progressButton = new Button(this);
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                if (pager.getCurrentItem() < slides.size() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    onDonePressed(currentSlide());
                }
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(skipButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(progressButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateProgressButton();
    }

    public void showSkipButton(boolean showButton) {
        skipButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        progressButton.setVisibility(progressButtonEnabled ? View.VISIBLE : View.GONE);
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }

    private Fragment currentSlide() {
        return slides.get(pager.getCurrentItem());
    }

    private void updateProgressButton() {
        progressButton.setText(pager.getCurrentItem() == slides.size() - 1 ? "Done" : "Next");
    }

    private void vibrate() {
        if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(vibrateIntensity);
        }
    }
}
