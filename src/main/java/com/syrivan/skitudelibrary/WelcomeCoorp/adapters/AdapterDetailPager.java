/*
 * Supplies the welcome pages for CoorpWelcomeActivity from the list returned by
 * Globalvariables.getWelcomeSlides(), filling each page's title and description from the item's
 * string resources. Creating the last page also wires the controls found in its layout: a start
 * button leading to LocationPermission, register, Facebook login and two login links. Every
 * control except start checks connectivity through Utils.isInternetActive and shows an error
 * dialog when offline. instantiateItem and initWatchersLoginSlide share the view field, so the
 * page must be inflated into it before the watchers are set.
 */
package com.syrivan.skitudelibrary.WelcomeCoorp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Welcome.LoginActivity;
import com.syrivan.skitudelibrary.Welcome.RGPD.LocationPermission;
import com.syrivan.skitudelibrary.Welcome.RegisterActivity;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeItem;
import com.facebook.CallbackManager;

import java.util.ArrayList;

/**
 * Pager for the welcome slides: every page uses welcomes_slide except the last, which uses
 * welcomes_slide_bratadex and carries the login and register controls.
 */
public class AdapterDetailPager extends PagerAdapter {

    Context mContext;
    LayoutInflater inflater;
    ArrayList<CoorpWelcomeItem> welcomeSlides;
    Activity activity;
    CallbackManager mManager;
    /**
     * Holds the last page inflated and is overwritten on each instantiateItem, so it refers to the
     * login page only while initWatchersLoginSlide runs.
     */
    View view;
    Button btnStartNow;
    Button mRegisterButton;
    RelativeLayout mLoginFBbutton;
    TextView mLoginTxtVw;


    public AdapterDetailPager(Activity activity, CallbackManager manager) {
        // The application context serves inflation, strings and typefaces, while the Activity is
        // kept for starting activities, transitions and dialogs.
        mContext = activity.getApplicationContext();
        this.activity = activity;
        welcomeSlides = Globalvariables.getWelcomeSlides();
        inflater = LayoutInflater.from(mContext);
        mManager = manager;
    }

    @Override
    public int getCount() {
        return welcomeSlides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Index size minus 1 is the login page; with one slide, the only page gets the login
        // layout and watchers.
        if (position == welcomeSlides.size() - 1) {
            view = inflater.inflate(R.layout.welcomes_slide_bratadex, container, false);
            initWatchersLoginSlide();
        } else {
            view = inflater.inflate(R.layout.welcomes_slide, container, false);
        }
        CoorpWelcomeItem item = welcomeSlides.get(position);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        TextView mDescription = (TextView) view.findViewById(R.id.description);

        mTitle.setText(mContext.getString(item.getTitleResId()));
        // A subtitle id of 0 leaves whatever text the layout defines for the description.
        if (item.getmSubtitleResId() != 0) {
            mDescription.setText(mContext.getString(item.getmSubtitleResId()));
        }
        // Added after inflating with attachToRoot false, so the page joins the container once.
        container.addView(view);
        return view;
    }

    private void initWatchersLoginSlide() {
        btnStartNow = (Button) view.findViewById(R.id.btnStartNow);
        // Start is shown only if requiredLogin does not parse as true. Boolean.parseBoolean
        // accepts only true, in any letter case, so a value such as yes still shows the button. A
        // layout without btnStartNow skips all of this.
        if (btnStartNow != null && !Boolean.parseBoolean(activity.getResources().getString(R.string.requiredLogin))) {
            btnStartNow.setVisibility(View.VISIBLE);
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
            btnStartNow.setTypeface(typeface);
            btnStartNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(activity, LocationPermission.class);
                    activity.startActivity(mainIntent);
                    // Called right after startActivity so the slide animations apply to this
                    // transition.
                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
        }

        mRegisterButton = (Button) view.findViewById(R.id.register);
        if (mRegisterButton != null) {
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
            mRegisterButton.setTypeface(typeface);
            mRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isInternetActive(activity))
                        UtilsNewWelcomeBratadex.intentToActivity(activity, RegisterActivity.class, false);
                    else
                        UtilsNewWelcomeBratadex.showMessageDialog(activity, mContext.getString(R.string.ALERT_ERR), mContext.getString(R.string.ERR_NO_INTERNET_REGISTER), null);
                }
            });
        }

        mLoginFBbutton = (RelativeLayout) view.findViewById(R.id.fbLogin);
        if (mLoginFBbutton != null) {
            mLoginFBbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the activity's CallbackManager, the same one CoorpWelcomeActivity
                    // forwards activity results to.
                    if (Utils.isInternetActive(activity))
                        UtilsNewWelcomeBratadex.fbLogin(activity,mManager,true);
                    else
                        UtilsNewWelcomeBratadex.showMessageDialog(activity, mContext.getString(R.string.ALERT_ERR), mContext.getString(R.string.ERR_NO_INTERNET_LOGIN), null);
                }
            });
        }

        // Both alreadyMember and login open LoginActivity behind the same connectivity check.
        TextView mAlreadyMembertextVw = (TextView) view.findViewById(R.id.alreadyMember);
        if (mAlreadyMembertextVw != null) {
            mAlreadyMembertextVw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isInternetActive(activity))
                        UtilsNewWelcomeBratadex.intentToActivity(activity, LoginActivity.class,  false);
                    else
                        UtilsNewWelcomeBratadex.showMessageDialog(activity, mContext.getString(R.string.ALERT_ERR), mContext.getString(R.string.ERR_NO_INTERNET_LOGIN), null);
                }
            });
        }

        mLoginTxtVw = (TextView) view.findViewById(R.id.login);
        if (mLoginTxtVw != null) {
            mLoginTxtVw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isInternetActive(activity))
                        UtilsNewWelcomeBratadex.intentToActivity(activity, LoginActivity.class,  false);
                    else
                        UtilsNewWelcomeBratadex.showMessageDialog(activity, mContext.getString(R.string.ALERT_ERR), mContext.getString(R.string.ERR_NO_INTERNET_LOGIN), null);
                }
            });
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires both slide layouts to have a RelativeLayout root; any other root type
        // throws ClassCastException here.
        RelativeLayout removeLayout = (RelativeLayout) object;
        container.removeView(removeLayout);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, matching what instantiateItem returns.
        return (view == object);
    }
}
