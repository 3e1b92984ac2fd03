/*
 * Shows a list of banners, each row a full-width image whose height follows the display width, and
 * reports taps and long presses to a listener. The constructor reads the display size once.
 * bindView uses that size for the row height, loads the banner cover with Glide over a stub image
 * and installs click handlers that share one debounce timestamp across all rows. Each position is
 * a banner row whose data comes from the model at the same index.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.recycler.BannersAdapterModel;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

@Deprecated
public class BannersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_BANNER = 1;

    /**
     * Minimum gap in milliseconds between two accepted clicks or long clicks.
     */
    private static final long CLICK_TIME_INTERVAL = 300;

    private int widgetWidth = 0;

    private Context mContext;

    /**
     * Shared by every row and by both kinds of press, so one accepted press blocks all others for
     * CLICK_TIME_INTERVAL.
     */
    private long mLastClickTime;

    private BannersAdapterModel mBannersAdapterModel;

    public BannersAdapter(Context context, BannersAdapterModel bannersAdapterModel, boolean isTv) {
        // Starting from construction time means presses within the first 300 ms after the adapter
        // is created are ignored.
        mLastClickTime = System.currentTimeMillis();
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mBannersAdapterModel = bannersAdapterModel;
        //Take the full screen width
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widgetWidth = size.x;

        // @Deprecated has runtime retention, so this finds the class's own annotation and logs a
        // debug line each time an adapter is built.
        if(getClass().getAnnotation(Deprecated.class) != null){
            Logger.d(".deprecated    ", getClass().getSimpleName()+" has Deprecated annotation");
        }
    }

    private LayoutInflater mInflater;

    /**
     * Both click handlers call this without a check, so it must be set before the first accepted
     * press.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onBannerClicked(Banner banner, int position);
        boolean onBannerLongClicked(Banner banner);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == VIEW_HEADER){
            View headerView = mInflater.inflate(R.layout.view_album_header_new, parent, false);
            holder = new HeaderItem(headerView);
        } else if (viewType == VIEW_BANNER) {
            View bannerView = mInflater.inflate(R.layout.listitem_banner_lists, parent, false);
            holder = new BannerItem(bannerView);
        }
        return holder;
    }

    final class BannerItem extends RecyclerView.ViewHolder {
        @BindView(R.id.imgCover) ImageView imgCover;
        View itemView;

        boolean showDownloadIndicator = true;

        BannerItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * This uses banner bg image and holder becomes a very wide image space
         */
        private void bindView(Banner banner) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTime = System.currentTimeMillis();
                    // Presses closer than 300 ms to the last accepted one are dropped without
                    // updating the timestamp, so with taps every 100 ms the ones at 0 and 300 ms
                    // are accepted.
                    if(currentTime - mLastClickTime < CLICK_TIME_INTERVAL){
                        return;
                    }
                    mLastClickTime = currentTime;
                    mOnItemClickListener.onBannerClicked(banner, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    long currentTime = System.currentTimeMillis();
                    if(currentTime - mLastClickTime < CLICK_TIME_INTERVAL){
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                    mLastClickTime = currentTime;
                    return mOnItemClickListener.onBannerLongClicked(banner);
                }
            });

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            // Height is 41% of the screen width, truncated; a display 1080 px wide gives rows 442
            // px tall.
            layoutParams.height = (int)(widgetWidth*0.41);
            itemView.setLayoutParams(layoutParams);

            // Resetting to the stub first keeps a recycled row from showing the previous banner's
            // cover while the new one loads or when this banner has no cover URL.
            imgCover.setImageResource(R.drawable.cover_stub_banner);

            if(ValidationUtils.present(banner.coverUrl)){
                itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(itemView.getContext(), banner.coverUrl, R.drawable.cover_stub_banner, imgCover);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind; banner rows read the banner at the same index as their
        // position.
        if(!(holder instanceof HeaderItem)) {
            if (holder instanceof BannerItem) {
                ((BannerItem)holder).bindView(this.mBannersAdapterModel.getBannerByPosition(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mBannersAdapterModel.getBannersCount();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        int type = -1;
        // Both branches give VIEW_BANNER, so every row, row 0 included, is a banner, and the
        // header layout is never inflated.
        if(position == 0){
            type = VIEW_BANNER;
        } else {
            type = VIEW_BANNER;
        }
        return type;
    }


    public final class HeaderItem extends RecyclerView.ViewHolder {

        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(Banner banner) {

        }

    }

}
