/*
 * Models an activity event that links a source entity to a target entity, for example a user
 * acting on a playlist. Each side is stored as a plain Object whose real class is chosen by a type
 * string that matches one of the constants at the end of the class. fromJsonV2 reads the type
 * strings before their objects and passes each nested object to parseObject, which builds the
 * matching model. writeToParcel and the Parcel constructor use the same type strings to pick the
 * cast and class loader, and they throw for a type they don't know.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEvent implements Parcelable {

    public String id;
    public String title;
    /**
     * These hold a User, GroupsOfAlbums, Artist, AlbumType or PlaylistType, depending on
     * source_type and target_type, or null if the type was not recognised.
     */
    public Object source, target;
    public String source_type;
    public String target_type;
    public String action_id;
    public String created;


    /**
     * Every key is optional. Any key that is absent leaves its field unchanged, and sourceImage
     * and beatDB are passed on to the nested parsers.
     */
    public void fromJsonV2(JSONObject jsonObject, String sourceImage, BeatDB beatDB) {
        try {
            if (jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }

            if (jsonObject.has("created")) {
                created = jsonObject.getString("created");
            }

            if (jsonObject.has("action_id")) {
                action_id = jsonObject.getString("action_id");
            }
            // source_type must be read before source, because parseObject uses it to decide which
            // class to build.
            if (jsonObject.has("source_type")) {
                source_type = jsonObject.getString("source_type");
            }
            if (jsonObject.has("source")) {
                source = parseObject(jsonObject, "source", sourceImage, source_type, beatDB);
            }
            // In the same way, target_type is read before target.
            if (jsonObject.has("target_type")) {
                target_type = jsonObject.getString("target_type");
            }
            if (jsonObject.has("target")) {
                target = parseObject(jsonObject, "target", sourceImage, target_type, beatDB);
            }
        } catch (JSONException e) {
            // A JSON error stops parsing at that point, and any fields already assigned keep their
            // values.
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2 - JSON error", e);

        }
    }

    /**
     * Builds the model object for the nested JSON under the given key, with type choosing the
     * class. The nested value is read as text and parsed again into a JSONObject.
     */
    private Object parseObject(JSONObject jsonObject, String target, String sourceImage, String type, BeatDB beatDB) throws JSONException {
        Object targetObject = null;
        if (jsonObject.has(target)) {
            JSONObject targetJsonObject = new JSONObject(jsonObject.getString(target));
            // A null type is replaced by an empty string, which matches no case. For example,
            // source_type = null leaves source as null.
            switch (type != null ? type : "") {
                case USER: {
                    User tmp = new User();
                    tmp.fromJsonV2(targetJsonObject, beatDB);
                    targetObject = tmp;
                    break;
                }
                case RELEASE_GROUP: {
                    GroupsOfAlbums tmp = new GroupsOfAlbums();
                    tmp.fromJsonV2(targetJsonObject, sourceImage);
                    targetObject = tmp;
                    break;
                }
                case ARTIST: {
                    Artist tmp = new Artist();
                    tmp.fromJsonV2(targetJsonObject, sourceImage, sourceImage, true);
                    targetObject = tmp;
                    break;
                }
                case RELEASE: {
                    AlbumType tmp = new AlbumType();
                    tmp.fromJsonV2(targetJsonObject, sourceImage);
                    targetObject = tmp;
                    break;
                }
                case PLAYLIST: {
                    PlaylistType tmp = new PlaylistType();
                    tmp.fromJsonV2(targetJsonObject, sourceImage);
                    targetObject = tmp;
                    break;
                }
            }

        }
        return targetObject;
    }

    /**
     * Compares every field, including source and target through their own equals methods.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserEvent userEvent = (UserEvent) o;

        if (id != null ? !id.equals(userEvent.id) : userEvent.id != null) return false;
        if (title != null ? !title.equals(userEvent.title) : userEvent.title != null) return false;
        if (created != null ? !created.equals(userEvent.created) : userEvent.created != null)
            return false;
        if (source_type != null ? !source_type.equals(userEvent.source_type) : userEvent.source_type != null)
            return false;
        if (source != null ? !source.equals(userEvent.source) : userEvent.source != null)
            return false;
        if (action_id != null ? !action_id.equals(userEvent.action_id) : userEvent.action_id != null)
            return false;
        if (target_type != null ? !target_type.equals(userEvent.target_type) : userEvent.target_type != null)
            return false;
        return target != null ? target.equals(userEvent.target) : userEvent.target == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (source_type != null ? source_type.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (action_id != null ? action_id.hashCode() : 0);
        result = 31 * result + (target_type != null ? target_type.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return result;
    }

    /**
     * Writes six strings and then source and target. The Parcel constructor reads them back in
     * this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.created);
        dest.writeString(this.source_type);
        dest.writeString(this.action_id);
        dest.writeString(this.target_type);

        // A null type string makes this switch throw NullPointerException, and an unknown type
        // throws IllegalArgumentException. An object that doesn't match its type string fails the
        // cast with ClassCastException.
        switch (this.source_type) {
            case USER:
                dest.writeParcelable((User) this.source, flags);
                break;
            case RELEASE_GROUP:
                dest.writeParcelable((GroupsOfAlbums) this.source, flags);
                break;
            case ARTIST:
                dest.writeParcelable((Artist) this.source, flags);
                break;
            case RELEASE:
                dest.writeParcelable((AlbumType) this.source, flags);
                break;
            case PLAYLIST:
                dest.writeParcelable((PlaylistType) this.source, flags);
                break;
            default:
                throw new IllegalArgumentException("No such source_type : " + this.source_type);
        }

        switch (this.target_type) {
            case USER:
                dest.writeParcelable((User) this.target, flags);
                break;
            case RELEASE_GROUP:
                dest.writeParcelable((GroupsOfAlbums) this.target, flags);
                break;
            case ARTIST:
                dest.writeParcelable((Artist) this.target, flags);
                break;
            case RELEASE:
                dest.writeParcelable((AlbumType) this.target, flags);
                break;
            case PLAYLIST:
                dest.writeParcelable((PlaylistType) this.target, flags);
                break;
            default:
                throw new IllegalArgumentException("No such target_type : " + this.target_type);
        }
    }

    public UserEvent() {
    }

    /**
     * Reads the strings first, because source_type and target_type must be known before the
     * matching class loader can be chosen.
     */
    protected UserEvent(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.created = in.readString();
        this.source_type = in.readString();
        this.action_id = in.readString();
        this.target_type = in.readString();

        // Only the five listed types can be read back. Any other value throws, just as it does in
        // writeToParcel.
        switch (this.source_type) {
            case USER:
                this.source = in.readParcelable(User.class.getClassLoader());
                break;
            case RELEASE_GROUP:
                this.source = in.readParcelable(GroupsOfAlbums.class.getClassLoader());
                break;
            case ARTIST:
                this.source = in.readParcelable(Artist.class.getClassLoader());
                break;
            case RELEASE:
                this.source = in.readParcelable(AlbumType.class.getClassLoader());
                break;
            case PLAYLIST:
                this.source = in.readParcelable(PlaylistType.class.getClassLoader());
                break;
            default:
                throw new IllegalArgumentException("No such source_type : " + this.source_type);
        }

        switch (this.target_type) {
            case USER:
                this.target = in.readParcelable(User.class.getClassLoader());
                break;
            case RELEASE_GROUP:
                this.target = in.readParcelable(GroupsOfAlbums.class.getClassLoader());
                break;
            case ARTIST:
                this.target = in.readParcelable(Artist.class.getClassLoader());
                break;
            case RELEASE:
                this.target = in.readParcelable(AlbumType.class.getClassLoader());
                break;
            case PLAYLIST:
                this.target = in.readParcelable(PlaylistType.class.getClassLoader());
                break;
            default:
                throw new IllegalArgumentException("No such target_type : " + this.target_type);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserEvent> CREATOR = new Creator<UserEvent>() {
        @Override
        public UserEvent createFromParcel(Parcel source) {
            return new UserEvent(source);
        }

        @Override
        public UserEvent[] newArray(int size) {
            return new UserEvent[size];
        }
    };

    /**
     * Type strings shared by parseObject, writeToParcel and the Parcel constructor. They must be
     * compile-time constants so they can be used as switch case labels.
     */
    public static final String USER = "user";
    public static final String RELEASE_GROUP = "release-group";
    public static final String ARTIST = "artist";
    public static final String RELEASE = "release";
    public static final String PLAYLIST = "playlist";
}
