/*
 * Sends app events to the Facebook AppEventsLogger through one shared instance, which init must
 * set up with a Context before any event is logged. Most interaction methods check the
 * isInitialized flag and silently skip logging until init has run. They put a source type, an
 * entity type or an entity id into a Bundle of parameters. The account and subscription methods
 * log plain named events without parameters and without that check.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringDef;

import com.facebook.appevents.AppEventsLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FBEventManager {
    private static final String KEY_SOURCE_TYPE = "source_type";
    private static final String KEY_ENTITY_TYPE = "entity_type";
    private static final String KEY_ENTITY_ID = "entity_id";

    /**
     * Allowed values for where a playback interaction came from.
     */
    public static final String LOCK_SCREEN = "lock_screen";
    public static final String FULLSCREEN = "fullscreen";
    public static final String MINI = "mini";
    public static final String NOTIFICATION = "notification";
    public static final String MEDIA_BUTTONS = "media_buttons";

    /**
     * Allowed values for the kind of entity an interaction refers to.
     */
    public static final String UI_ITEM = "ui_item";
    public static final String RELEASE = "release";
    public static final String TRACK = "track";
    public static final String PLAYLIST = "playlist";
    public static final String ARTIST = "artist";


    /**
     * Source-retained string definitions: lint flags other strings passed to annotated parameters,
     * but nothing is checked at run time.
     */
    @StringDef({LOCK_SCREEN, FULLSCREEN, MINI, NOTIFICATION, MEDIA_BUTTONS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InteractionSource {}

    @StringDef({UI_ITEM, RELEASE, TRACK, PLAYLIST, ARTIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InteractionEntity {}

    private static FBEventManager instance = new FBEventManager();
    private AppEventsLogger logger;
    /**
     * Set by init and never reset; guards most logging methods.
     */
    private boolean isInitialized = false;

    private FBEventManager() {

    }

    public static FBEventManager get() {
        return instance;
    }

    /**
     * Can be called again; each call replaces the logger with one for the new context.
     */
    public void init(Context context) {
        isInitialized = true;
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Calls the logger directly, so init must have run first; the same holds for each account and
     * subscription method down to completeRegistrationMonthly.
     */
    public void completeRegistration() {
        logger.logEvent("Registration complete");
    }

    public void subscribeDaily() {
        logger.logEvent("Subscription daily");
    }

    public void subscribeWeekly() {
        logger.logEvent("Subscription weekly");
    }

    public void subscribeMonthly() {
        logger.logEvent("Subscription monthly");
    }

    public void completeRegistrationDaily() {
        logger.logEvent("Registration complete: Daily");
    }

    public void login() {
        logger.logEvent("login");
    }

    public void logout() {
        logger.logEvent("logout");
    }

    public void completeRegistrationWeekly() {
        logger.logEvent("Registration complete: Weekly");
    }

    public void completeRegistrationMonthly() {
        logger.logEvent("Registration complete: Monthly");
    }

    /**
     * The short forms log only the source, because the null entity and id leave those parameters
     * out.
     */
    public void playAudio(@InteractionSource String source) {
        playAudio(source, null, null);
    }

    public void pauseAudio(@InteractionSource String source) {
        pauseAudio(source, null, null);
    }

    public void playAudio(@InteractionSource String source, @InteractionEntity String entity, String entityId) {
        playPauseAudio(source, entity, entityId, true);
    }

    public void pauseAudio(@InteractionSource String source, @InteractionEntity String entity, String entityId) {
        playPauseAudio(source, entity, entityId, false);
    }

    /**
     * Shared body of play and pause. Entity type and id are added only when both are non-null.
     * Example: playAudio(MINI, TRACK, "42") logs "Play click" with source_type=mini,
     * entity_type=track and entity_id=42, while pauseAudio(LOCK_SCREEN) logs "Pause click" with
     * only source_type=lock_screen.
     */
    private void playPauseAudio(@InteractionSource String source, @InteractionEntity String entity, String entityId,
                                     boolean play) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_SOURCE_TYPE, source);
        if (entity != null && entityId != null) {
            params.putString(KEY_ENTITY_TYPE, entity);
            params.putString(KEY_ENTITY_ID, entityId);
        }

        logger.logEvent((play ? "Play" : "Pause") + " click", params);
    }

    /**
     * Logs the track id under the generic entity_id key, with no entity type.
     */
    public void playVideo(String trackId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_ID, trackId);

        logger.logEvent("Play video", params);
    }

    /**
     * Unlike the play path, entity and id are put even when null.
     */
    public void share(@FBEventManager.InteractionEntity String entity, String entityId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_TYPE, entity);
        params.putString(KEY_ENTITY_ID, entityId);

        logger.logEvent("Share", params);
    }

    /**
     * Logs only where the skip came from.
     */
    public void switchToNext(@InteractionSource String source) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_SOURCE_TYPE, source);

        logger.logEvent("Switch to next", params);
    }

    /**
     * Download and favourite events, and their removals, share one shape: entity type and id, put
     * whatever their values.
     */
    public void download(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_TYPE, entity);
        params.putString(KEY_ENTITY_ID, entityId);

        logger.logEvent("Download", params);
    }

    public void favorite(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_TYPE, entity);
        params.putString(KEY_ENTITY_ID, entityId);

        logger.logEvent("Favorite", params);
    }

    public void downloadRemove(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_TYPE, entity);
        params.putString(KEY_ENTITY_ID, entityId);

        logger.logEvent("Remove download", params);
    }

    public void favoriteRemove(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_TYPE, entity);
        params.putString(KEY_ENTITY_ID, entityId);

        logger.logEvent("Remove favorite", params);
    }

    /**
     * Logs with an empty parameter Bundle.
     */
    public void search() {
        if (!isInitialized) return;

        Bundle params = new Bundle();

        logger.logEvent("Search", params);
    }

    /**
     * The show methods log only an entity id; the entity kind is given by the event name.
     */
    public void showPlaylist(String entityId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_ID, entityId);

        logger.logEvent("Show playlist", params);
    }

    public void showArtist(String entityId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_ID, entityId);

        logger.logEvent("Show artist", params);
    }

    public void showRelease(String entityId) {
        if (!isInitialized) return;

        Bundle params = new Bundle();
        params.putString(KEY_ENTITY_ID, entityId);

        logger.logEvent("Show release", params);
    }
}
