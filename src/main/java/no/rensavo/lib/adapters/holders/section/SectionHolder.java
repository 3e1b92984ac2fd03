/*
 * Shows one titled, horizontally scrolling row inside a vertical explore list. A holder is built
 * through a static getHolder, which inflates the shared section layout and passes a section type
 * on to the inner SectionAdapter; each nested subclass only fixes that type. The constructor binds
 * the views, then wires a horizontal LinearLayoutManager and an adapter that starts empty.
 * bindList later pushes the items into that adapter and sets the title and the see-all button, and
 * it runs again on each rebind of the holder.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.adapters.holders.ExploreHolder;

/**
 * Holder for horizontal list inside explore list
 */

public class SectionHolder extends ExploreHolder {

    /**
     * Limits section-type parameters to the constants below when lint checks them; SOURCE
     * retention means the annotation leaves nothing in the compiled class.
     */
    @IntDef({ALBUM, ARTIST, GENRE, PLAYLIST, RADIO, RADIO_BANNER_PLAYLIST, PODCAST, ALBUM_GROUP, ROUND_BANNER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SectionItemType {
    }

    public static final int ALBUM = 1;
    public static final int ARTIST = 2;
    public static final int GENRE = 0;
    public static final int PLAYLIST = 3;
    public static final int RADIO = 4;
    public static final int RADIO_BANNER_PLAYLIST = 5;
    public static final int PODCAST = 6;
    public static final int ALBUM_GROUP = 7;
    public static final int ROUND_BANNER = 8;

    /**
     * Running sum of the horizontal scroll deltas reported by the listener in the constructor; it
     * starts at zero for each new holder and bindList does not reset it.
     */
    private int offsetsBeen = 0;

    @BindView(R.id.section_recycler)
    public RecyclerView horizontalList;
    @BindView(R.id.section_title)
    public TextView sectionTitle;
    @BindView(R.id.see_all)
    public TextView seeAll;

    /**
     * Created once per holder with the section type; bindList hands it new items rather than
     * creating a new adapter.
     */
    public SectionAdapter adapter;

    public SectionHolder(View view, @SectionItemType int sectionType, AppCompatActivity activity) {
        super(view, activity);
        // Binding has to run before anything below touches horizontalList, since the bound fields
        // stay null until ButterKnife fills them from the inflated view.
        ButterKnife.bind(this, view);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        horizontalList.setLayoutManager(manager);
        // The adapter starts with an empty list so the row can be laid out before any data arrives
        // through bindList.
        adapter = new SectionAdapter(new ArrayList<>(), sectionType, activity);
        horizontalList.setAdapter(adapter);
        horizontalList.scrollBy(offsetsBeen,0);
        horizontalList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx is positive when scrolling toward the end and negative when scrolling back,
                // so after scrolls of 120 and then -40 pixels the field holds 80.
                offsetsBeen += dx;
            }
        });
    }

    public static SectionHolder getHolder(AppCompatActivity activity, ViewGroup parent, int sectionType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed so layout params are resolved against it.
        return new SectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false), sectionType, activity);
    }

    @Override
    public <T> void bindList(List<T> list, String sectionTitle, boolean isSeeButtonVisible, View.OnClickListener seeButtonListener) {
        // The new list goes to the section adapter first; the notifyDataSetChanged at the end then
        // forces a full rebind of the row's items.
        adapter.notifyDataChanged(list);
        // A null title hides the title view. The non-null branch sets the text and shows the
        // view again.
        if (sectionTitle == null) {
            this.sectionTitle.setVisibility(View.GONE);
        } else {
            this.sectionTitle.setText(sectionTitle);
            this.sectionTitle.setVisibility(View.VISIBLE);
        }
        seeAll.setVisibility(isSeeButtonVisible ? View.VISIBLE : View.GONE);
        // A listener is set only when the button is shown and one is given; otherwise any listener
        // set by an earlier bind of this holder stays attached.
        if (isSeeButtonVisible && seeButtonListener != null) {
            seeAll.setOnClickListener(seeButtonListener);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Every section holder, including each nested subclass, inflates this same layout.
     */
    public static int getLayoutRes() {
        return R.layout.item_explore_section_list;
    }

    /**
     * Its getHolder fixes the type to ARTIST; the constructor itself accepts any type and forwards
     * it unchanged, as in the other nested holders.
     */
    public static class ArtistSectionHolder extends SectionHolder {

        public ArtistSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.ArtistSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.ArtistSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    ARTIST,
                    activity);
        }
    }

    /**
     * Same pattern with GENRE, which is the constant with value 0.
     */
    public static class GenreSectionHolder extends SectionHolder {

        public GenreSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.GenreSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.GenreSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    GENRE,
                    activity);
        }
    }

    public static class PlaylistSectionHolder extends SectionHolder {
        public PlaylistSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.PlaylistSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.PlaylistSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    PLAYLIST,
                    activity);
        }
    }

    public static class PodcastSectionHolder extends SectionHolder {
        public PodcastSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.PodcastSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.PodcastSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    PODCAST,
                    activity);
        }
    }

    public static class RadioStationSectionHolder extends SectionHolder {
        public RadioStationSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.RadioStationSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.RadioStationSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    RADIO,
                    activity);
        }
    }

    public static class RadioBannerPlaylistSectionHolder extends SectionHolder {
        public RadioBannerPlaylistSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.RadioBannerPlaylistSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.RadioBannerPlaylistSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    RADIO_BANNER_PLAYLIST,
                    activity);
        }
    }

    public static class AlbumSectionHolder extends SectionHolder {

        public AlbumSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.AlbumSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.AlbumSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    ALBUM,
                    activity);
        }
    }

    public static class AlbumGroupSectionHolder extends SectionHolder {

        public AlbumGroupSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.AlbumGroupSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.AlbumGroupSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    ALBUM_GROUP,
                    activity);
        }
    }

    /**
     * Last of the fixed-type holders; its getHolder passes ROUND_BANNER.
     */
    public static class RoundBannerSectionHolder extends SectionHolder {

        public RoundBannerSectionHolder(View itemView, @SectionItemType int sectionType, AppCompatActivity activity) {
            super(itemView, sectionType, activity);
        }

        public static SectionHolder.RoundBannerSectionHolder getHolder(AppCompatActivity activity, ViewGroup viewGroup) {
            return new SectionHolder.RoundBannerSectionHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), viewGroup, false),
                    ROUND_BANNER,
                    activity);
        }
    }
}
