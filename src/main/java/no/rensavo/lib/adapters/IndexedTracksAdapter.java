/*
 * Adapts a list of tracks to ListView rows and lets a fast-scroll bar jump by the first letter of
 * each title. The constructor scans the list once, maps each upper-cased first letter to its first
 * position and sorts the letters into a section array. The three section methods read only those
 * two structures and never rebuild them. Rows are drawn by a ListsTrackHolder kept in each row
 * view's tag.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Helper ListView adapter to show a simple track item
 */
public class IndexedTracksAdapter extends ArrayAdapter<Track> implements SectionIndexer {
    /**
     * The same list object the base ArrayAdapter was given, so changes made through either are
     * seen by both.
     */
    List<Track> items;
    /**
     * Not read here; the search subclass uses it to inflate its footer rows.
     */
    final LayoutInflater inflater;
    AppCompatActivity ctx;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Maps an upper-cased first letter of a title to the position of the first track that starts
     * with it.
     */
    HashMap<String, Integer> alphaIndexer;

    boolean showDownloadIndicator = true;
    /**
     * Keys of alphaIndexer in sorted order; a section index is an index into this array.
     */
    String[] sections;

    public IndexedTracksAdapter(AppCompatActivity ctx, List<Track> items) {
        super(ctx, R.layout.listitem_simple_track, items);
        this.items = items;
        this.ctx = ctx;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alphaIndexer = new HashMap<>();

        int size = items.size();
        for (int i = 0; i < size; i++) {
            Track track = items.get(i);
            // Null tracks and tracks without a title get no section.
            if (track == null || !ValidationUtils.present(track.title)) {
                continue;
            }

            String s = track.title.substring(0, 1).toUpperCase();

            // Only the first occurrence is kept, so titles beta, Alpha, Bravo give B to 0 and A to
            // 1, even though the list itself is unsorted.
            if (!alphaIndexer.containsKey(s))
                alphaIndexer.put(s, i);
        }

        // For that example the sorted sections are A, B; String order compares character codes.
        ArrayList<String> sectionList = new ArrayList<>(alphaIndexer.keySet());
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With no titled tracks there are no sections, so every jump goes to the top.
        if (sections.length == 0)
            return 0;

        // An index past the end is clamped to the last section: with sections A, B an index of 5
        // returns the position stored for B.
        if (sectionIndex >= sections.length) {
            return alphaIndexer.get(sections[sections.length - 1]);
        }

        return alphaIndexer.get(sections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the tracks, such as a footer row a subclass adds, fall back to section 0.
        if (items.size() <= position)
            return 0;

        if (!ValidationUtils.present(items.get(position)) || !ValidationUtils.present(items.get(position).title))
            return 0;

        // The letter is found by a linear scan of the sorted sections; for Bravo in the example
        // this returns 1, and a letter not among them, as for a track added later, gives 0.
        String s = items.get(position).title.toUpperCase().substring(0, 1);
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(s))
                return i;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListsTrackHolder holder;
        View view = convertView;

        // A tagged convertView already carries its holder, so the row is rebound instead of built
        // again.
        if (convertView != null && convertView.getTag() != null)
            holder = (ListsTrackHolder) convertView.getTag();
        else {
            // The holder creates the row view and is stored in its tag for the next reuse.
            holder = ListsTrackHolder.getHolder(ctx, parent);
            view = holder.itemView;
            view.setTag(holder);
        }

        holder.bind(items, position, false, null);

        return view;
    }

    public void setTracks(ArrayList<Track> tracks) {
        // The base adapter counts the list given to the constructor, so the new tracks replace
        // its contents; they are copied first, as tracks may be that same list. The sections stay
        // those of the first list.
        List<Track> newTracks = new ArrayList<>(tracks);
        items.clear();
        items.addAll(newTracks);
        notifyDataSetChanged();
    }

    public List<Track> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        //no-op. not using click listeners
    }

    public void setShowDownloadIndicator(boolean show) {
        showDownloadIndicator = show;
    }

    public interface OnItemClickListener {
        void onTrackClicked(Track item, int position, View view);

        boolean onTrackLongClicked(Track item, View view);
    }
}
