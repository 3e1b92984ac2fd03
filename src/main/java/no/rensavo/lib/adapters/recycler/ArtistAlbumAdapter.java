/*
 * Lays out an album page in a RecyclerView from one ArtistAlbumAdapterModel: a header row, a
 * button row, the track rows, an optional review title with its reviews, then album sections.
 * getItemViewType turns a position into a view type by comparing it with the model's counts.
 * onCreateViewHolder builds the matching holder through each holder's getHolder factory, and
 * onBindViewHolder turns the position back into an index into the model's lists. getItemCount and
 * these three methods all read the same model counts, so the model has to stay as it is between
 * calls or the adapter has to be notified when it changes.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.splashmusic.R;

import no.rensavo.lib.adapters.holders.AlbumButtonsHolder;
import no.rensavo.lib.adapters.holders.AlbumHeaderHolder;
import no.rensavo.lib.adapters.holders.ReviewHolder;
import no.rensavo.lib.adapters.holders.SimpleTitleHolder;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.model.recycler.ArtistAlbumAdapterModel;

public class ArtistAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids only need to be distinct from one another; getItemViewType returns them and
     * both switches below key on them.
     */
    private static final int VIEW_TRACK = 3;
    private static final int VIEW_HEADER = 24;
    private static final int VIEW_BUTTONS = 12;
    private static final int VIEW_TITLE = 22;
    private static final int VIEW_REVIEW = 29;
    private static final int VIEW_SECTION = 31;

    /**
     * Used both to build every holder and to resolve string resources while binding.
     */
    private AppCompatActivity mContext;

    private ArtistAlbumAdapterModel mArtistAlbumAdapterModel;

    public ArtistAlbumAdapter(AppCompatActivity context, ArtistAlbumAdapterModel ArtistAlbumAdapterModel) {
        this.mContext = context;
        this.mArtistAlbumAdapterModel = ArtistAlbumAdapterModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the six view type constants are accepted; any other viewType throws.
        switch(viewType) {
            case VIEW_HEADER:
                return AlbumHeaderHolder.getHolder(mContext, parent);
            case VIEW_BUTTONS:
                return AlbumButtonsHolder.getHolder(mContext, parent);
            case VIEW_TRACK:
                return ListsTrackHolder.getHolder(mContext, parent);
            case VIEW_REVIEW:
                return ReviewHolder.getHolder(mContext, parent, true);
            case VIEW_TITLE:
                return SimpleTitleHolder.getHolder(mContext, parent);
            case VIEW_SECTION:
                return SectionHolder.AlbumSectionHolder.getHolder(mContext, parent);
            default:
                throw new IllegalStateException("Illegal view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_HEADER:
                ((AlbumHeaderHolder)holder).bind(mArtistAlbumAdapterModel.getAlbumType());
                break;
            case VIEW_BUTTONS:
                ((AlbumButtonsHolder)holder).bind(mArtistAlbumAdapterModel.getAlbumType());
                break;
            case VIEW_TRACK:
                ((ListsTrackHolder)holder).bind(mArtistAlbumAdapterModel.getTracks(), position - 2,false,null);
                break;
            case VIEW_REVIEW:
                ((ReviewHolder)holder).bind(mArtistAlbumAdapterModel.getReviewByPosition(position - 3 - mArtistAlbumAdapterModel.getTrackCount()));
                break;
            case VIEW_TITLE:
                ((SimpleTitleHolder)holder).bind(mContext.getResources().getString(R.string.reviews));
                break;
            case VIEW_SECTION: {
                SectionHolder sectionHolder = (SectionHolder) holder;
                // The first row after tracks and reviews lists the artist's other albums when the
                // model counted a row for them. Any other section shows similar albums when there
                // are some, and other albums otherwise.
                if (position == mArtistAlbumAdapterModel.getTrackCount() + mArtistAlbumAdapterModel.getAllViewReviewCount() + 2
                        && mArtistAlbumAdapterModel.getOtherCount() != 0) {
                    sectionHolder.bindList(mArtistAlbumAdapterModel.getOtherAlbums(), String.format(mContext.getResources().getString(R.string.more_by) ,mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artist), false);
                } else if (mArtistAlbumAdapterModel.getSimilarCount() != 0) {
                    sectionHolder.bindList(mArtistAlbumAdapterModel.getSimilarAlbums(), String.format(mContext.getResources().getString(R.string.similar_to), mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().title), false);
                } else {
                    sectionHolder.bindList(mArtistAlbumAdapterModel.getOtherAlbums(), String.format(mContext.getResources().getString(R.string.more_by), mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artist), false);
                }
                break;
            }
            default:
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Each model count adds its rows after the fixed two; the all-view review count already
        // includes the review title row, as the ranges in getItemViewType show.
        return 2//2: header and buttons
                + mArtistAlbumAdapterModel.getTrackCount()
                + mArtistAlbumAdapterModel.getAllViewReviewCount()
                + mArtistAlbumAdapterModel.getSimilarCount()
                + mArtistAlbumAdapterModel.getOtherCount()
                + mArtistAlbumAdapterModel.getBioCount();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        int type = -1;
        if (position == 0) {
            type = VIEW_HEADER;
        } else if (position == 1) {
            type = VIEW_BUTTONS;
        } else if (position < mArtistAlbumAdapterModel.getTrackCount() + 2) {
            type = VIEW_TRACK;
        } else {
            // The review title appears only when there are reviews; otherwise this position falls
            // through to the section check and becomes the first section.
            if (position == mArtistAlbumAdapterModel.getTrackCount() + 2
                    && mArtistAlbumAdapterModel.getAllViewReviewCount() != 0) {
                type = VIEW_TITLE;//review title
            } else if (position > mArtistAlbumAdapterModel.getTrackCount() + 2
                    && position < mArtistAlbumAdapterModel.getTrackCount() + mArtistAlbumAdapterModel.getAllViewReviewCount() + 2) {
                type = VIEW_REVIEW;
            } else if (position >= mArtistAlbumAdapterModel.getTrackCount() + mArtistAlbumAdapterModel.getAllViewReviewCount() + 2
                    && position < getItemCount() - mArtistAlbumAdapterModel.getBioCount()//bio items are last
                    ) {
                type = VIEW_SECTION;
            }
        }
        return type;
    }
}
