/*
 * Models a user profile that can be filled from JSON, compared, sorted, diffed in lists and passed
 * between Android components as a Parcel. There are two parsers: fromJson reads a minimal record
 * from a JSON string, and fromJsonV2 reads a fuller JSONObject and looks up a profile background
 * through BeatDB. equals, hashCode and areContentsTheSame cover every field except background,
 * while areItemsTheSame matches on id alone. writeToParcel and the Parcel constructor must handle
 * the fields in the same order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to encapsulate user information
 */
public class User implements Comparable<User>, ListDiffCallback.DiffComparable<User>, Parcelable {

    /**
     * Identity key used by areItemsTheSame, so two User objects with the same id count as the same
     * list item even when other fields differ.
     */
    public String id;
    public String firstname;
    public String lastname;
    public String username;
    public String email;
    public String facebook_id;
    public String msisdn;
    public boolean favourite;
    /**
     * These defaults stay in place when fromJsonV2 finds the matching key absent or null.
     */
    public boolean privacy_profile_private = false;
    public int favouritees_count = 0;
    public int favourite_users_count = 0;
    public int background = 0;
    /**
     * Inclusive bounds of the random background picked in fromJsonV2, giving values 1 to 5.
     */
    final int min = 1;
    final int max = 5;

    public User() {
    }

    public User(String id) {
        this.id = id;
    }

    /**
     * Make this barebone User from a JSON string holding user_id, firstname and lastname
     *
     * @param json The JSON string object to parse
     */
    public void fromJson(String json) {

        // Each key is read with getString, so a missing key throws JSONException and stops parsing
        // there.
        try {
            JSONObject jsonObject = new JSONObject(json);

            id = jsonObject.getString("user_id");
            firstname = jsonObject.getString("firstname");
            lastname = jsonObject.getString("lastname");

        } catch (JSONException e) {
            // Any fields assigned before the failing key keep their new values, and later fields
            // keep their old ones.
            Logger.e(".v2api         ", e);
        }
    }

    /**
     * Fills this user from a JSONObject and then resolves background through beatDB, so beatDB
     * must be non-null whenever parsing reaches that step.
     */
    public void fromJsonV2(JSONObject jsonObject, BeatDB beatDB) {

        try {

            // id is required: if it is missing, the exception skips every later field and the
            // background lookup.
            id = jsonObject.getString("id");

            // isNull is true both for an absent key and for a JSON null, so either case leaves the
            // current value unchanged.
            if (!jsonObject.isNull("firstname")) {
                firstname = jsonObject.getString("firstname");
            }
            if (!jsonObject.isNull("lastname")) {
                lastname = jsonObject.getString("lastname");
            }
            if (!jsonObject.isNull("username")) {
                username = jsonObject.getString("username");
            }
            if (!jsonObject.isNull("favourite")) {
                favourite = jsonObject.getBoolean("favourite");
            }
            if (!jsonObject.isNull("privacy_profile_private")) {
                privacy_profile_private = jsonObject.getBoolean("privacy_profile_private");
            }
            if (!jsonObject.isNull("favouritees_count")) {
                favouritees_count = jsonObject.getInt("favouritees_count");
            }
            if (!jsonObject.isNull("favourite_users_count")) {
                favourite_users_count = jsonObject.getInt("favourite_users_count");
            }
            if (!jsonObject.isNull("facebook_id")) {
                facebook_id = jsonObject.getString("facebook_id");
            }
            if (!jsonObject.isNull("email")) {
                email = jsonObject.getString("email");
            }
            if (!jsonObject.isNull("msisdn")) {
                msisdn = jsonObject.getString("msisdn");
            }

            // Pick a random background when none is stored for this user
            background = beatDB.getUserProfileBackground(id);
            // A stored value of 0 is taken to mean that no background exists for this id.
            if (background == 0) {
                // For example, nextInt(5 - 1 + 1) returns 0 to 4, and adding 1 gives 1 to 5. The
                // value is not written back through beatDB here, so repeated parses of the same
                // user may pick different backgrounds.
                background = new Random().nextInt((max - min) + 1) + min;
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

    }

    /**
     * Compares every field except background, so two users who differ only in their random
     * background are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (favourite != user.favourite) return false;
        if (privacy_profile_private != user.privacy_profile_private) return false;
        if (favouritees_count != user.favouritees_count) return false;
        if (favourite_users_count != user.favourite_users_count) return false;
        if (id != null ? !id.equals(user.id) : user.id != null) return false;
        if (firstname != null ? !firstname.equals(user.firstname) : user.firstname != null)
            return false;
        if (lastname != null ? !lastname.equals(user.lastname) : user.lastname != null)
            return false;
        if (username != null ? !username.equals(user.username) : user.username != null)
            return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (facebook_id != null ? !facebook_id.equals(user.facebook_id) : user.facebook_id != null)
            return false;
        return msisdn != null ? msisdn.equals(user.msisdn) : user.msisdn == null;

    }

    /**
     * Combines the same fields that equals compares and leaves out background, which keeps it
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (firstname != null ? firstname.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (lastname != null ? lastname.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (facebook_id != null ? facebook_id.hashCode() : 0);
        result = 31 * result + (msisdn != null ? msisdn.hashCode() : 0);
        result = 31 * result + (favourite ? 1 : 0);
        result = 31 * result + (privacy_profile_private ? 1 : 0);
        result = 31 * result + favouritees_count;
        result = 31 * result + favourite_users_count;
        return result;
    }

    /**
     * Sorts by username, ignoring case. A null username sorts after any non-null one, and two null
     * usernames compare as equal.
     */
    @Override
    public int compareTo(User u) {

        if (username == null) {
            return u.username == null ? 0 : 1;
        } else if (u.username == null) {
            return -1;
        } else {
            return username.toLowerCase().compareTo(u.username.toLowerCase());
        }
    }

    /**
     * A user with a null id never matches anything, not even another user whose id is also null.
     */
    @Override
    public boolean areItemsTheSame(User rhs) {
        if (id == null) {
            return false;
        }
        return id.equals(rhs.id);
    }

    /**
     * Relies on equals, so a change to background alone does not count as a content change.
     */
    @Override
    public boolean areContentsTheSame(User rhs) {
        return equals(rhs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in User(Parcel): seven strings, two flag bytes,
     * then three ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeString(this.username);
        dest.writeString(this.email);
        dest.writeString(this.facebook_id);
        dest.writeString(this.msisdn);
        dest.writeByte(this.favourite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.privacy_profile_private ? (byte) 1 : (byte) 0);
        dest.writeInt(this.favouritees_count);
        dest.writeInt(this.favourite_users_count);
        dest.writeInt(this.background);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Any mismatch would
     * shift every later value.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.username = in.readString();
        this.email = in.readString();
        this.facebook_id = in.readString();
        this.msisdn = in.readString();
        this.favourite = in.readByte() != 0;
        this.privacy_profile_private = in.readByte() != 0;
        this.favouritees_count = in.readInt();
        this.favourite_users_count = in.readInt();
        this.background = in.readInt();
    }

    /**
     * Android uses this to rebuild User objects and arrays from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
