package no.rensavo.lib.model;

/**
 * An audio file on the device.
 */
public class LocalMedia {

    public String id;
    public String title;
    public String artist;
    /** File path. */
    public String path;
    /** Milliseconds. */
    public long duration;

    public LocalMedia() {
    }

    public String getId() {
        return id;
    }
}
