/*
 * User page of search results: fixes the item type to User and passes User.CREATOR to the base
 * parcel constructor, so the list comes back as User objects. getUsers returns the stored list
 * itself, while setUsers stores a copy of what it is given.
 */
package no.rensavo.lib.events;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.User;

/**
 * One page of user search results, broadcast on no.rensavo.SEARCH_RESULT as "SearchResultEventUsers".
 */
public class SearchEventUsers extends SearchEvent<User> {

    public SearchEventUsers() {
    }

    protected SearchEventUsers(Parcel in) {
        super(in, User.CREATOR);
    }

    public ArrayList<User> getUsers() {
        return getItems();
    }

    public void setUsers(List<User> users) {
        setItems(users);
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
