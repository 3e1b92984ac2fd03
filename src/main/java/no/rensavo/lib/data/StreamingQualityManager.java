/*
 * Offers three fixed streaming qualities and maps the audio format string saved in UserPrefs back
 * to one of them. get lazily creates one shared instance under a class lock. getCurrentAudioFormat
 * reads the preference on every call and setCurrentAudioFormat stores only the format string, so
 * the choice outlives the instance.
 */
package no.rensavo.lib.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.rensavo.lib.model.StreamingQuality;

/**
 * The streaming qualities the user can choose from, and the chosen one (kept in UserPrefs).
 */
public class StreamingQualityManager {

    /**
     * Also the format of the second list entry, so the preference default and the fallback in
     * getCurrentAudioFormat both give the "Normal" quality.
     */
    private static final String DEFAULT_AUDIO_FORMAT = "mp3-128";

    private static StreamingQualityManager instance;

    private final List<StreamingQuality> audioFormats = new ArrayList<>(Arrays.asList(
            new StreamingQuality("Low", "64 kbps", "aac-64"),
            new StreamingQuality("Normal", "128 kbps", DEFAULT_AUDIO_FORMAT),
            new StreamingQuality("High", "320 kbps", "mp3-320")));

    private StreamingQualityManager() {
    }

    public static synchronized StreamingQualityManager get() {
        if (instance == null) {
            instance = new StreamingQualityManager();
        }
        return instance;
    }

    public List<StreamingQuality> getAudioFormats() {
        // Hands out the live list rather than a copy, so a caller that edits it changes every
        // later lookup, including the index-1 fallback.
        return audioFormats;
    }

    /**
     * The chosen quality; the normal one until the user picks another.
     */
    public StreamingQuality getCurrentAudioFormat() {
        String audioFormat = UserPrefs.getAudioFormat(DEFAULT_AUDIO_FORMAT);
        for (StreamingQuality quality : audioFormats) {
            if (quality.getAudioFormat().equals(audioFormat)) {
                return quality;
            }
        }
        // Reached when the stored string matches none of the three formats; index 1 is "Normal"
        // with "mp3-128".
        return audioFormats.get(1);
    }

    public void setCurrentAudioFormat(StreamingQuality quality) {
        UserPrefs.setAudioFormat(quality.getAudioFormat());
    }
}
