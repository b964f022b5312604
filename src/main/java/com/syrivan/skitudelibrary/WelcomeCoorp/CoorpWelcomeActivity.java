/*
 * Shows the welcome pager through AdapterDetailPager and cross-fades a background image under it
 * to match the selected slide. On first run it clears the first_time_run flag and copies the
 * stored db_seasonMode into seasonMode. A Facebook CallbackManager is created here and handed to
 * the adapter for its login page. Every activity result is forwarded to it, so login results
 * started from the pager reach it.
 */
package com.syrivan.skitudelibrary.WelcomeCoorp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;
import com.syrivan.skitudelibrary.Welcome.WelcomesBaseActivity;
import com.syrivan.skitudelibrary.WelcomeCoorp.adapters.AdapterDetailPager;
import com.facebook.CallbackManager;

import java.util.ArrayList;

public class CoorpWelcomeActivity extends WelcomesBaseActivity {

    ImageView mImage;
    ImageView mImage2;
    ViewPager mPager;
    CallbackManager mManager;

    ArrayList<CoorpWelcomeItem> welcomeSlides;
    boolean showImage1 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilsNewWelcome.setStatusBarDrawable(this, R.color.actionbar_color_welcome);

        setContentView(R.layout.activity_welcome);

        ButterKnife.bind(this);

        //Hem de guardar-nos la temporada de neu al guardar les preferències
        boolean firstUse = SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("first_time_run", true);
        // first_time_run defaults to true, so this block runs when the key has never been written,
        // and never again once apply has stored false.
        if (firstUse) {
            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
            editor.putBoolean("first_time_run", false);
            // Falls back to winter when db_seasonMode has not been stored.
            editor.putString("seasonMode", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("db_seasonMode", "winter"));
            editor.apply();
        }

        mPager = (ViewPager) findViewById(R.id.welcome_pager);
        mImage = (ImageView) findViewById(R.id.image);
        mImage2 = (ImageView) findViewById(R.id.image_2);

        // Must exist before the adapter is built, since the adapter keeps this instance for
        // Facebook login.
        mManager=CallbackManager.Factory.create();

        AdapterDetailPager adapterPager = new AdapterDetailPager(this,mManager);
        mPager.setAdapter(adapterPager);
        welcomeSlides = Globalvariables.getWelcomeSlides();
        // Shows slide 0's image before any page change, so the slide list must be non-empty.
        loadImage(welcomeSlides.get(0).getmImageResId());

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                loadImage(welcomeSlides.get(position).getmImageResId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Whichever ImageView is not showing takes the new image and fades in over 500 ms while the
     * other fades out. An mImage alpha of exactly 0 means mImage2 is showing; any other value,
     * including a fade still in progress, sends the image to mImage2. For example, with mImage at
     * alpha 1, mImage2 gets the id and mImage fades to 0; the next call finds 0 and loads into
     * mImage.
     */
    private void loadImage(int id) {
        if (mImage.getAlpha() == 0) {
            showImage1 = true;
            mImage.animate().alpha(1f).setDuration(500);
            mImage2.animate().alpha(0f).setDuration(500);
            mImage.setImageResource(id);
        } else {
            showImage1 = false;
            mImage.animate().alpha(0f).setDuration(500);
            mImage2.animate().alpha(1f).setDuration(500);
            mImage2.setImageResource(id);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mManager.onActivityResult(requestCode, resultCode, data);
    }
}
