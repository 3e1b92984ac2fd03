package no.rensavo.lib.api.v2.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a v2 request: the data, the HTTP status, the raw error body and whether the network
 * step was skipped. Sent as the "V2ApiResult" extra of DATA_ARRIVED broadcasts.
 */
public class V2Result<T> implements Parcelable {

    public T data;
    public String errorRetrofit;
    public int status;
    public boolean webRequestNotExecuted;

    public V2Result() {
    }

    @SuppressWarnings("unchecked")
    protected V2Result(Parcel in) {
        data = (T) in.readValue(V2Result.class.getClassLoader());
        errorRetrofit = in.readString();
        status = in.readInt();
        webRequestNotExecuted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps the class of Parcelable data and of lists of Parcelables.
        dest.writeValue(data);
        dest.writeString(errorRetrofit);
        dest.writeInt(status);
        dest.writeByte((byte) (webRequestNotExecuted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<V2Result> CREATOR = new Creator<V2Result>() {
        @Override
        public V2Result createFromParcel(Parcel in) {
            return new V2Result(in);
        }

        @Override
        public V2Result[] newArray(int size) {
            return new V2Result[size];
        }
    };
}
