package no.rensavo.lib.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * JSON reading shared by the model parsers: size-keyed image objects and dates.
 */
final class ModelJson {

    /** Day dates such as "2019-05-01". */
    static final String DAY = "yyyy-MM-dd";
    /** UTC timestamps such as "2019-05-01T12:30:00Z". */
    static final String TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private ModelJson() {
    }

    /**
     * The URL under size in the image object obj[key] ({"<size>": "<url>"}), or null when either is missing.
     */
    static String image(JSONObject obj, String key, String size) {
        JSONObject image = obj.optJSONObject(key);
        if (image == null || size == null || image.isNull(size)) {
            return null;
        }
        return image.optString(size, null);
    }

    /**
     * obj[key] as a String, or null when absent or JSON null.
     */
    static String string(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key, null);
    }

    /**
     * Parses text with pattern in UTC; null when text is null or does not match.
     */
    static Date date(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
