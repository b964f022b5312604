/*
 * Supplies the home grid with two view types: a banner row at position 0 when banners exist, and
 * menu button cells everywhere else. The constructor reads every sizing ratio and the column count
 * from string resources once; binding then turns them into pixel sizes scaled from the screen
 * width. The banner row hosts a ViewPager with a page indicator, and when there is more than one
 * banner it auto-advances using a single Handler and Runnable held by the adapter. Cell, text and
 * border colours are chosen at each bind from the stored season preference. The item count equals
 * the menu list size, and every position, including the banner row, reads its entry from that
 * list.
 */
package com.syrivan.skitudelibrary.Menu;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.BannerWidget.BannerItem;
import com.syrivan.skitudelibrary.BannerWidget.ScreenSlidePagerAdapter;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.ViewPagerIndicator.CirclePageIndicator;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class CoorpResortMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    protected final static int BANNER_ID = 1;
    protected final static int BUTTON_ID = 2;
    protected Context context;
    protected Resources res;
    protected ArrayList<CoorpResortMenuItem> resortMenuList;
    protected ArrayList<BannerItem> bannerItems;
    protected FragmentManager fragmentManager;
    protected int screenWidth;

    /**
     * Ratios and column count are filled by getCellDimensionValues when the adapter is
     * constructed.
     */
    protected float generalPaddingAspectRatio;
    protected float cellGeneralPaddingAspectRatio;
    protected float cellHeigthAspectRatio;
    protected float iconTopMarginRelation;
    protected float iconWidthRelation;
    protected float iconHeightRelation;
    protected float textHeightRelation;
    protected float textBottomMarginRelation;
    protected float textLateralMarginRelation;
    protected float bannerHeightAspectRatio;
    protected int columnsNumber;


    /**
     * Delay between automatic banner page changes.
     */
    protected static final int MILLISECONDS_PER_PAGE = 4000;
    /**
     * Created once, by the first banner row that has more than one page; it stays null when there
     * are no banners or only one.
     */
    protected Runnable runnableCode =  null;
    /**
     * Bound to the Looper of the thread that constructs the adapter, so the auto-scroll runnable
     * runs on that thread.
     */
    protected Handler bannerScrollHandler = new Handler();


    public CoorpResortMenuAdapter(Context context, ArrayList<CoorpResortMenuItem> resortMenuList, ArrayList<BannerItem> bannerItems, int screenWidth, FragmentManager fm) {
        this.context = context;
        this.res = context.getResources();
        this.resortMenuList = resortMenuList;
        this.screenWidth = screenWidth;
        this.bannerItems = bannerItems;
        this.fragmentManager = fm;
        // Resource values are read once here; bindings never re-read them.
        getCellDimensionValues();

    }

    public class ResortMenuViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;
        public CardView cell;
        public LinearLayout CellBorderRight;
        public LinearLayout CellBorderBottom;

        public ResortMenuViewHolder(View v) {
            super(v);

            cell = (CardView) v.findViewById(R.id.cardView);

            // Card elevation converted to dp and truncated, so anything under 1 dp counts as 0 and
            // makes the card background fully transparent.
            int elevationDp = (int) (res.getDimension(R.dimen.homeCellElevation) / res.getDisplayMetrics().density);

            if (cell != null){
                if (elevationDp == 0) {
                    cell.getBackground().setAlpha(0);
                }
            }


            title = (TextView)v.findViewById(R.id.title);
            image = (ImageView)v.findViewById(R.id.image);
            CellBorderRight = (LinearLayout) v.findViewById(R.id.CellBorderRight);
            CellBorderBottom = (LinearLayout) v.findViewById(R.id.CellBorderBottom);
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout bannerLayout;


        public BannerViewHolder(View v) {
            super(v);


            bannerLayout = (RelativeLayout) v.findViewById(R.id.bannerWidget);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        View view;


        // viewType comes from getItemViewType, so only position 0 with banners present produces a
        // banner holder.
        if (viewType == BANNER_ID) {

            view = typeBanner(viewGroup);
            return new BannerViewHolder(view);
        } else {
            view = typeButton(viewGroup);
            return new ResortMenuViewHolder(view);
        }

    }

    protected View typeButton(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.resort_menu_item, viewGroup, false);
    }

    protected View typeBanner(ViewGroup viewGroup){
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.banner, viewGroup, false);

        ViewPager mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(new ScreenSlidePagerAdapter(context, bannerItems, fragmentManager));

        // Any scroll movement, from a swipe or from auto-scroll, pushes the next automatic advance
        // back by a full 4000 ms.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (runnableCode != null && bannerScrollHandler != null) {
                    bannerScrollHandler.removeCallbacks(runnableCode);
                    bannerScrollHandler.postDelayed(runnableCode, 4000);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageSelected(int position) { }

        });



        CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // With a single banner there is nothing to page, so the indicator is hidden and no
        // auto-scroll starts.
        if (bannerItems.size() > 1) {
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.setViewPager(mPager);
            handleAutoScrolling(mPager, bannerItems.size());

        } else {
            mIndicator.setVisibility(View.GONE);
        }

        return view;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read for every position, including the banner row, so the list must hold an entry at
        // position 0 whenever banners are shown.
        CoorpResortMenuItem currentItem = resortMenuList.get(position);


        if (holder instanceof ResortMenuViewHolder) {

            setColorCell(holder,currentItem);
            setTextColorCell(holder,currentItem);

            int generalPadding = (int) (screenWidth * generalPaddingAspectRatio);
            int cellGeneralPadding = (int) (screenWidth * cellGeneralPaddingAspectRatio);

            // Cell width example: screen 1080, general padding 21, cell padding 10, 3 columns
            // gives (1080 − 42 − 60) / 3 = 326, and a height ratio of 1.0 gives 326.
            int cellWidth =  (screenWidth - (generalPadding * 2) - (columnsNumber * 2 * cellGeneralPadding)) / columnsNumber;
            int cellHeigth = (int) (cellWidth * cellHeigthAspectRatio);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cellWidth, cellHeigth);
            ((ResortMenuViewHolder) holder).cell.setLayoutParams(layoutParams);


            // Icon height is derived from icon width rather than cell height, so the icon keeps
            // its own aspect ratio.
            int iconTopMargin = (int) (cellHeigth * iconTopMarginRelation);
            int iconWidth = (int) (cellWidth * iconWidthRelation);
            int iconHeight = (int) (iconWidth * iconHeightRelation);

            ViewGroup.MarginLayoutParams imageMarginParams = (ViewGroup.MarginLayoutParams) ((ResortMenuViewHolder) holder).image.getLayoutParams();
            imageMarginParams.setMargins(imageMarginParams.leftMargin, iconTopMargin, imageMarginParams.rightMargin, imageMarginParams.bottomMargin);

            imageMarginParams.width = iconWidth;
            imageMarginParams.height = iconHeight;

            ((ResortMenuViewHolder) holder).image.setLayoutParams(imageMarginParams);
            ((ResortMenuViewHolder) holder).image.requestLayout();



            ((ResortMenuViewHolder) holder).image.setImageResource(currentItem.getImageResource());


            // Text margins and height scale with the cell, so text stays in the same proportion on
            // every screen width.
            int textBottomMargin = (int) (cellHeigth * textBottomMarginRelation);
            int horizontalMargin = (int) (cellWidth * textLateralMarginRelation);

            int textHeight =  (int) (cellHeigth * textHeightRelation);

            ViewGroup.MarginLayoutParams txtViewMarginParams = (ViewGroup.MarginLayoutParams) ((ResortMenuViewHolder) holder).title.getLayoutParams();
            txtViewMarginParams.setMargins(horizontalMargin,txtViewMarginParams.topMargin,horizontalMargin,textBottomMargin);

            txtViewMarginParams.height = textHeight;

            ((ResortMenuViewHolder) holder).title.setLayoutParams(txtViewMarginParams);

            // An empty font-name resource keeps the default typeface; otherwise the font is loaded
            // from assets/fonts on every bind.
            if (!res.getString(R.string.menu_font_name).isEmpty()){
                Typeface face = Typeface.createFromAsset(res.getAssets(),"fonts/"+res.getString(R.string.menu_font_name));
                ((ResortMenuViewHolder) holder).title.setTypeface(face);
            }

            ((ResortMenuViewHolder) holder).title.setText(currentItem.getTitle());
            ((ResortMenuViewHolder) holder).title.setAllCaps(  Boolean.parseBoolean(res.getString(R.string.menu_font_caps)));


            // Border adjustments run only when at least one of the two last-border flags is not
            // true.
            if (!Boolean.parseBoolean(res.getString(R.string.homeCellLastBorderBottomShow)) || !Boolean.parseBoolean(res.getString(R.string.homeCellLastBorderRightShow))) {
                deleteLastCellsBorders(holder, position);
            }


        } else if (holder instanceof BannerViewHolder){
            // Banner height is the screen width times a ratio, e.g. 1080 × 0.4 = 432 px.
            int bannerHeight = (int) (screenWidth * bannerHeightAspectRatio);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(screenWidth, (int) bannerHeight);
            ((BannerViewHolder) holder).bannerLayout.setLayoutParams(layoutParams2);
        }


    }

    public void deleteLastCellsBorders(RecyclerView.ViewHolder holder, int position){

        // When the first item has id 350, it is left out of both the position and the total, so
        // grid arithmetic starts from the next item.
        int totalItems = resortMenuList.size();
        int currentCellPosition = position;

        if (resortMenuList.get(0).getId() == 350){
            currentCellPosition--;
            totalItems--;
        }

        // When this flag is true, cells in an incomplete final row get an invisible bottom border,
        // e.g. 7 items in 3 columns gives threshold 7 − 1 = 6, so only position 6 is affected; 6
        // items give threshold 6, so none are.
        if (Boolean.parseBoolean(res.getString(R.string.homeCellLastBorderBottomShow))) {
            //delete last bottom cell border
            if (currentCellPosition >= totalItems - (totalItems % columnsNumber)) {
                ((ResortMenuViewHolder) holder).CellBorderBottom.setVisibility(View.INVISIBLE);
            }
        }else{
            // When the flag is false, the bottom border stays visible but is painted with the
            // screen background colour for the season.
            if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("winter")){
                ((ResortMenuViewHolder) holder).CellBorderBottom.setBackgroundColor(context.getResources().getColor(R.color.home_background));
            }else{
                ((ResortMenuViewHolder) holder).CellBorderBottom.setBackgroundColor(context.getResources().getColor(R.color.home_background_summer));
            }
        }


        //delete last cell right border
        if (!Boolean.parseBoolean(res.getString(R.string.homeCellLastBorderRightShow))) {
            // With 3 columns, adjusted positions 0, 3 and 6 lose their right border; every other
            // cell shows it in the background colour.
            if (currentCellPosition % columnsNumber == 0) {
                ((ResortMenuViewHolder) holder).CellBorderRight.setVisibility(View.GONE);
            }else{
                ((ResortMenuViewHolder) holder).CellBorderRight.setVisibility(View.VISIBLE);
                if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("winter")){
                    ((ResortMenuViewHolder) holder).CellBorderRight.setBackgroundColor(context.getResources().getColor(R.color.home_background));
                }else{
                    ((ResortMenuViewHolder) holder).CellBorderRight.setBackgroundColor(context.getResources().getColor(R.color.home_background_summer));
                }
            }
        }
    }

    /**
     * The card background colour follows the season preference, which is read on each bind.
     */
    public void setColorCell(RecyclerView.ViewHolder holder, CoorpResortMenuItem currentItem){
        if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")){
            ((ResortMenuViewHolder) holder).cell.setCardBackgroundColor(
                    ContextCompat.getColor(context,R.color.home_cell_color_summer));
        }else{
            ((ResortMenuViewHolder) holder).cell.setCardBackgroundColor(
                    ContextCompat.getColor(context,R.color.home_cell_color));
        }
    }

    public void setTextColorCell(RecyclerView.ViewHolder holder, CoorpResortMenuItem currentItem){
        if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")){
            ((ResortMenuViewHolder) holder).title.setTextColor(
                    ContextCompat.getColor(context,R.color.home_cell_text_color_summer));
        }else{
            ((ResortMenuViewHolder) holder).title.setTextColor(
                    ContextCompat.getColor(context,R.color.home_cell_text_color));
        }
    }



    @Override
    public int getItemCount() {
        // Counts every menu list entry, which includes the banner row position when banners are
        // present.
        return resortMenuList.size();
    }

    public void clear() {
        resortMenuList.clear();
    }

    public CoorpResortMenuItem getItemAtPosition(int position) {
        return resortMenuList.get(position);
    }

    /**
     * The runnable is built only once per adapter and captures the first pager and its page count;
     * banner rows created later reuse it.
     */
    private void handleAutoScrolling(final ViewPager mPager, final int numImages ) {
        // runs on UI thread
        if (runnableCode == null) {
            runnableCode = new Runnable() {
                @Override
                public void run() {
                    int next = mPager.getCurrentItem() + 1;
                    // Wraps to the first page after the last, e.g. 3 images on page 2 gives next
                    // 3, which equals 3, so it goes to page 0.
                    int newPosition = next == numImages ? 0 : next;
                    mPager.setCurrentItem(newPosition, true);

                    // Reposts itself, so paging continues until the callbacks are removed.
                    bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
                }
            };
            bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
            // Detaching from the window stops auto-scrolling, and reattaching restarts it with a
            // full delay.
            mPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    bannerScrollHandler.removeCallbacks(runnableCode);
                    bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    bannerScrollHandler.removeCallbacks(runnableCode);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The null and size checks make every position a button cell when no banners were
        // supplied.
        return bannerItems != null && bannerItems.size() > 0 && position == 0 ? BANNER_ID : BUTTON_ID;
    }

    private void getCellDimensionValues(){
        // Each value is parsed from a string resource, so a non-numeric resource throws
        // NumberFormatException when the adapter is constructed.
        columnsNumber = Integer.valueOf(res.getString(R.string.homeColumnsNumber));
        cellHeigthAspectRatio = Float.valueOf(res.getString(R.string.homeCellHeightAspectRatio));
        iconTopMarginRelation = Float.valueOf(res.getString(R.string.homeCellIconTopMarginRelation));
        iconWidthRelation = Float.valueOf(res.getString(R.string.homeCellIconWidthRelation));
        iconHeightRelation = Float.valueOf(res.getString(R.string.homeCellIconHeightRelation));

        textHeightRelation = Float.valueOf(res.getString(R.string.homeCellTextHeightRelation));
        textBottomMarginRelation = Float.valueOf(res.getString(R.string.homeCellTextBottomMarginRelation));
        textLateralMarginRelation = Float.valueOf(res.getString(R.string.homeCellTextLateralMarginRelation));

        bannerHeightAspectRatio = Float.valueOf(res.getString(R.string.bannerHeightAspectRatio));

        generalPaddingAspectRatio = Float.valueOf(res.getString(R.string.homeGeneralPaddingAspectRatio));
        cellGeneralPaddingAspectRatio = Float.valueOf(res.getString(R.string.homeCellGeneralPaddingAspectRatio));
    }
}
