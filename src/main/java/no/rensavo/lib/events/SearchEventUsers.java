package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.User;

/**
 * One page of user search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventUsers".
 */
public class SearchEventUsers implements Parcelable {

    private ArrayList<User> users = new ArrayList<>();
    private boolean moreAvailable;
    private boolean initialSearch;

    public SearchEventUsers() {
    }

    protected SearchEventUsers(Parcel in) {
        users = in.createTypedArrayList(User.CREATOR);
        moreAvailable = in.readByte() != 0;
        initialSearch = in.readByte() != 0;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = new ArrayList<>(users);
    }

    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    public void setMoreAvailable(boolean moreAvailable) {
        this.moreAvailable = moreAvailable;
    }

    public boolean isInitialSearch() {
        return initialSearch;
    }

    public void setInitialSearch(boolean initialSearch) {
        this.initialSearch = initialSearch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(users);
        dest.writeByte((byte) (moreAvailable ? 1 : 0));
        dest.writeByte((byte) (initialSearch ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchEventUsers> CREATOR = new Creator<SearchEventUsers>() {
        @Override
        public SearchEventUsers createFromParcel(Parcel in) {
            return new SearchEventUsers(in);
        }

        @Override
        public SearchEventUsers[] newArray(int size) {
            return new SearchEventUsers[size];
        }
    };
}
