/*
 * Holds shelves of album groups, lists of rated and favourite albums, and single finished and
 * purchased groups, filled from a positional batch of JSON responses and passed between Android
 * components as a Parcelable. fromJsonV2 reads each response by its index in the batch, appending
 * to the lists or replacing the single groups, and the shelf methods then edit the shelf list by
 * id.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBooksData implements Parcelable
{
    public static final Creator<MyBooksData> CREATOR = new Creator<MyBooksData>() {
        @Override
        public MyBooksData createFromParcel(Parcel in) {
            return new MyBooksData(in);
        }

        @Override
        public MyBooksData[] newArray(int size) {
            return new MyBooksData[size];
        }
    };

    public MyBooksData()
    {
    }

    /**
     * Reads the three lists, then finishedBooks and purchasedBooks, in the order writeToParcel
     * writes them; any other order would hand one field's bytes to another. Lists read here are
     * the ArrayLists createTypedArrayList builds, not synchronized wrappers.
     */
    protected MyBooksData(Parcel in)
    {
        bookshelves = in.createTypedArrayList(GroupsOfAlbums.CREATOR);
        albumsRatedBy = in.createTypedArrayList(AlbumInfo.CREATOR);
        favouriteAlbums = in.createTypedArrayList(AlbumInfo.CREATOR);
        finishedBooks = in.readParcelable(GroupsOfAlbums.class.getClassLoader());
        purchasedBooks = in.readParcelable(GroupsOfAlbums.class.getClassLoader());
    }

    /**
     * Batch entries are matched by position: 0 fills bookshelves from body.groups, 1 fills
     * albumsRatedBy and 2 fills favouriteAlbums from body.releases, 3 sets purchasedBooks and 4
     * sets finishedBooks from body.group; later entries are ignored. Lists are appended to, not
     * cleared, so parsing twice duplicates entries. A missing status or a malformed entry throws
     * JSONException, which ends the loop but keeps what was already parsed.
     */
    public void fromJsonV2(JSONArray jarr, String language)
    {
        try {
            for(int i = 0; i < jarr.length(); ++i) {
                JSONObject jobj = jarr.getJSONObject(i);
                int status = jobj.getInt("status");

                // Statuses below 400 count as success; an entry lacking body or the expected key
                // changes nothing.
                if(status < 400) {
                    if(i == 0) {
                        if(jobj.has("body")) {
                            JSONObject jbody = jobj.getJSONObject("body");
                            if(jbody.has("groups")) {
                                JSONArray javGroups = jbody.getJSONArray("groups");
                                for(int j = 0; j < javGroups.length(); j++) {
                                    JSONObject jGroup = javGroups.getJSONObject(j);
                                    GroupsOfAlbums group = new GroupsOfAlbums();
                                    group.fromJsonV2(jGroup, language);
                                    bookshelves.add(group);
                                }
                            }
                        }
                    } else if(i == 1) {
                        if (jobj.has("body")) {
                            JSONObject jbody = jobj.getJSONObject("body");
                            if (jbody.has("releases")) {
                                JSONArray javReleases = jbody.getJSONArray("releases");
                                for (int j = 0; j < javReleases.length(); j++) {
                                    JSONObject jRelease = javReleases.getJSONObject(j);
                                    AlbumInfo albumInfo = new AlbumInfo();
                                    albumInfo.fromJsonV2(jRelease, language);
                                    albumsRatedBy.add(albumInfo);
                                }
                            }
                        }
                    } else if(i == 2) {
                        if (jobj.has("body")) {
                            JSONObject jbody = jobj.getJSONObject("body");
                            if (jbody.has("releases")) {
                                JSONArray javReleases = jbody.getJSONArray("releases");
                                for (int j = 0; j < javReleases.length(); j++) {
                                    JSONObject jRelease = javReleases.getJSONObject(j);
                                    AlbumInfo albumInfo = new AlbumInfo();
                                    albumInfo.fromJsonV2(jRelease, language);
                                    favouriteAlbums.add(albumInfo);
                                }
                            }
                        }
                    } else if(i == 3) { // purchased books
                        if (jobj.has("body")) {
                            JSONObject jbody = jobj.getJSONObject("body");
                            if (jbody.has("group")) {
                                JSONObject jGroup = jbody.getJSONObject("group");
                                purchasedBooks = new GroupsOfAlbums();
                                purchasedBooks.fromJsonV2(jGroup, language);
                            }
                        }
                    } else if(i == 4) { // finished books
                        if (jobj.has("body")) {
                            JSONObject jbody = jobj.getJSONObject("body");
                            if (jbody.has("group")) {
                                JSONObject jGroup = jbody.getJSONObject("group");
                                finishedBooks = new GroupsOfAlbums();
                                finishedBooks.fromJsonV2(jGroup, language);
                            }
                        }
                    }
                } else {
                    // A failed entry leaves its field as it was, except a 403 at index 3, which
                    // stores a GroupsOfAlbums built from "-1" so callers can tell it apart from a
                    // null purchasedBooks. Example: 403 at index 3 gives that instance; 500 there
                    // keeps purchasedBooks unchanged.
                    if(i == 3 && status == 403) {
                        purchasedBooks = new GroupsOfAlbums("-1");
                    }
                }
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    public List<GroupsOfAlbums> getBookshelves() {
        return bookshelves;
    }

    public List<AlbumInfo> getAlbumRatedBy() {
        return albumsRatedBy;
    }

    public List<AlbumInfo> getFavouriteAlbums() {
        return favouriteAlbums;
    }

    public GroupsOfAlbums getPurchasedBooks() {
        return purchasedBooks;
    }

    public GroupsOfAlbums getFinishedBooks() {
        return finishedBooks;
    }

    /**
     * Replaces the list object itself, so later shelf edits act on the list passed here.
     */
    public void setBookshelves(List<GroupsOfAlbums> bookshelves) {
        this.bookshelves = bookshelves;
    }

    /**
     * Appends only when no shelf has an equal id, checking every entry; null is ignored. Example:
     * with ids "a" and "b", adding "b" changes nothing, while "c" becomes the third entry.
     */
    public void addBookshelve(GroupsOfAlbums bookshelve) {
        if(bookshelve == null) {
            return;
        }

        boolean notExists = true;
        for(int i = 0 ; i < bookshelves.size(); i++) {
            if(bookshelves.get(i).id.equals(bookshelve.id))
                notExists = false;
        }
        if(notExists) {
            bookshelves.add(bookshelve);
        }
    }

    /**
     * Puts the new shelf at the index of the first one with the same id, keeping list order; if no
     * id matches, nothing is added.
     */
    public void updateBookshelve(GroupsOfAlbums bookshelve) {
        if(bookshelve == null) {
            return;
        }

        for(int i = 0 ; i < bookshelves.size(); i++) {
            if(bookshelves.get(i).id.equals(bookshelve.id)) {
                bookshelves.remove(i);
                bookshelves.add(i, bookshelve);
                break;
            }
        }
    }

    /**
     * Returns without change unless ValidationUtils.present accepts the id, then removes only the
     * first shelf with that id.
     */
    public void deleteBookshelve(String id) {
        if(!ValidationUtils.present(id)) {
            return;
        }

        for(int i = 0 ; i < bookshelves.size(); i++) {
            if(bookshelves.get(i).id.equals(id)) {
                bookshelves.remove(i);
                break;
            }
        }
    }

    public void setFavouriteAlbums(List<AlbumInfo> favouriteAlbums) {
        this.favouriteAlbums = favouriteAlbums;
    }

    public void setAlbumRatedBy(List<AlbumInfo> albumsRatedBy) {
        this.albumsRatedBy = albumsRatedBy;
    }

    public void setFinishedBooks(GroupsOfAlbums finishedBooks) {
        this.finishedBooks = finishedBooks;
    }

    public void setPurchasedBooks(GroupsOfAlbums purchasedBooks) {
        this.purchasedBooks = purchasedBooks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the parcel format; writeParcelable writes a null single group as null,
     * and it is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bookshelves);
        dest.writeTypedList(albumsRatedBy);
        dest.writeTypedList(favouriteAlbums);
        dest.writeParcelable(finishedBooks, flags);
        dest.writeParcelable(purchasedBooks, flags);
    }

    /**
     * Lists start empty inside Collections.synchronizedList, which locks each single call; a scan
     * and then an add in the shelf methods are separate calls.
     */
    private List<GroupsOfAlbums> bookshelves = Collections.synchronizedList(new ArrayList<GroupsOfAlbums>());
    private List<AlbumInfo> albumsRatedBy = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    private List<AlbumInfo> favouriteAlbums = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    /**
     * Stay null until fromJsonV2, a setter or the parcel constructor sets them.
     */
    private GroupsOfAlbums finishedBooks = null;
    private GroupsOfAlbums purchasedBooks = null;
}
