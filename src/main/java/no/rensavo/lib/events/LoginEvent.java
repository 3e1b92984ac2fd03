/*
 * Carries a login step code, a result code and an optional message as a Parcelable. The nested
 * AppToken and UserToken reuse the same three fields and parcel layout, so the object's class
 * alone tells which token the event is about. The parcel holds type, extra and details in that
 * order, and the reading constructor must keep that order to match writeToParcel.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Login progress or outcome: type says which step, extra the result code (0 = ok), details an optional message.
 */
public class LoginEvent implements Parcelable {

    private int type;
    private int extra;
    private String details;

    /**
     * Leaves details null; this is the only constructor the token subclasses call.
     */
    public LoginEvent(int type, int extra) {
        this.type = type;
        this.extra = extra;
    }

    public LoginEvent(int type, int extra, String details) {
        this(type, extra);
        this.details = details;
    }

    protected LoginEvent(Parcel in) {
        type = in.readInt();
        extra = in.readInt();
        // A null details value written by writeString comes back as null here, so an event without
        // a message keeps none after a round trip.
        details = in.readString();
    }

    public int getType() {
        return type;
    }

    public int getExtra() {
        return extra;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(extra);
        dest.writeString(details);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginEvent> CREATOR = new Creator<LoginEvent>() {
        @Override
        public LoginEvent createFromParcel(Parcel in) {
            return new LoginEvent(in);
        }

        @Override
        public LoginEvent[] newArray(int size) {
            return new LoginEvent[size];
        }
    };

    /**
     * Event about the app (client-credentials) token.
     */
    public static class AppToken extends LoginEvent {

        /**
         * With no details constructor, AppToken events always carry a null message.
         */
        public AppToken(int type, int extra) {
            super(type, extra);
        }

        protected AppToken(Parcel in) {
            super(in);
        }

        /**
         * Its own CREATOR makes unparcelling yield an AppToken rather than a plain LoginEvent.
         */
        public static final Creator<AppToken> CREATOR = new Creator<AppToken>() {
            @Override
            public AppToken createFromParcel(Parcel in) {
                return new AppToken(in);
            }

            @Override
            public AppToken[] newArray(int size) {
                return new AppToken[size];
            }
        };
    }

    /**
     * Event about the user token.
     */
    public static class UserToken extends LoginEvent {

        /**
         * With no details constructor, UserToken events always carry a null message.
         */
        public UserToken(int type, int extra) {
            super(type, extra);
        }

        protected UserToken(Parcel in) {
            super(in);
        }

        public static final Creator<UserToken> CREATOR = new Creator<UserToken>() {
            @Override
            public UserToken createFromParcel(Parcel in) {
                return new UserToken(in);
            }

            @Override
            public UserToken[] newArray(int size) {
                return new UserToken[size];
            }
        };
    }
}
