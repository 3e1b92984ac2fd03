/*
 * A promotional banner item parsed from JSON: an id, title, cover image URL, visibility flag and a
 * Link saying what the banner opens. It sorts by id and supplies the identity and content checks
 * used for list diffing.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner extends DataType implements ListDiffCallback.DiffComparable<Banner>, Comparable<Banner>
{
    public String id;
    public String title;
    public String coverUrl;
    public Link link = new Link();
    public boolean visible;

    public Banner()
    {
    }

    /**
     * Every key is optional, and img names which entry of the "image" object becomes coverUrl. A
     * JSONException stops the remaining keys, keeps fields already set, and logs the whole object.
     */
    public void fromJsonV2(JSONObject obj, String img)
    {
        try
        {
            if(obj.has("id"))
                id = obj.getString("id");

            if(obj.has("title"))
                title = obj.getString("title");

            if(obj.has("visible"))
                visible = obj.getBoolean("visible");


            if(obj.has("link") ) {
                JSONObject link = obj.getJSONObject("link");
                this.link.fromJsonV2(link, img);
            }

            if(obj.has("image"))
                coverUrl = obj.getJSONObject("image").getString(img);
        }
        catch(JSONException e)
        {
            Logger.e(".v2api         ", "Banner.fromJsonV2  - JSON error", e);
            Logger.i(".v2api         ", "Banner.fromJsonV2  - JSON error Banner json " + obj);
        }
    }

    /**
     * Field order must match writeToParcel; visible travels as a byte, 1 for true.
     */
    protected Banner(Parcel in)
    {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        link = in.readParcelable(Link.class.getClassLoader());
        visible = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeParcelable(link, flags);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Banner> CREATOR = new Creator<Banner>()
    {
        @Override
        public Banner createFromParcel(Parcel in)
        {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size)
        {
            return new Banner[size];
        }
    };


    @Override
    public int getType()
    {
        return 9;
    }

    /**
     * Orders by id ignoring case, e.g. "Pop" sorts after "jazz". A null argument counts as equal,
     * and a banner whose own id is null always compares greater.
     */
    @Override
    public int compareTo(Banner genre)
    {
        if(genre == null)
            return 0;

        if(id == null)
            return 1;

        return id.toLowerCase().compareTo(genre.id.toLowerCase());
    }

    /**
     * Two banners are the same item only when this id is non-null and equals the other's id.
     */
    @Override
    public boolean areItemsTheSame(Banner genre)
    {
        if(genre == null)
            return false;

        if(id == null)
            return false;

        return id.equals(genre.id);
    }

    @Override
    public boolean areContentsTheSame(Banner genre)
    {
        // Content equality is delegated to equals, after ruling out a null argument.
        if(genre == null)
            return false;

        return equals(genre);
    }
}
