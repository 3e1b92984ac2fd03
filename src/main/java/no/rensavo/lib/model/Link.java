/*
 * Describes where a tappable item leads: name holds one of the type constants and data holds the
 * matching parsed object, or a plain string for URL. fromJsonV2 picks the pair from whichever key
 * appears in the JSON. The Parcel constructor and writeToParcel switch on name to read and write
 * data with the right type, so name and data must agree.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Link implements Parcelable
{
    /**
     * These values serve both as JSON keys and as the names stored in name, except that the JSON
     * key "playlist" yields PLAYLIST_TYPE or PLAYLIST_INFO.
     */
    public static final String URL          = "url";
    public static final String PLAYLIST_INFO= "playlist_info";
    public static final String PLAYLIST_TYPE= "playlist_type";
    public static final String ARTIST       = "artist";
    public static final String RELEASE      = "release";
    public static final String GROUP_OF_BANNERS = "banner-group";
    public static final String GROUP_OF_ALBUMS  = "release-group";
    public static final String RADIO        = "radio-program";
    public static final String SERIES       = "series";

    private String name;
    /**
     * The type depends on name: a String for URL, otherwise a Parcelable model object, which
     * writeToParcel casts to.
     */
    public Object data;

    /**
     * Keys are checked in a fixed order and each one found overwrites data and name, so the last
     * key present wins; e.g. an object with both "release" and "url" ends up as a URL link holding
     * the string. If no known key is present, name stays null.
     */
    public void fromJsonV2(JSONObject obj, String imgUri) {
        try {
            if (obj.has(RELEASE)) {
                AlbumInfo a = new AlbumInfo();
                a.fromJsonV2(obj.getJSONObject(RELEASE), imgUri);
                data = a;
                setName(RELEASE);
            }

            if (obj.has(ARTIST)) {
                Artist a = new Artist();
                a.fromJsonV2(obj.getJSONObject(ARTIST), imgUri, imgUri, true);
                data = a;
                setName(ARTIST);
            }

            if(obj.has("playlist"))
            {
                // Check if the playlist comes with attached songs.
                if(obj.getJSONObject("playlist").has("tracks"))
                {
                    PlaylistType playlist = new PlaylistType();
                    playlist.fromJsonV2(obj.getJSONObject("playlist"), imgUri);
                    data = playlist;
                    setName(PLAYLIST_TYPE);
                }
                else
                {
                    PlaylistInfo playlist = new PlaylistInfo();
                    playlist.fromJsonV2(obj.getJSONObject("playlist"), imgUri);
                    data = playlist;
                    setName(PLAYLIST_INFO);
                }
            }

            if(obj.has(GROUP_OF_ALBUMS))
            {
                GroupsOfAlbums group = new GroupsOfAlbums();
                group.fromJsonV2(obj.getJSONObject(GROUP_OF_ALBUMS), imgUri);
                data = group;
                setName(GROUP_OF_ALBUMS);
            }

            if(obj.has(GROUP_OF_BANNERS))
            {
                GroupsOfBanners bannerGroup = new GroupsOfBanners();
                bannerGroup.fromJsonV2(obj.getJSONObject(GROUP_OF_BANNERS), imgUri);
                data = bannerGroup;
                setName(GROUP_OF_BANNERS);
            }

            if(obj.has(RADIO))
            {
                Program program = new Program();
                program.fromJsonV2(obj.getJSONObject(RADIO), imgUri);
                data = program;
                setName(RADIO);
            }

            if(obj.has("series"))
            {
                Series series = new Series();
                series.fromJsonV2(obj.getJSONObject("series"), imgUri);
                data = series;
                setName(SERIES);
            }

            if(obj.has(URL))
            {
                String s = obj.getString(URL);
                data = s;
                setName(URL);
            }

        } catch (JSONException e) {
            // A JSONException stops the remaining keys, and data and name keep the pair from the
            // last key that completed.
            Logger.e(".v2api         ", "Link.fromJsonV2  - JSON error", e);
        }

    }

    public Link()
    {
    }

    /**
     * Whoever sets the name must also set data to the matching type, or the cast in writeToParcel
     * fails.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Reads the name first, then data in the form writeToParcel chose for it. An unrecognised name
     * throws IllegalArgumentException, and a null name throws NullPointerException from the string
     * switch.
     */
    protected Link(Parcel in)
    {
        name = in.readString();

        switch(name)
        {
            case RELEASE:
                setData(in, AlbumInfo.class);
                break;

            case ARTIST:
                setData(in, Artist.class);
                break;

            case PLAYLIST_TYPE:
                setData(in, PlaylistType.class);
                break;

            case PLAYLIST_INFO:
                setData(in, PlaylistInfo.class);
                break;

            case GROUP_OF_ALBUMS:
                setData(in, GroupsOfAlbums.class);
                break;

            case GROUP_OF_BANNERS:
                setData(in, GroupsOfBanners.class);
                break;

            case RADIO:
                setData(in, Program.class);
                break;

            case SERIES:
                setData(in, Series.class);
                break;

            case URL:

                data = in.readString();
                break;

            default:
                throw new IllegalArgumentException("No such name " + name);

        }

    }

    /**
     * Uses the target class's loader so readParcelable can find that class's CREATOR.
     */
    private void setData(Parcel in, Class c)
    {
        data = in.readParcelable(c.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);

        // name must be one of the constants before parcelling; a null name makes this string
        // switch throw NullPointerException.
        switch (name)
        {

            case RELEASE:
            case ARTIST:
            case PLAYLIST_INFO:
            case PLAYLIST_TYPE:
            case GROUP_OF_ALBUMS:
            case GROUP_OF_BANNERS:
            case RADIO:
            case SERIES:
                dest.writeParcelable((Parcelable)data, flags);
                break;

            case URL:
                dest.writeString((String)data);
                break;

            default:
                throw new IllegalArgumentException("No such name " + name);
        }
    }

    public static final Creator<Link> CREATOR = new Creator<Link>()
    {

        @Override
        public Link createFromParcel(Parcel in)
        {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size)
        {
            return new Link[size];
        }
    };
}
