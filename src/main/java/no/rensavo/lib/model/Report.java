package no.rensavo.lib.model;

/**
 * One playback report kept until it is sent: play.started, play.ended (with duration and context) or
 * play.progress (with start and stop positions).
 */
public class Report {

    /** Database row id. */
    public int id;
    public String event;
    public String track_id;
    /** Epoch seconds. */
    public long time;
    public boolean offline;
    /** Seconds listened. */
    public long duration;
    /** Seconds. */
    public long start_position;
    /** Seconds. */
    public long stop_position;
    /** StreamContext text, e.g. "release/7". */
    public String context;

    public Report() {
    }

    public Report(String event, String trackId, long time, boolean offline, long duration, String context) {
        this.event = event;
        this.track_id = trackId;
        this.time = time;
        this.offline = offline;
        this.duration = duration;
        this.context = context;
    }

    public Report(String event, String trackId, long time, boolean offline, long start_position, long stop_position) {
        this.event = event;
        this.track_id = trackId;
        this.time = time;
        this.offline = offline;
        this.start_position = start_position;
        this.stop_position = stop_position;
    }
}
