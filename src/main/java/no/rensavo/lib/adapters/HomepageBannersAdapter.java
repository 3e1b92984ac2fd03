/*
 * Pages banners in a ViewPager that seems endless: getCount reports Integer.MAX_VALUE whenever
 * banners exist, and each position wraps onto the list with a modulo. The screen width is read
 * once, at construction. Each page's image and shadow are sized to three quarters of that width at
 * the 1360:560 banner ratio, while the pager itself gets the full width and the image height plus
 * 20dp. Pages are inflated on demand, load their image through GlideUtils, and open the banner
 * through BannerClickUtil when tapped.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.utils.BannerClickUtil;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

public class HomepageBannersAdapter extends PagerAdapter {

    /**
     * Only the ratio of these two values is used, in the height formula, and it is evaluated in
     * integer arithmetic.
     */
    private static final int BANNER_WIDTH = 1360;
    private static final int BANNER_HEIGHT = 560;

    /**
     * widgetWidth is the display width in pixels, set once by calculateSizes.
     */
    private int widgetWidth=0,widgetHeight=0;
    private Context mContext;
    private ViewPager vpTrackOfDay;
    private List<Banner> bannersList;
    private LayoutInflater mLayoutInflater;

    public HomepageBannersAdapter(Context context, List<Banner> banners, ViewPager viewPager){
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bannersList = banners;
        vpTrackOfDay = viewPager;
        calculateSizes();
    }

    /**
     * Replacing the list and notifying makes the pager rebuild its pages; an empty list drops the
     * count to 0.
     */
    public void updateBanners(List<Banner> banners){
        bannersList = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No banners means no pages, which also keeps the modulo in instantiateItem from dividing
        // by zero.
        if(bannersList.size() == 0)
            return 0;
        return Integer.MAX_VALUE;// Arbitrary but high enough value to simulate 'infinity'
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Only the two outermost simulated positions show the toast.
        if (position == 0 || position == Integer.MAX_VALUE-1) {
            Toast.makeText(mContext, "Woah, you got me, this is ain't infinite scroller. FYI you scrolled " + (Integer.MAX_VALUE/2) + " items. That's ALOT! Hope you had good time doing this. Have a nice day!", Toast.LENGTH_SHORT).show();
        }
        final int actualPosition;
        // Example: with 3 banners, position 1000 gives 1000 % 3 = 1, so the page shows the second
        // banner.
        actualPosition=position%bannersList.size();
        int actPos = actualPosition;

        final View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        final Banner itemBanner= bannersList.get(actPos);

        // The shared pager is resized every time a page is made, with the same values each time,
        // since widgetWidth is fixed after construction.
        vpTrackOfDay.invalidate();
        vpTrackOfDay.getLayoutParams().width= widgetWidth;
        // Example: a width of 1080 gives an image width of 810 and a height of 810*560/1360 = 333
        // after integer division, and then 20dp is added.
        vpTrackOfDay.getLayoutParams().height= (widgetWidth * 3 / 4 * BANNER_HEIGHT / BANNER_WIDTH) + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());


        ImageView trackImage = (ImageView)itemView.findViewById(R.id.imageView);
        trackImage.setAdjustViewBounds(true);
        trackImage.setScaleType(ImageView.ScaleType.FIT_XY);
        trackImage.getLayoutParams().width=(widgetWidth * 3 / 4);

        trackImage.getLayoutParams().height=(widgetWidth * 3 / 4 * BANNER_HEIGHT / BANNER_WIDTH);

        View shadowView = itemView.findViewById(R.id.view);
        shadowView.getLayoutParams().width=(widgetWidth * 3/4) ;
        shadowView.getLayoutParams().height=(widgetWidth * 3 / 4 * BANNER_HEIGHT / BANNER_WIDTH);

        GlideUtils.loadRounded(mContext, itemBanner.coverUrl, (widgetWidth * 3 / 4), widgetWidth * 3 / 4 * BANNER_HEIGHT / BANNER_WIDTH , R.drawable.cover_stub_banner_splash, trackImage, R.color.main_background, RoundCornersTransform.ALL);

        itemView.setOnClickListener((View v) -> {
            // A null entry still gets a page, but taps on it do nothing.
            if(itemBanner!=null){
                BannerClickUtil.clickOnBanner(mContext, itemBanner);
            }
        });


        // The page is attached here and returned as its own key, which is what isViewFromObject's
        // identity check relies on.
        container.addView(itemView);
        container.requestLayout();
        itemView.requestLayout();
        trackImage.requestLayout();

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of pager_item to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }


    /**
     * Reads the display size in pixels; only widgetWidth feeds the page sizes above.
     */
    private void calculateSizes(){
        WindowManager  wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widgetWidth=size.x;

        int defaultCoverSize=(int) mContext.getResources().getDimension(R.dimen.cover_s);
        widgetHeight=(size.y-defaultCoverSize-getStatusBarHeight())/4;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // The status bar height is looked up by its platform resource name; when the id is not
        // found it stays 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
