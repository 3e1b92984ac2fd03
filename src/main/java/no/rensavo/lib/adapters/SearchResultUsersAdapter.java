/*
 * Shows user search results as name rows with a stub cover, followed by one footer row. User rows
 * are inflated and bound here through a small ViewHolder kept in the row's tag. The footer asks
 * UserSearcher for the next page the first time it is drawn, or after noMoreResults() shows an end
 * row that reports an empty search. The caller drives paging with addUsers(), canBeContinued(),
 * noMoreResults() and clearResults(), which share the two flags with the footer.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.manager.UserSearcher;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Helper ListView adapter to search for users, supporting pagination via
 * a loading view at the bottom of the list
 */

public class SearchResultUsersAdapter extends ArrayAdapter<User> {
    /**
     * The same list object the base adapter holds, so clear() empties it.
     */
    List<User> items;
    final LayoutInflater inflater;
    Context ctx;

    /**
     * Set when the footer requests a page; reset by canBeContinued() and clearResults() but not by
     * noMoreResults().
     */
    private boolean m_firedSearchEvent = false;
    /**
     * True shows the loading footer; false shows the end footer.
     */
    private boolean m_moreResults = true;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_NO_MORE_RESULTS = 2;
    /**
     * Three view types so ListView recycles user rows and footers separately.
     */
    private static final int TYPE_MAX_COUNT = TYPE_NO_MORE_RESULTS + 1;

    public SearchResultUsersAdapter(Context ctx, List<User> users) {
        super(ctx, R.layout.listitem_artist, users);
        this.ctx = ctx;
        this.items = users;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Adds the footer position: 3 users give 4 rows.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            if (m_moreResults)
                return TYPE_LOADING;
            else
                return TYPE_NO_MORE_RESULTS;
        }

        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                return getUserView(position, convertView, parent);

            case TYPE_LOADING:
                return getNextResultsRow(position, convertView, parent);

            case TYPE_NO_MORE_RESULTS:
                return noMoreResultsRow(position, convertView, parent);
        }

        return convertView;
    }

    private View getUserView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        User user = items.get(position);

        // A missing view or one without a holder tag gets a newly inflated row; the holder caches
        // its two child views for later binds.
        if (convertView == null || convertView.getTag() == null) {
            // Inflated against parent without attaching, so the row's layout parameters suit the
            // list.
            view = inflater.inflate(R.layout.listitem_artist, parent, false);
            holder = new ViewHolder();

            holder.txtName = view.findViewById(R.id.txtArtistName);
            holder.imgCover = view.findViewById(R.id.imgCover);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        // A missing first name becomes one space and a missing last name adds nothing: first and
        // last give "first last", last alone gives two spaces before it, and neither gives a
        // single space.
        holder.txtName.setText((ValidationUtils.present(user.firstname) ? user.firstname : " ")
                + (ValidationUtils.present(user.lastname) ? (" " + user.lastname) : ""));

        // Every row gets the stub cover, so a recycled row never keeps another image.
        holder.imgCover.setImageResource(R.drawable.cover_stub_256);

        return view;
    }

    private View noMoreResultsRow(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.no_more_results, null);
        } else {
            view = convertView;
        }

        // The nothing-found text is chosen on every draw, whether the footer is new or recycled.
        TextView message = (TextView) view.findViewById(R.id.txtMessage);
        if (items.size() == 0)
            message.setText(R.string.search_nothing_found);
        else
            message.setText("");

        return view;

    }

    private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
        View view;

        // The first draw of the loading footer requests the next page; later draws wait for
        // canBeContinued() or clearResults().
        if (!m_firedSearchEvent && !items.isEmpty()) {
            UserSearcher.get().continueSearch();
            m_firedSearchEvent = true;
        }

        if (convertView == null)
            view = inflater.inflate(R.layout.next_results, null);
        else
            view = convertView;

        return view;

    }

    public void canBeContinued() {
        m_firedSearchEvent = false;
        m_moreResults = true;
    }

    public void noMoreResults() {
        // The request flag is left set, so no page is requested until canBeContinued() or
        // clearResults().
        m_moreResults = false;
    }

    public void addUsers(ArrayList<User> moreUsers) {
        // Appends to the shared list and redraws, pushing the footer below the new users.
        items.addAll(moreUsers);
        notifyDataSetChanged();
    }

    public void clearResults() {
        m_firedSearchEvent = false;
        m_moreResults = true;
        clear();
    }


    public List<User> getItems() {
        return items;
    }

    /**
     * Caches the row's name text and cover image so binding skips view lookups.
     */
    class ViewHolder {
        TextView txtName;
        ImageView imgCover;
    }
}
