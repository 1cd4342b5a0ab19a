/*
 * Shows three instruction pages in a swipeable pager, with a dot indicator and a back button that
 * closes the screen.
 */
package com.syvolor.activities.parent_activites;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.adapters.ViewPagerAdapter;
import com.syvolor.fragments.InstructionsFragment;
import com.syvolor.utils.ExtensionsKt;

import me.relex.circleindicator.CircleIndicator;

public class InstructionsActivity extends BaseActivity {

    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    FrameLayout backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_instructions);

        viewPager = findViewById(R.id.view_pager);
        CircleIndicator indicator = findViewById(R.id.indicator);
        backButton = findViewById(R.id.back_button);

        // Pages are added in order with indexes 0 to 2, and each fragment gets its own page index
        // and a title from a string resource.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFrag(InstructionsFragment.newInstance(0), getString(R.string.instructions_first_frag));
        viewPagerAdapter.addFrag(InstructionsFragment.newInstance(1), getString(R.string.instructions_second_frag));
        viewPagerAdapter.addFrag(InstructionsFragment.newInstance(2), getString(R.string.instructions_third_frag));

        viewPager.setAdapter(viewPagerAdapter);
        // The indicator is bound after the adapter is set, so it can take its page count from the
        // pager.
        indicator.setViewPager(viewPager);

        backButton.setOnClickListener(view -> {
            finish();
        });
    }
}
