/*
 * Shows home-page banners in a looping pager with zoom-out page transitions. The constructor gives
 * a HomepageBannersAdapter an empty list and the pager. Each bindList call then either hides the
 * row when there is nothing to show, or passes the new list to the adapter, styles the pager and,
 * on the first fill, jumps to a page far from both ends.
 */
package no.rensavo.lib.adapters.holders;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.adapters.HomepageBannersAdapter;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.TabStripViewPager;
import no.rensavo.lib.views.ZoomOutPageTransformer;

public class BannerHolder extends ExploreHolder {

    @BindView(R.id.vpTrackOfDay)
    TabStripViewPager vpTrackOfDay;

    private final HomepageBannersAdapter adapterBanners;
    private List<Banner> banners = new ArrayList<>();

    public BannerHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
        // vpTrackOfDay is used right after super returns, so it must already be bound by then.
        adapterBanners = new HomepageBannersAdapter(appCompatActivity, banners, vpTrackOfDay);
        vpTrackOfDay.setAdapter(adapterBanners);
    }

    public static BannerHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        final View v = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new BannerHolder(v, appCompatActivity);
    }

    @Override
    public <T> void bindList(List<T> data, String nextUrl, boolean hasExplicitContent, View.OnClickListener onClickListener) {
        // The cast is unchecked, so callers must pass a list whose elements are Banner objects.
        bindView((List<Banner>) data);
    }

    private void bindView(List<Banner> data) {
        // Null or empty data hides the whole row and returns here, which also keeps banners.size()
        // from being zero in the modulo below.
        if (data == null || data.size() == 0) {
            ValidationUtils.setRVItemVisibility(itemView, false);
            return;
        } else {
            ValidationUtils.setRVItemVisibility(itemView, true);
        }
        vpTrackOfDay.setOffscreenPageLimit(10);
        banners = data;
        adapterBanners.updateBanners(banners);
        // Unit 1 is dip, so this is 80 dp converted to pixels. At density 2.0 it gives 160, the
        // page margin becomes -160, and neighbouring pages overlap the current one.
        int px50 = (int) TypedValue.applyDimension(1, 80, itemView.getContext().getResources().getDisplayMetrics());
        vpTrackOfDay.setPageMargin(-px50);
        vpTrackOfDay.setPageTransformer(true, new ZoomOutPageTransformer());
        // Only a pager still at item 0 is moved, so rebinding does not reset a pager the user has
        // scrolled. The target is always a multiple of the banner count: with 4 banners,
        // 1073741823 % 4 is 3 and the index is 1073741820.
        if (vpTrackOfDay.getCurrentItem() == 0) {
            // start near the middle of the looping pager, aligned to the first banner
            vpTrackOfDay.setCurrentItem(1073741823 - (1073741823 % banners.size()));
        }
    }

    public static int getLayoutRes() {
        return R.layout.view_home_banner;
    }
}
