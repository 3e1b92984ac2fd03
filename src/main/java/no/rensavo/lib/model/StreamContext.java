/*
 * Pairs an entity id with one of a fixed set of entity types, giving the pair value equality, a
 * "type/id" string form and a parcel form.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamContext implements Parcelable {

    /**
     * Each constant carries the lowercase text its toString returns; ALBUM's text is "release",
     * not its name.
     */
    public enum EntityType {
        PLAYLIST("playlist"),
        ARTIST("artist"),
        USER("user"),
        ALBUM("release"),
        PODCAST("podcast"),
        BOOKMARK("bookmark"),
        RADIO_PROGRAM("radio-program");

        private final String text;

        EntityType(String text){ this.text = text; }

        @Override
        public String toString(){ return text; }
    };

    public String getEntityId() {
        return entityId;
    }
    public EntityType getEntityType() {
        return entityType;
    }

    /**
     * Example: PODCAST with id "42" gives "podcast/42".
     */
    @Override
    public String toString() {
        return entityType.toString() + "/" + entityId;
    }

    /**
     * Two contexts are equal when their ids are equal or both null and their types are the same
     * constant; hashCode combines the same two fields so equal contexts hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamContext that = (StreamContext) o;

        if (entityId != null ? !entityId.equals(that.entityId) : that.entityId != null) return false;
        return entityType == that.entityType;

    }

    @Override
    public int hashCode() {
        int result = entityId != null ? entityId.hashCode() : 0;
        result = 31 * result + (entityType != null ? entityType.hashCode() : 0);
        return result;
    }

    public StreamContext() {
    }

    public StreamContext(String id, EntityType type) {
        entityId = id;
        entityType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The type travels as its ordinal, or -1 for null, and is read back by indexing
     * EntityType.values(), so reordering or inserting enum constants changes which type an
     * already-written parcel decodes to.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entityId);
        dest.writeInt(entityType == null ? -1 : entityType.ordinal());
    }

    protected StreamContext(Parcel in) {
        entityId = in.readString();
        int tmpEntityType = in.readInt();
        entityType = tmpEntityType == -1 ? null : EntityType.values()[tmpEntityType];
    }

    public static final Creator<StreamContext> CREATOR = new Creator<StreamContext>() {
        @Override
        public StreamContext createFromParcel(Parcel source) {
            return new StreamContext(source);
        }

        @Override
        public StreamContext[] newArray(int size) {
            return new StreamContext[size];
        }
    };

    private String entityId;
    private EntityType entityType;
}
