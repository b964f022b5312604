/*
 * Shows one day's forecast: a header with the day, icon, description, temperatures, data provider
 * and update time, and a tab for each part of the day with a list of metrics under it. onCreate
 * reads the Forecast from the fragment arguments and builds the three metric lists once.
 * onCreateView then fills the header, builds the tabs, removes tabs for missing parts and selects
 * one tab. Selecting a tab, by the user or by code, restyles the header for that part and gives
 * the RecyclerView a new adapter over that part's list. Both view steps read the forecast field,
 * so they need onCreate to have found a forecast in the arguments.
 */
package com.syrivan.skitudelibrary.Meteo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Meteo.model.Forecast;
import com.syrivan.skitudelibrary.Meteo.model.Metric;
import com.syrivan.skitudelibrary.Meteo.util.FontsTool;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ForecastFragment extends Fragment {

    /**
     * Static data for each part-of-day tab. index is the tab's position in the layout before any
     * tab is removed (0, 1, 2). text is the label's string resource and is also used as the tab's
     * tag.
     */
    enum PartsOfDayViewInfo {
        MORNING(0, R.string.LAB_WEATHER_TOD_MORNING),
        AFTERNOON(1, R.string.LAB_WEATHER_TOD_AFTERNOON),
        NIGHT(2, R.string.LAB_WEATHER_TOD_NIGHT);

        private int index;

        @StringRes
        private int text;

        PartsOfDayViewInfo(int index, @StringRes int text) {
            this.index = index;
            this.text = text;
        }
    }

    /**
     * Visual theme picked from a part's forecast icon: the header background, the color for the
     * header text and icon, and the tint for the small tab icons.
     */
    enum PartsOfDayViewStyle {
        STYLE_SUNNY(R.drawable.mto_background_orange, R.color.white, R.color.pinkish_orange),
        STYLE_SNOWY(R.drawable.mto_background_white, R.color.electric_blue, R.color.electric_blue),
        STYLE_CLOUDY(R.drawable.mto_background_blue, R.color.white, R.color.electric_blue);

        @DrawableRes
        private int backgroundImage;

        @ColorRes
        private int textColor;

        @ColorRes
        private int littleIconColor;

        PartsOfDayViewStyle(@DrawableRes int backgroundImage, @ColorRes int textColor, @ColorRes int littleIconColor) {
            this.backgroundImage = backgroundImage;
            this.textColor = textColor;
            this.littleIconColor = littleIconColor;
        }
    }

    /**
     * A forecast icon resource id of 0 means no icon was given, and the small tab icon then shows
     * the unknown-weather drawable. Android never hands out 0 as a resource id.
     */
    private static final int NO_ICON_ASSIGN = 0;
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String FORECAST_KEY = "day_name_key";

    private View viewForecastContainer;
    private TextView forecastTextView;
    private TextView maxTemperatureTextView;
    private TextView minTemperatureTextView;
    /**
     * Header text views that are recolored together each time a part of the day is shown. They are
     * filled in initForecastOverviewSection.
     */
    private TextView forecastOverviewTextViews[];
    private TextView maxTemperatureTextViewLabel;
    private TextView minTemperatureTextViewLabel;
    private ImageView forecastImage;
    private RecyclerView recyclerViewMetrics;

    private Forecast forecast;
    /**
     * Built once in onCreate. Each later MetricsAdapter wraps one of these lists directly instead
     * of rebuilding it.
     */
    private ArrayList<Metric> morningMetrics = new ArrayList<>();
    private ArrayList<Metric> afterNoonMetrics = new ArrayList<>();
    private ArrayList<Metric> nightMetrics = new ArrayList<>();
    private ImageView providerImage;
    private TextView providerLabel;
    private TextView textProviderLabel;
    private TextView updateDateLabel;
    private RelativeLayout relativeImageProvider;
    private RelativeLayout relativeUpdateDate;

    /**
     * The forecast goes in as a Parcelable argument. The framework keeps fragment arguments when
     * it recreates the fragment, so onCreate can read the forecast again after that.
     */
    public static ForecastFragment newInstance(Forecast forecast) {
        final ForecastFragment fragment = new ForecastFragment();
        final Bundle args = new Bundle();
        args.putParcelable(FORECAST_KEY, forecast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets vector drawable resources be loaded through AppCompat on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        if (getArguments() != null) {
            this.forecast = getArguments().getParcelable(FORECAST_KEY);
            if (this.forecast != null) {
                // A part without min and max temperatures gets its "temperature" metric dropped
                // here. A null part leaves its list empty.
                addMetricsToList(this.morningMetrics, this.forecast.getMorning());
                addMetricsToList(this.afterNoonMetrics, this.forecast.getAfternoon());
                addMetricsToList(this.nightMetrics, this.forecast.getNight());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.mto_fragment_forecast, container, false);
        // The header must be set up first. initPartOfTheDaySection ends by selecting a tab, which
        // writes into the header views and the RecyclerView bound here.
        initForecastOverviewSection(view);
        initPartOfTheDaySection(view);
        return view;
    }

    private void initForecastOverviewSection(View view) {
        this.viewForecastContainer = view.findViewById(R.id.forecast_overview_container);
        TextView labelToday = view.findViewById(R.id.label_today);
        TextView todayText = view.findViewById(R.id.today_text);
        this.forecastTextView = view.findViewById(R.id.today_forecast);
        this.maxTemperatureTextViewLabel = view.findViewById(R.id.max_temperature_label);
        this.maxTemperatureTextView = view.findViewById(R.id.max_temperature);
        this.minTemperatureTextViewLabel = view.findViewById(R.id.min_temperature_label);
        this.minTemperatureTextView = view.findViewById(R.id.min_temperature);
        this.providerLabel = view.findViewById(R.id.provider_label);
        this.textProviderLabel = view.findViewById(R.id.text_provider_label);
        updateDateLabel = view.findViewById(R.id.updated_data);
        this.forecastImage = view.findViewById(R.id.forecast_image);
        this.providerImage = view.findViewById(R.id.image_provider);
        this.recyclerViewMetrics = view.findViewById(R.id.metrics);
        this.relativeImageProvider = view.findViewById(R.id.relativeImageProvider);
        this.relativeUpdateDate = view.findViewById(R.id.updated_data_layout);

        // Only these seven views take the style's text color. The provider and update labels keep
        // their layout colors.
        forecastOverviewTextViews = new TextView[] {labelToday, todayText, forecastTextView, maxTemperatureTextViewLabel, maxTemperatureTextView, minTemperatureTextViewLabel, minTemperatureTextView};

        // todayText first gets the regular font and then the light one. The non-today branch below
        // sets it back to regular for the day number.
        FontsTool.getInstance().setFont(BratadexApplication.Fonts.OPEN_SANS_REGULAR.key, labelToday, todayText, forecastTextView, maxTemperatureTextViewLabel, maxTemperatureTextView, minTemperatureTextViewLabel, minTemperatureTextView, updateDateLabel, this.textProviderLabel);
        FontsTool.getInstance().setFont(BratadexApplication.Fonts.OPEN_SANS_LIGHT.key, todayText);

        // The list sits inside a scrolling page. It is made non-focusable and its nested scrolling
        // is switched off, so it does not take focus or scroll on its own.
        recyclerViewMetrics.setFocusable(false);
        recyclerViewMetrics.setNestedScrollingEnabled(false);

        // Today shows a fixed label. Any other day shows its day of month, read from the timestamp
        // in the device's default time zone.
        if (this.forecast.isTheTodayForecast()) {
            todayText.setText(getString(R.string.LAB_WEATHER_TODAY));
        } else {
            // The timestamp is in seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so 86400 becomes 86400000.
            Date date = new Date(this.forecast.getTimestamp() * 1000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            todayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            FontsTool.getInstance().setFont(BratadexApplication.Fonts.OPEN_SANS_REGULAR.key, todayText);
        }

        labelToday.setText(this.forecast.getDayName());

        setupProviderTextView();
    }

    /**
     * Uses getActivity() directly, so it only works while the fragment is attached. That holds
     * during onCreateView.
     */
    private void setupProviderTextView() {
        final Activity activity = getActivity();
        final String URL = this.forecast.getProviderURL();
        final String providerName = this.forecast.getProviderName();

        this.textProviderLabel.setText(activity.getString(R.string.LAB_CONDITIONS_DATA_PROVIDED) + ":");

        // The provider name is wrapped in an anchor and turned into a link span.
        // LinkMovementMethod makes that span clickable inside the TextView.
        final Spanned spanned = fromHtml("<a href=\"" + URL + "\">" + providerName + "</a>");
        this.providerLabel.setText(spanned);
        this.providerLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // The update time is also in seconds. If the helper returns an empty string, the whole
        // update row is hidden.
        final Date updateDate = new Date(this.forecast.getUpdatedDate() * 1000L);
        final String formattedDate = DateAndTimeHelper.getFormattedDate(updateDate, 0, BratadexApplication.getInstance());
        if(!formattedDate.isEmpty()) {
            this.relativeUpdateDate.setVisibility(View.VISIBLE);
            this.updateDateLabel.setText(getText(R.string.LAB_UPDATED) + " " + formattedDate);
        } else this.relativeUpdateDate.setVisibility(View.GONE);

        final String providerImagePath = this.forecast.getProviderImage();

        // With no logo path, the logo is hidden and its container is cut down to 1 pixel wide.
        // Otherwise Glide loads the path in the background, and tapping the logo opens the same
        // provider URL as the text link.
        this.providerImage.setVisibility(View.VISIBLE);
        if (providerImagePath == null || providerImagePath.isEmpty()) {
            this.relativeImageProvider.getLayoutParams().width = 1;
            this.providerImage.setVisibility(View.GONE);
        } else {
            Glide.with(activity).load(providerImagePath).into(this.providerImage);
            this.providerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebView(URL);
                }
            });
        }
    }

    /**
     * Hands the URL to the shared Utils helper, using the fragment's context.
     */
    private void openWebView(String url) {
        Utils.startChromeActivity(url, getContext());
    }

    /**
     * From API 24, fromHtml needs a mode. FROM_HTML_MODE_LEGACY gives the same result as the older
     * one-argument call, which is used below that level.
     */
    private Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);}
        else {
            result = Html.fromHtml(html);
        }return result;
    }

    /**
     * Runs in four steps: give each of the three tabs from the layout a custom view and a tag;
     * register the selection listener; remove the tabs of missing parts; select a starting tab.
     * The listener is added before the removals and the first selection, so any selection change
     * they cause also runs through it.
     */
    private void initPartOfTheDaySection(View view) {

        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);

        // All three templates are inflated with this activity inflater.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        setupPartOfTheDaySection(PartsOfDayViewInfo.MORNING, getPartsOfDayViewStyle(this.forecast.getMorning()), this.forecast.getMorning(), layoutInflater, tabLayout);
        setupPartOfTheDaySection(PartsOfDayViewInfo.AFTERNOON, getPartsOfDayViewStyle(this.forecast.getAfternoon()), this.forecast.getAfternoon(), layoutInflater, tabLayout);
        setupPartOfTheDaySection(PartsOfDayViewInfo.NIGHT, getPartsOfDayViewStyle(this.forecast.getNight()), this.forecast.getNight(), layoutInflater, tabLayout);

        // Finds the part by the tab's tag, not its position, because positions change after tabs
        // are removed. Reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each tab is tagged with the string resource of its part of the day
                if ((int) tab.getTag() == R.string.LAB_WEATHER_TOD_MORNING) {
                    if (ForecastFragment.this.forecast.getMorning() != null) {
                        setForecastOverviewData(ForecastFragment.this.forecast.getMorning(), getPartsOfDayViewStyle(ForecastFragment.this.forecast.getMorning()));
                        recyclerViewMetrics.setAdapter(new MetricsAdapter(morningMetrics));
                    }
                } else if ((int) tab.getTag() == R.string.LAB_WEATHER_TOD_AFTERNOON) {
                    if (ForecastFragment.this.forecast.getAfternoon() != null) {
                        setForecastOverviewData(ForecastFragment.this.forecast.getAfternoon(), getPartsOfDayViewStyle(ForecastFragment.this.forecast.getAfternoon()));
                        recyclerViewMetrics.setAdapter(new MetricsAdapter(afterNoonMetrics));
                    }
                } else if ((int) tab.getTag() == R.string.LAB_WEATHER_TOD_NIGHT) {
                    if (ForecastFragment.this.forecast.getNight() != null) {
                        setForecastOverviewData(ForecastFragment.this.forecast.getNight(), getPartsOfDayViewStyle(ForecastFragment.this.forecast.getNight()));
                        recyclerViewMetrics.setAdapter(new MetricsAdapter(nightMetrics));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each missing part's tab is looked up by tag again, since every removal shifts the later
        // tabs. Example: with morning missing, its tab at 0 is removed, so afternoon moves to 0
        // and night to 1. A later lookup for night then finds it at 1.
        if (this.forecast.getMorning() == null) {
            final TabLayout.Tab tab = tabOf(tabLayout, PartsOfDayViewInfo.MORNING);
            tab.getCustomView().setVisibility(View.GONE);
            tabLayout.removeTabAt(tab.getPosition());
        }

        if (this.forecast.getAfternoon() == null) {
            final TabLayout.Tab tab = tabOf(tabLayout, PartsOfDayViewInfo.AFTERNOON);
            tab.getCustomView().setVisibility(View.GONE);
            tabLayout.removeTabAt(tab.getPosition());
        }

        if (this.forecast.getNight() == null) {
            final TabLayout.Tab tab = tabOf(tabLayout, PartsOfDayViewInfo.NIGHT);
            tab.getCustomView().setVisibility(View.GONE);
            tabLayout.removeTabAt(tab.getPosition());
        }

        setFirstAvailablePartOfTheDaySection(tabLayout);
    }

    /**
     * When all three parts exist, the tab matching the current hour is chosen. Hours 0–11 give
     * morning, 12–20 give afternoon, and 21–23 give night. Example: at 15:00 isMorning is false
     * and isAfternoon is true, so afternoon is selected and the loop breaks. Every hour matches
     * one part and every part is non-null here, so the loop ends in its first pass. The
     * setTimeOfDay fall-through never comes into play.
     */
    private void setFirstAvailablePartOfTheDaySection(TabLayout tabLayout) {
        if (this.forecast.getMorning() != null && this.forecast.getAfternoon() != null && this.forecast.getNight() != null) {
            boolean isTabSelected = false;
            boolean setTimeOfDay = false;

            // Start with the part of the day matching the current hour, then fall through to the following ones
            while (!isTabSelected) {
                if (isMorning() || setTimeOfDay) {
                    isTabSelected = selectTab(tabLayout, this.forecast.getMorning(), PartsOfDayViewInfo.MORNING, getPartsOfDayViewStyle(this.forecast.getMorning()), this.morningMetrics);
                    if (!isTabSelected) setTimeOfDay = true;
                    else break;
                }

                if (isAfternoon() || setTimeOfDay) {
                    isTabSelected = selectTab(tabLayout, this.forecast.getAfternoon(), PartsOfDayViewInfo.AFTERNOON, getPartsOfDayViewStyle(this.forecast.getAfternoon()), this.afterNoonMetrics);
                    if (!isTabSelected) setTimeOfDay = true;
                    else break;
                }

                if (isNight() || setTimeOfDay) {
                    isTabSelected = selectTab(tabLayout, this.forecast.getNight(), PartsOfDayViewInfo.NIGHT, getPartsOfDayViewStyle(this.forecast.getNight()), this.nightMetrics);
                    if (!isTabSelected) setTimeOfDay = true;
                    else break;
                }
            }
        } else {
            // If any part is missing, the hour is ignored and the first present part is chosen in
            // the order morning, afternoon, night. Example: at 22:00 with no morning, afternoon is
            // selected, not night.
            if (this.forecast.getMorning() != null) {
                selectTab(tabLayout, this.forecast.getMorning(), PartsOfDayViewInfo.MORNING, getPartsOfDayViewStyle(this.forecast.getMorning()), this.morningMetrics);
            } else if (this.forecast.getAfternoon() != null) {
                selectTab(tabLayout, this.forecast.getAfternoon(), PartsOfDayViewInfo.AFTERNOON, getPartsOfDayViewStyle(this.forecast.getAfternoon()), this.afterNoonMetrics);
            } else if (this.forecast.getNight() != null) {
                selectTab(tabLayout, this.forecast.getNight(), PartsOfDayViewInfo.NIGHT, getPartsOfDayViewStyle(this.forecast.getNight()), this.nightMetrics);
            }
        }

        // With only one tab left, there is nothing to switch between, so the tab strip is hidden.
        if (tabLayout.getTabCount() == 1) tabLayout.setVisibility(View.GONE);
    }

    /**
     * A snowing icon gives the snowy style. A sunny or half-sunny icon gives the sunny style. Any
     * other icon, including 0, or a null part gives the cloudy style.
     */
    private PartsOfDayViewStyle getPartsOfDayViewStyle(Forecast.PartsOfTheDay partsOfTheDay) {
        if (partsOfTheDay != null && partsOfTheDay.getForecastIcon() == R.drawable.mto_ic_snowing) {
            return PartsOfDayViewStyle.STYLE_SNOWY;
        } else if (partsOfTheDay == null || !(partsOfTheDay.getForecastIcon() == R.drawable.mto_ic_sunny || partsOfTheDay.getForecastIcon() == R.drawable.mto_ic_halfsunny)) {
            return PartsOfDayViewStyle.STYLE_CLOUDY;
        } else {
            return PartsOfDayViewStyle.STYLE_SUNNY;
        }
    }

    /**
     * The three hour checks together cover 0–23 with no overlap. Each one reads the clock on its
     * own.
     */
    private boolean isMorning() {
        final Calendar calendar = Calendar.getInstance();
        final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= 0 && hourOfDay < 12;
    }

    private boolean isAfternoon() {
        final Calendar calendar = Calendar.getInstance();
        final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= 12 && hourOfDay <= 20;
    }

    private boolean isNight() {
        final Calendar calendar = Calendar.getInstance();
        final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= 21;
    }

    /**
     * Returns whether the part exists. If it does, the header is filled, the part's tab is found
     * by tag and selected, and the list is switched to that part's metrics. A null part changes
     * nothing and returns false, which lets the caller try the next part.
     */
    private boolean selectTab(TabLayout tabLayout, @Nullable Forecast.PartsOfTheDay partsOfTheDay, PartsOfDayViewInfo partsOfDayViewInfo, PartsOfDayViewStyle partsOfDayViewStyle, List<Metric> metrics) {
        final boolean isAvailable = partsOfTheDay != null;

        if (isAvailable) {
            setForecastOverviewData(partsOfTheDay, partsOfDayViewStyle);
            final TabLayout.Tab tab = tabOf(tabLayout, partsOfDayViewInfo);
            if (tab != null) tab.select();
            recyclerViewMetrics.setAdapter(new MetricsAdapter(metrics));
        }

        return isAvailable;
    }

    /** The tab of a part of the day, found by its tag: indexes shift once a missing part's tab is removed. */
    private TabLayout.Tab tabOf(TabLayout tabLayout, PartsOfDayViewInfo partsOfDayViewInfo) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Uses equals on a boxed Integer, so a tab with no tag simply does not match. If no
            // tab carries the tag, null is returned.
            if (Integer.valueOf(partsOfDayViewInfo.text).equals(tabLayout.getTabAt(i).getTag())) return tabLayout.getTabAt(i);
        }
        return null;
    }

    /**
     * Sets the header for one part of the day. The background bitmap arrives later through Glide's
     * callback. The icon, description and temperatures are set right away.
     */
    private void setForecastOverviewData(Forecast.PartsOfTheDay partsOfTheDay, PartsOfDayViewStyle partsOfDayViewStyle) {

        Glide.with(getActivity()).asBitmap().load(partsOfDayViewStyle.backgroundImage).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                viewForecastContainer.setBackground(bitmapDrawable);
            }
        });

        Drawable drawable = ContextCompat.getDrawable(getActivity(), partsOfTheDay.getForecastIcon());

        forecastImage.setImageDrawable(drawable);
        // The icon is tinted with the style's text color after it is set on the ImageView. The
        // tint is applied to the drawable object the view now shows.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), partsOfDayViewStyle.textColor));
        forecastTextView.setText(partsOfTheDay.getForecastDescription());

        // A missing min or max clears its value and makes its label INVISIBLE, not GONE, so the
        // layout keeps its space.
        if (partsOfTheDay.getMinTemperature() != null) {
            minTemperatureTextView.setText(partsOfTheDay.getMinTemperature().getValue());
            minTemperatureTextViewLabel.setVisibility(View.VISIBLE);
        } else {
            minTemperatureTextView.setText("");
            minTemperatureTextViewLabel.setVisibility(View.INVISIBLE);
        }

        if (partsOfTheDay.getMaxTemperature() != null) {
            maxTemperatureTextView.setText(partsOfTheDay.getMaxTemperature().getValue());
            maxTemperatureTextViewLabel.setVisibility(View.VISIBLE);
        } else {
            maxTemperatureTextView.setText("");
            maxTemperatureTextViewLabel.setVisibility(View.INVISIBLE);
        }

        setTextColorToEachForecastOverviewTextViews(partsOfDayViewStyle.textColor);

        // If both limits are missing and the part reports a mean temperature, the mean is written
        // into the max-temperature view. The max label stays invisible.
        if (partsOfTheDay.getMaxTemperature() == null && partsOfTheDay.getMinTemperature() == null && partsOfTheDay.isMeanTemperature()) {
            maxTemperatureTextView.setVisibility(View.VISIBLE);
            maxTemperatureTextView.setText(partsOfTheDay.getMeanTemperature());
        }
    }

    private void setTextColorToEachForecastOverviewTextViews(@ColorRes int textColor) {
        for (TextView textView : forecastOverviewTextViews) {
            // The color resource is resolved again for each view through the attached activity.
            textView.setTextColor(getColor(textColor));
        }
    }

    /**
     * Builds one tab's custom view. It is called from onCreateView, so getView() is still null and
     * inflate returns the template itself without attaching it. Calling this after the view exists
     * would attach the template to the scroll view and return that root instead.
     */
    private void setupPartOfTheDaySection(PartsOfDayViewInfo partsOfDayViewInfo, PartsOfDayViewStyle partsOfDayViewStyle, Forecast.PartsOfTheDay partsOfTheDay, LayoutInflater layoutInflater, TabLayout tabLayout) {
        final View rootView = getView();
        final View view = layoutInflater.inflate(partsOfTheDay != null ? R.layout.mto_template_day_parts : R.layout.mto_template_empty_day_part, (NestedScrollView) rootView);
        TextView mPartOfDayOfTheDay = view.findViewById(R.id.text_part_of_day);
        // The tab is looked up by its original index, which is safe here because no tab has been
        // removed yet.
        TabLayout.Tab tab = tabLayout.getTabAt(partsOfDayViewInfo.index);

        if (partsOfTheDay != null) {
            final int forecastIcon = partsOfTheDay.getForecastIcon();
            ImageView imageView = view.findViewById(R.id.image_part_of_day_forecast);
            setDrawableAndItsColor(imageView, forecastIcon, partsOfDayViewStyle.littleIconColor);

            mPartOfDayOfTheDay.setText(partsOfDayViewInfo.text);
        } else {
            // A missing part gets the empty template with the same label, and its tab is blocked
            // from touch before it is removed later.
            disableTabItemAt(partsOfDayViewInfo.index, tabLayout);
            mPartOfDayOfTheDay.setText(partsOfDayViewInfo.text);
        }

        // The tag stores the label's string resource id. That is the key used by tabOf and the
        // selection listener. If the layout has no tab at this index, nothing is tagged.
        if (tab != null) {
            tab.setCustomView(view);
            tab.setTag(partsOfDayViewInfo.text);
        }

        FontsTool.getInstance().setFont(BratadexApplication.Fonts.OPEN_SANS_REGULAR.key);
    }

    // Consumes all touches on the tab view so it can't be selected
    private void disableTabItemAt(int position, TabLayout tabLayout) {
        // Relies on the TabLayout's first child being the strip that holds one view per tab, in
        // tab order.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.getChildAt(position).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so the tab view never reacts to
                // touch.
                return true;
            }
        });
    }

    /**
     * SRC_IN tints the whole icon shape with the given color and keeps its transparency. FIT_XY
     * stretches the icon to fill the view.
     */
    private void setDrawableAndItsColor(@NonNull ImageView imageView, @DrawableRes int drawableRes, @ColorRes int color) {
        if (drawableRes != NO_ICON_ASSIGN) {
            final Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableRes);
            imageView.setImageDrawable(drawable);
        } else {
            final Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.mto_ic_unknown);
            imageView.setImageDrawable(drawable);
        }

        imageView.setColorFilter(getColor(color), PorterDuff.Mode.SRC_IN);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Resolves through the activity, so it needs the fragment to be attached.
     */
    private int getColor(@ColorRes int color) {
        return ContextCompat.getColor(getActivity(), color);
    }

    /**
     * Adds to the given list without clearing it first. Example: metrics [temperature, wind] on a
     * part with no min and no max add only [wind]. If either limit is present, both are added.
     */
    private void addMetricsToList(ArrayList<Metric> metrics, @Nullable Forecast.PartsOfTheDay partsOfTheDay) {
        if (partsOfTheDay != null && partsOfTheDay.getMeteoMetrics() != null) {
            // Without min/max temperatures the temperature metric is left out
            if (partsOfTheDay.getMinTemperature() == null && partsOfTheDay.getMaxTemperature() == null) {

                for (int i = 0; i < partsOfTheDay.getMeteoMetrics().size(); i++) {
                    if (!partsOfTheDay.getMeteoMetrics().get(i).getKey().equals("temperature")) {
                        metrics.add(partsOfTheDay.getMeteoMetrics().get(i));
                    }
                }
            } else metrics.addAll(partsOfTheDay.getMeteoMetrics());
        }
    }

    /**
     * Shows a name and value row for each metric in the list it is given. Item count and binding
     * both read that same list.
     */
    static class MetricsAdapter extends RecyclerView.Adapter<MetricsAdapter.ViewHolder> {

        private List<Metric> metrics;

        MetricsAdapter(List<Metric> metrics) {
            this.metrics = metrics;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mto_list_item_forecast_metrics, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A null entry is left unbound, so its row keeps whatever text the holder already had.
            final Metric metric = metrics.get(position);
            if (metric != null) {
                holder.metricName.setText(metric.getName());
                holder.metricValue.setText(metric.getValue());
            }
        }

        @Override
        public int getItemCount() {
            return metrics.size();
        }

        /**
         * Fonts are set once when the holder is created: regular for the name and bold for the
         * value.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            final TextView metricName;
            final TextView metricValue;

            ViewHolder(View view) {
                super(view);
                metricName = view.findViewById(R.id.metric_name);
                metricValue = view.findViewById(R.id.metric_value);
                FontsTool.getInstance().setFont(BratadexApplication.Fonts.OPEN_SANS_REGULAR.key, metricName);
                FontsTool.getInstance().setFont(BratadexApplication.Fonts.OPEN_SANS_BOLD.key, metricValue);
            }
        }
    }
}
