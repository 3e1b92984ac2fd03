package no.rensavo.lib.model;

/**
 * One selectable streaming quality: display name, bit rate text and the audio format asked from the server.
 */
public class StreamingQuality {

    private final String name;
    private final String kbps;
    private final String audioFormat;

    public StreamingQuality(String name, String kbps, String audioFormat) {
        this.name = name;
        this.kbps = kbps;
        this.audioFormat = audioFormat;
    }

    public String getName() {
        return name;
    }

    /**
     * Bit rate as shown, e.g. "320 kbps".
     */
    public String getKbps() {
        return kbps;
    }

    public String getAudioFormat() {
        return audioFormat;
    }
}
