/*
 * Collects what one release page shows: the release itself, the user's own rating, other ratings,
 * bookmarks and related releases. fromJsonV2 fills these from a positional array of API replies
 * and marks the release as still in the catalog in the given database. The setters replace list
 * contents in place, so references returned by the getters stay current. Parcel reading and
 * writing use the same field order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookData implements Parcelable
{
    /**
     * The three lists are synchronized and are reassigned only in the Parcel constructor, which
     * wraps them again; the setters only clear and refill them.
     */
    private List<AlbumInfo>   relatedReleases   = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    private List<Bookmark>    bookmarks         = Collections.synchronizedList(new ArrayList<Bookmark>());
    private List<Rating>      ratings           = Collections.synchronizedList(new ArrayList<Rating>());
    /**
     * Null means the user has no rating, also when setUserRatings receives a rating whose id is
     * "-1".
     */
    private Rating            userRatings       = null;
    private AlbumType         album             = null;

    public BookData()
    {
    }

    /**
     * Reads in the order writeToParcel writes, and wraps each list in synchronizedList so it
     * behaves like the field initializers.
     */
    protected BookData(Parcel in)
    {
        relatedReleases = Collections.synchronizedList(in.createTypedArrayList(AlbumInfo.CREATOR));
        bookmarks = Collections.synchronizedList(in.createTypedArrayList(Bookmark.CREATOR));
        ratings = Collections.synchronizedList(in.createTypedArrayList(Rating.CREATOR));
        userRatings = in.readParcelable(Rating.class.getClassLoader());
        album = in.readParcelable(AlbumType.class.getClassLoader());
    }

    public static final Creator<BookData> CREATOR = new Creator<BookData>()
    {
        @Override
        public BookData createFromParcel(Parcel in)
        {
            return new BookData(in);
        }

        @Override
        public BookData[] newArray(int size)
        {
            return new BookData[size];
        }
    };

    /**
     * A reply's meaning depends on its index: 0 is the release, 1 the user's rating, 2 other
     * ratings, 3 bookmarks and 4 related releases; later indexes are ignored. Indexes 2 and 3
     * append to their lists, while 4 replaces its list.
     */
    public void fromJsonV2(JSONArray rs, String url, BeatDB db) {
        try {
            JSONObject reply;
            int i;

            for (i = 0; i < rs.length(); i++) {
                reply = rs.getJSONObject(i);

                // Check if got error
                if (reply.getInt("status") >= 400) {
                    // An error reply skips only its own index, e.g. a 404 at index 1 leaves
                    // userRatings unchanged while ratings, bookmarks and related releases are
                    // still read.
                    continue; // Error
                }

                if (i == 0) {
                    JSONObject body;
                    if (reply.has("body")) {
                        body = reply.getJSONObject("body");

                        if (body.has("release")) {
                            JSONObject js = body.getJSONObject("release");
                            album = new AlbumType();
                            album.fromJsonV2(js, url);
                            // A release that parses is flagged in db as not removed from the
                            // catalog, keyed by its id.
                            db.setRemovedFromCatalog(album.getId(), false);
                        }
                    }

                } else if (i == 1) { // user ratings
                    JSONObject body, js;
                    JSONArray es;

                    if (reply.has("body")) {
                        body = reply.getJSONObject("body");
                        if (body.has("ratings")) {
                            es = body.getJSONArray("ratings");
                            // Each entry overwrites userRatings, so with two entries only the
                            // second is kept; this path bypasses setUserRatings and therefore its
                            // "-1" check.
                            for (int j = 0; j < es.length(); j++) {
                                js = es.getJSONObject(j);
                                userRatings = new Rating();
                                userRatings.fromJsonV2(js);
                            }
                        }
                    }
                } else if (i == 2) {
                    JSONObject body, js;
                    JSONArray es;

                    if (reply.has("body")) {
                        body = reply.getJSONObject("body");
                        if (body.has("ratings")) {
                            es = body.getJSONArray("ratings");
                            for (int j = 0; j < es.length(); j++) {
                                js = es.getJSONObject(j);
                                Rating rate = new Rating();
                                rate.fromJsonV2(js);
                                ratings.add(rate);
                            }
                        }
                    }
                } else if (i == 3) {
                    JSONObject body, js;
                    JSONArray es;
                    if (reply.has("body")) {
                        body = reply.getJSONObject("body");
                        if (body.has("bookmarks")) {
                            es = body.getJSONArray("bookmarks");
                            for (int j = 0; j < es.length(); j++) {
                                js = es.getJSONObject(j);
                                Bookmark marks = new Bookmark();
                                marks.fromJsonV2(js);
                                bookmarks.add(marks);
                            }
                        }
                    }
                } else if (i == 4) {
                    JSONObject body;
                    ArrayList<AlbumInfo> albums;
                    AlbumInfo album;
                    JSONObject js;
                    JSONArray smallGif;
                    if (reply.has("body")) {
                        // A malformed related-releases body is logged here and leaves
                        // relatedReleases unchanged, because setRelatedReleases runs only after
                        // every entry has parsed.
                        try {
                            body = reply.getJSONObject("body");
                            if (body.has("releases")) {
                                smallGif = body.getJSONArray("releases");
                                albums = new ArrayList<>();
                                for (int item = 0; item < smallGif.length(); item++) {
                                    js = smallGif.getJSONObject(item);
                                    album = new AlbumInfo();
                                    album.fromJsonV2(js, url);
                                    albums.add(album);
                                }

                                setRelatedReleases(albums);
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            // Any other JSONException stops the remaining replies; what earlier indexes filled in
            // stays.
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    public AlbumType getAlbum()
    {
        return album;
    }

    public Rating getUserRatings()
    {
        return userRatings;
    }

    public List<Rating> getRatings()
    {
        return ratings;
    }

    public List<Bookmark> getBookmarks()
    {
        return bookmarks;
    }

    public List<AlbumInfo> getRelatedReleases()
    {
        return relatedReleases;
    }

    public void setAlbum(AlbumType album)
    {
        this.album = album;
    }

    public void setUserRatings(Rating userRatings)
    {
        // A rating whose id is "-1" is stored as no rating; a non-null rating must carry a
        // non-null id, since equals is called on it.
        if(userRatings != null && userRatings.id.equals("-1"))
        {
            this.userRatings = null;
        }
        else
            this.userRatings = userRatings;
    }

    /**
     * Clears and refills the existing list so its identity is kept. Passing the list returned by
     * getRelatedReleases would clear it before copying and leave it empty.
     */
    public void setRelatedReleases(List<AlbumInfo> albums)
    {
        relatedReleases.clear();
        relatedReleases.addAll(albums);
    }

    /**
     * Same in-place replacement as setRelatedReleases, with the same rule about passing the
     * getter's own list.
     */
    public void setBookmarks(List<Bookmark> bookmarks)
    {
        this.bookmarks.clear();
        this.bookmarks.addAll(bookmarks);
    }

    public void setRatings(List<Rating> ratings)
    {
        this.ratings.clear();
        this.ratings.addAll(ratings);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match the Parcel constructor; userRatings and album may be null, which
        // writeParcelable records and readParcelable restores as null.
        dest.writeTypedList(relatedReleases);
        dest.writeTypedList(bookmarks);
        dest.writeTypedList(ratings);
        dest.writeParcelable(userRatings, flags);
        dest.writeParcelable(album, flags);
    }
}
