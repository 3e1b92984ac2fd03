/*
 * Holds a press review parsed from v2 JSON by fromJsonV2 or carried in a Parcel. The nested Score
 * and Scale objects are created along with the Review, so both parsing and Parcel reading fill
 * their fields in place rather than replacing them. Every score part stays text, such as "5",
 * "5/6" or a scale of "1" to "6".
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A press review of a release.
 */
public class Review implements Parcelable {

    public String title;
    public String url;
    public String publication;
    /**
     * Created eagerly so fromJsonV2 and the Parcel constructor can write score.value and
     * score.scale.min without null checks.
     */
    public Score score = new Score();

    public Review() {
    }

    /**
     * JSON: {"publication": "...", "title": "...", "url": "..."?, "score": {"value": "5", "formatted": "5/6",
     * "scale": {"min": "1", "max": "6"}}}.
     */
    public void fromJsonV2(JSONObject obj) {
        publication = ModelJson.string(obj, "publication");
        title = ModelJson.string(obj, "title");
        url = ModelJson.string(obj, "url");
        // When "score" is absent or not an object, the score keeps its current parts (null on a
        // fresh Review); the same holds for "scale" below.
        JSONObject jScore = obj.optJSONObject("score");
        if (jScore != null) {
            score.value = ModelJson.string(jScore, "value");
            score.formatted = ModelJson.string(jScore, "formatted");
            JSONObject jScale = jScore.optJSONObject("scale");
            if (jScale != null) {
                score.scale.min = ModelJson.string(jScale, "min");
                score.scale.max = ModelJson.string(jScale, "max");
            }
        }
    }

    /**
     * A review score, all parts as text.
     */
    public static class Score {
        public String value;
        public String formatted;
        /**
         * Also created eagerly, since the Parcel constructor writes scale.min and scale.max
         * directly.
         */
        public Scale scale = new Scale();
    }

    /**
     * The range a score is given on.
     */
    public static class Scale {
        public String min;
        public String max;
    }

    /**
     * Reads the seven strings in the order writeToParcel wrote them, with score and its scale
     * flattened after the three review fields. Title comes before publication here, unlike the
     * JSON order, which is fine as long as both sides agree.
     */
    protected Review(Parcel in) {
        title = in.readString();
        url = in.readString();
        publication = in.readString();
        score.value = in.readString();
        score.formatted = in.readString();
        score.scale.min = in.readString();
        score.scale.max = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(publication);
        dest.writeString(score.value);
        dest.writeString(score.formatted);
        dest.writeString(score.scale.min);
        dest.writeString(score.scale.max);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
