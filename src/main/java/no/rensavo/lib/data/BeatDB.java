/*
 * Keeps the app's local data in one SQLite database, reached through the get() singleton. toBlob
 * stores models as marshalled Parcel bytes and fromBlob reads them back, while plain columns
 * beside each blob hold the flags that change locally and that queries filter on (favourite,
 * download, autoload, purchased). Readers copy those columns back onto the model, so the columns
 * win over the flags inside the blob. Ordered lists live in link tables keyed by a type or owner
 * id plus a pos. Writes go through synchronized methods, and several that touch many rows run in
 * one transaction so that a failing step rolls them all back.
 */
package no.rensavo.lib.data;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.PodcastInfo;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.Rating;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.model.Series;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.utils.Logger;

/**
 * The app's SQLite database: the cache of server data, the local edits and the queues (pending
 * actions, play reports). Models are stored as their Parcel bytes (column "data"); the columns
 * beside them hold what is queried or changed locally.
 */
public class BeatDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "beat.db";
    /**
     * Raising this makes onUpgrade drop every table and build the schema again, the queue tables
     * included.
     */
    private static final int DB_VERSION = 1;

    /** album_list types: 1 favourites, 2 featured, 5 rated by the user, 6 featured (gp, fabel). */
    private static final int ALBUMS_FEATURED = 2;
    private static final int ALBUMS_FEATURED_GP = 6;

    /** album_group types: 1 home screen, 3 bookshelves, 5 purchased, 6 finished. */
    private static final int GROUPS_HOME = 1;
    /**
     * storeGroupOfAlbums gives this type to a group that is new and was stored without an explicit
     * type.
     */
    private static final int GROUPS_BOOKSHELF = 3;

    /** playlist_list types. */
    private static final int PLAYLISTS_FEATURED = 2;

    /** artist_list types. */
    private static final int ARTISTS_HOMESCREEN = 1;

    /** blob_list kinds. */
    private static final String BLOBS_PLAYLIST_GROUPS = "playlist_groups";
    /**
     * Each kind is its own ordered list inside the one blob_list table. replaceBlobList replaces a
     * kind's list as a whole.
     */
    private static final String BLOBS_PODCASTS = "podcasts";
    private static final String BLOBS_FEED = "feed";

    /** report kinds. */
    private static final int REPORT_STARTED = 1;
    private static final int REPORT_ENDED = 2;
    /**
     * Only progress reports also update the progress table; started and ended reports are just
     * queued.
     */
    private static final int REPORT_PROGRESS = 3;

    /** Home screen banner groups, read back by id. */
    private static final String BANNERS_TOP = "-1";
    /**
     * These are fixed ids under which updateHomescreen stores the home screen's banner sections.
     * getSingleGroupOfBanners returns an empty group for any section not stored yet.
     */
    private static final String BANNERS_FIRST = "-2";
    private static final String BANNERS_SECOND = "-3";
    private static final String BANNERS_THIRD = "-4";

    /**
     * The single helper, created on the first call to get().
     */
    private static BeatDB instance;

    /**
     * Private, so get() is the only way to obtain the helper; it opens beat.db with the
     * application context.
     */
    private BeatDB() {
        super(BeatApp.getAppContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized, so that two threads making the first call cannot create two helpers for the
     * same file.
     */
    public static synchronized BeatDB get() {
        if (instance == null) {
            instance = new BeatDB();
        }
        return instance;
    }

    /**
     * Builds the whole schema in one step. The flag columns are NOT NULL DEFAULT 0, so a row
     * created by a flag update alone reads as having every other flag off.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // setTrackFavourite copies favourite into the blob as well, while download and
        // in_favourite_playlist exist only as columns.
        db.execSQL("CREATE TABLE track (id TEXT PRIMARY KEY, data BLOB, favourite INTEGER NOT NULL DEFAULT 0,"
                + " download INTEGER NOT NULL DEFAULT 0, in_favourite_playlist INTEGER NOT NULL DEFAULT 0)");
        // One row per track; played is in milliseconds, from Date.getTime in updateRecentlyPlayed.
        db.execSQL("CREATE TABLE recent (track_id TEXT PRIMARY KEY, played INTEGER NOT NULL)");

        // info holds the AlbumInfo and whole holds the full AlbumType with its tracks. A row can
        // have info only, whole only, or only flags, depending on which writer created it.
        db.execSQL("CREATE TABLE album (id TEXT PRIMARY KEY, info BLOB, whole BLOB, video INTEGER NOT NULL DEFAULT 0,"
                + " favourite INTEGER NOT NULL DEFAULT 0, autoload INTEGER NOT NULL DEFAULT 0,"
                + " purchased INTEGER NOT NULL DEFAULT 0, removed INTEGER NOT NULL DEFAULT 0,"
                + " finished INTEGER NOT NULL DEFAULT 0)");
        // No key: a list is the rows of one type ordered by pos, and the same album may appear in
        // several types.
        db.execSQL("CREATE TABLE album_list (type INTEGER NOT NULL, pos INTEGER NOT NULL, album_id TEXT NOT NULL)");

        // pos orders groups across all types, and a new group takes the next pos after the highest
        // one.
        db.execSQL("CREATE TABLE album_group (id TEXT PRIMARY KEY, type INTEGER NOT NULL, pos INTEGER NOT NULL, data BLOB)");
        db.execSQL("CREATE TABLE album_group_item (group_id TEXT NOT NULL, pos INTEGER NOT NULL, album_id TEXT NOT NULL)");

        // own mirrors the writePermission of the stored PlaylistInfo and orders
        // getOwnAndFavouritePlaylists.
        db.execSQL("CREATE TABLE playlist (id TEXT PRIMARY KEY, data BLOB, favourite INTEGER NOT NULL DEFAULT 0,"
                + " own INTEGER NOT NULL DEFAULT 0, autoload INTEGER NOT NULL DEFAULT 0)");
        // The playlist's track order. The tracks inside the playlist blob are used only as a
        // fallback for track ids that have no stored data.
        db.execSQL("CREATE TABLE playlist_track (playlist_id TEXT NOT NULL, pos INTEGER NOT NULL, track_id TEXT NOT NULL)");
        db.execSQL("CREATE TABLE playlist_list (type INTEGER NOT NULL, pos INTEGER NOT NULL, playlist_id TEXT NOT NULL)");

        db.execSQL("CREATE TABLE artist (id TEXT PRIMARY KEY, data BLOB, favourite INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE artist_list (type INTEGER NOT NULL, pos INTEGER NOT NULL, artist_id TEXT NOT NULL)");

        // Banner sections as whole blobs; the home screen sections use the negative ids above.
        db.execSQL("CREATE TABLE banner_group (id TEXT PRIMARY KEY, data BLOB)");
        // Generic ordered lists of blobs with no columns of their own, one list per kind.
        db.execSQL("CREATE TABLE blob_list (kind TEXT NOT NULL, pos INTEGER NOT NULL, data BLOB)");
        db.execSQL("CREATE TABLE series (id TEXT PRIMARY KEY, data BLOB)");

        db.execSQL("CREATE TABLE user (id TEXT PRIMARY KEY, data BLOB, favourite INTEGER NOT NULL DEFAULT 0,"
                + " background INTEGER NOT NULL DEFAULT 0, about TEXT)");

        db.execSQL("CREATE TABLE bookmark (id TEXT PRIMARY KEY, data BLOB)");
        // Keyed by release, so it holds at most one of the user's ratings per release.
        db.execSQL("CREATE TABLE user_rating (release_id TEXT PRIMARY KEY, data BLOB)");
        // Keyed by rating id, with release_id kept beside it so that a release can have many
        // ratings.
        db.execSQL("CREATE TABLE release_rating (id TEXT PRIMARY KEY, release_id TEXT, data BLOB)");

        // AUTOINCREMENT ids give the queue order that the reads sort by. completed marks a
        // finished action until purgeCompletedPendingActions removes it.
        db.execSQL("CREATE TABLE pending_action (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL,"
                + " entity_id TEXT, extra TEXT, completed INTEGER NOT NULL DEFAULT 0)");

        // One table for the three report kinds, told apart by kind, with the report's fields as
        // plain columns rather than a blob.
        db.execSQL("CREATE TABLE report (id INTEGER PRIMARY KEY AUTOINCREMENT, kind INTEGER NOT NULL, event TEXT,"
                + " track_id TEXT, time INTEGER, offline INTEGER, duration INTEGER, start_position INTEGER,"
                + " stop_position INTEGER, context TEXT)");
        // One row per entity thanks to the two-column key; changed is in milliseconds, as
        // saveSingleReportProgress writes it.
        db.execSQL("CREATE TABLE progress (entity_type TEXT NOT NULL, entity_id TEXT NOT NULL, stop_position INTEGER NOT NULL,"
                + " changed INTEGER NOT NULL, PRIMARY KEY (entity_type, entity_id))");
    }

    /**
     * The database is a cache besides its queues, so an old schema is dropped and built again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Lists every table actually present, leaving out SQLite's internal tables and Android's
        // metadata table, so tables of any older schema are found, not just the ones onCreate
        // knows.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : tables) {
            // Every table goes, including pending actions, reports and progress, not only cached
            // data.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // The schema is rebuilt at once, within the same open.
        onCreate(db);
    }

    // ---------------------------------------------------------------------------------------------
    // Parcel blobs

    private static byte[] toBlob(Parcelable object) {
        // A null object is stored as SQL NULL, which fromBlob turns back into null.
        if (object == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable also writes the class name, so fromBlob can read the concrete class
            // back with readParcelable.
            parcel.writeParcelable(object, 0);
            return parcel.marshall();
        } finally {
            // recycle hands the Parcel back to Android's pool; marshall has already produced a
            // separate byte array.
            parcel.recycle();
        }
    }

    /**
     * A blob that no longer reads (written by an older layout of the model) counts as absent.
     */
    private static <T extends Parcelable> T fromBlob(byte[] blob, Class<T> cls) {
        if (blob == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            // unmarshall leaves the position at the end of the data, so it has to go back to 0
            // before reading.
            parcel.unmarshall(blob, 0, blob.length);
            parcel.setDataPosition(0);
            return parcel.readParcelable(cls.getClassLoader());
        } catch (RuntimeException e) {
            Logger.e(Logger.TAG_DB, e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Turns values into the String[] form that SQLite selection args need. Numbers become their
     * text, and null becomes the text "null", which does not match a NULL column.
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private static int bool(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * A null Boolean counts as false.
     */
    private static int bool(Boolean value) {
        return Boolean.TRUE.equals(value) ? 1 : 0;
    }

    /**
     * Used where a new row needs values that an update must not overwrite, such as a group's type
     * and pos.
     */
    private boolean exists(SQLiteDatabase db, String table, String idColumn, String id) {
        Cursor c = db.query(table, new String[]{idColumn}, idColumn + " = ?", args(id), null, null, null);
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Updates the row with this id, or inserts it when there is none. Columns not in values keep
     * their value (or their default on insert).
     */
    private void upsert(SQLiteDatabase db, String table, String idColumn, String id, ContentValues values) {
        // update returns how many rows changed. A result of 0 means no row has the id, so the id
        // is added to values and a new row inserted. Example: setFlag on an unknown track inserts
        // a row with just id and that flag, and data stays NULL. This also adds the id to the
        // caller's ContentValues.
        if (db.update(table, values, idColumn + " = ?", args(id)) == 0) {
            values.put(idColumn, id);
            db.insert(table, null, values);
        }
    }

    /**
     * Returns null both when no row has the id and when the column is NULL.
     */
    private byte[] readBlob(SQLiteDatabase db, String table, String column, String idColumn, String id) {
        Cursor c = db.query(table, new String[]{column}, idColumn + " = ?", args(id), null, null, null);
        byte[] blob = c.moveToFirst() ? c.getBlob(0) : null;
        c.close();
        return blob;
    }

    /**
     * Returns the first column of each row, in the order the SQL gives.
     */
    private ArrayList<String> readIds(String sql, String... selectionArgs) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs);
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        return ids;
    }

    /**
     * Rows whose blob is NULL or no longer reads are left out, so the list can be shorter than the
     * number of rows.
     */
    private <T extends Parcelable> ArrayList<T> readBlobs(Class<T> cls, String sql, String... selectionArgs) {
        ArrayList<T> items = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs);
        while (c.moveToNext()) {
            T item = fromBlob(c.getBlob(0), cls);
            if (item != null) {
                items.add(item);
            }
        }
        c.close();
        return items;
    }

    /**
     * Deletes the kind's whole list and writes items at pos 0 to n-1. items must not be null; both
     * callers check before calling. The caller's transaction, if any, covers the delete and the
     * inserts together.
     */
    private void replaceBlobList(SQLiteDatabase db, String kind, List<? extends Parcelable> items) {
        db.delete("blob_list", "kind = ?", args(kind));
        for (int i = 0; i < items.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("kind", kind);
            values.put("pos", i);
            values.put("data", toBlob(items.get(i)));
            db.insert("blob_list", null, values);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Tracks

    /**
     * The stored track with its local flags, or null when its data was never stored.
     */
    public Track getTrack(String id) {
        // Reads the blob together with its two flag columns. A row holding only flags, with data
        // NULL, gives null.
        Cursor c = getReadableDatabase().query("track", new String[]{"data", "favourite", "download"},
                "id = ?", args(id), null, null, null);
        Track track = null;
        if (c.moveToFirst()) {
            track = trackFromRow(c);
        }
        c.close();
        return track;
    }

    /**
     * Expects the columns data, favourite and download in that order. The column values replace
     * the flags stored inside the blob.
     */
    private static Track trackFromRow(Cursor c) {
        Track track = fromBlob(c.getBlob(0), Track.class);
        if (track != null) {
            track.isFavourite = c.getInt(1) == 1;
            track.downloaded = c.getInt(2) == 1;
        }
        return track;
    }

    /**
     * Stores the track's data; the download and favourite-playlist flags stay.
     */
    private void storeTrack(SQLiteDatabase db, Track track) {
        // A track without an id is skipped, since id is the key.
        if (track == null || track.id == null) return;
        ContentValues values = new ContentValues();
        values.put("data", toBlob(track));
        // favourite comes from the track itself, so storing a fresh copy sets the favourite column
        // to that copy's value. download and in_favourite_playlist are not in values and keep what
        // was stored.
        values.put("favourite", bool(track.isFavourite));
        upsert(db, "track", "id", track.id, values);
    }

    /**
     * Stores the tracks' data, e.g. of a list fetched on its own; their flags stay.
     */
    public synchronized void updateTracks(List<Track> tracks) {
        // A null list does nothing; null tracks and tracks without an id are skipped by
        // storeTrack.
        if (tracks == null) return;
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list: either every track is stored or none is.
        db.beginTransaction();
        try {
            for (Track track : tracks) {
                storeTrack(db, track);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The tracks with these ids in this order. An id without stored data takes the track of the
     * same id from fallback, or else a track holding only the id.
     */
    private ArrayList<Track> resolveTracks(List<String> ids, List<Track> fallback) {
        // Each id costs its own getTrack query, so n ids mean n queries.
        ArrayList<Track> tracks = new ArrayList<>(ids.size());
        for (String id : ids) {
            Track track = getTrack(id);
            // The fallback list is searched from the start for each missing id, and the first
            // track with a matching id wins.
            if (track == null && fallback != null) {
                for (Track candidate : fallback) {
                    if (candidate != null && id.equals(candidate.id)) {
                        track = candidate;
                        break;
                    }
                }
            }
            // The result always has exactly one entry per id, in id order. Example: ids [a, b]
            // with a stored and b not in fallback gives [stored a, new Track(b)].
            tracks.add(track != null ? track : new Track(id));
        }
        return tracks;
    }

    /**
     * Keeps the column and the blob's isFavourite in step, so both say the same thing.
     */
    public synchronized void setTrackFavourite(String id, boolean favourite) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("favourite", bool(favourite));
        Track track = fromBlob(readBlob(db, "track", "data", "id", id), Track.class);
        // With no readable data, only the column is written, which creates a flag-only row for an
        // unknown track.
        if (track != null) {
            track.isFavourite = favourite;
            values.put("data", toBlob(track));
        }
        upsert(db, "track", "id", id, values);
    }

    /**
     * Marks the track as being in (or out of) the user's favourite tracks list.
     */
    public synchronized void setTrackInFavouritePlaylist(String id, boolean inPlaylist) {
        setFlag("track", "in_favourite_playlist", id, inPlaylist);
    }

    /**
     * Marks the track to be kept offline (or not). With notify, a DATA_MODIFIED broadcast of the
     * track follows.
     */
    public synchronized void setTrackForDownload(String trackId, boolean download, boolean notify) {
        setFlag("track", "download", trackId, download);
        if (notify) {
            sendTrackModified(trackId);
        }
    }

    /**
     * Marks every track of the playlist, storing the tracks not stored yet.
     */
    public synchronized void setTrackForDownload(PlaylistType playlist, boolean download, boolean notify) {
        // A null playlist or null track list does nothing.
        if (playlist == null || playlist.getTracks() == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Track track : playlist.getTracks()) {
                if (track == null || track.id == null) continue;
                ContentValues values = new ContentValues();
                values.put("download", bool(download));
                // Only a track without stored data gets its data and favourite written here. A
                // stored track keeps both, and only its download flag changes.
                if (readBlob(db, "track", "data", "id", track.id) == null) {
                    values.put("data", toBlob(track));
                    values.put("favourite", bool(track.isFavourite));
                }
                upsert(db, "track", "id", track.id, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Broadcasts go out after the transaction has ended, so listeners that read the database
        // see the new flags; there is one broadcast per non-null track.
        if (notify) {
            for (Track track : playlist.getTracks()) {
                if (track != null) sendTrackModified(track.id);
            }
        }
    }

    /**
     * false when the track has no row.
     */
    public boolean hasTrackAutoload(String trackId) {
        Cursor c = getReadableDatabase().query("track", new String[]{"download"}, "id = ?", args(trackId), null, null, null);
        boolean download = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        return download;
    }

    /**
     * Ids of all tracks marked to be kept offline.
     */
    public ArrayList<String> getTrackIdsForDownload() {
        return readIds("SELECT id FROM track WHERE download = 1");
    }

    /**
     * A local broadcast inside the app that carries only the data type and the track id.
     */
    private void sendTrackModified(String trackId) {
        Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
        intent.putExtra("DataType", "track");
        intent.putExtra("TrackId", trackId);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Recently played tracks, newest first. Without online, only the tracks marked for offline.
     * Tracks whose data was never stored are left out.
     */
    public ArrayList<Track> getRecentlyPlayedTracks(boolean online) {
        ArrayList<Track> tracks = new ArrayList<>();
        // The inner join drops recent rows whose track has no row or no data; without online, only
        // tracks marked for download are kept.
        Cursor c = getReadableDatabase().rawQuery("SELECT t.data, t.favourite, t.download FROM recent r"
                + " JOIN track t ON t.id = r.track_id WHERE t.data IS NOT NULL"
                + (online ? "" : " AND t.download = 1") + " ORDER BY r.played DESC", null);
        while (c.moveToNext()) {
            Track track = trackFromRow(c);
            if (track != null) {
                tracks.add(track);
            }
        }
        c.close();
        return tracks;
    }

    /**
     * Replaying a track updates its single recent row instead of adding one, so each track appears
     * once, at its latest play time.
     */
    public synchronized void updateRecentlyPlayed(TrackInfo trackInfo, Date played) {
        if (trackInfo == null || trackInfo.getId() == null) return;
        ContentValues values = new ContentValues();
        values.put("played", played.getTime());
        upsert(getWritableDatabase(), "recent", "track_id", trackInfo.getId(), values);
    }

    // ---------------------------------------------------------------------------------------------
    // Albums

    /**
     * The album with its tracks, or null when it was never stored whole.
     */
    public AlbumType getAlbumWithTracks(String albumId) {
        // Reads whole for the tracks and info plus the flag columns for the album's info.
        Cursor c = getReadableDatabase().query("album", new String[]{"whole", "info", "favourite", "autoload"},
                "id = ?", args(albumId), null, null, null);
        AlbumType album = null;
        if (c.moveToFirst()) {
            album = fromBlob(c.getBlob(0), AlbumType.class);
            if (album != null) {
                // info is also written by list, group and series updates that leave whole
                // untouched, so it can be newer than the info inside whole; when it reads, it
                // replaces the album's own info.
                AlbumInfo info = albumInfoFromRow(c.getBlob(1), c.getInt(2), c.getInt(3));
                if (info != null) {
                    album.setAlbumInfo(info);
                }
            }
        }
        c.close();
        // Each track is swapped for its stored copy when that reads, so the track table's flags
        // and later updates win over the copy inside whole. Tracks with no stored copy stay as
        // they were.
        if (album != null && album.getTracks() != null) {
            List<Track> tracks = album.getTracks();
            for (int i = 0; i < tracks.size(); i++) {
                Track stored = tracks.get(i) == null ? null : getTrack(tracks.get(i).id);
                if (stored != null) {
                    tracks.set(i, stored);
                }
            }
        }
        return album;
    }

    public synchronized void updateAlbumWithTracks(AlbumType album) {
        // Skips an album without info or id, since the row needs both.
        if (album == null || album.getAlbumInfo() == null || album.getId() == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Writes info, video, favourite and whole. purchased, removed, finished and autoload
            // are not in values and keep what was stored.
            ContentValues values = albumInfoValues(album.getAlbumInfo());
            values.put("whole", toBlob(album));
            upsert(db, "album", "id", album.getId(), values);
            // The tracks also go to the track table, where getAlbumWithTracks and getTrack look
            // for them.
            if (album.getTracks() != null) {
                for (Track track : album.getTracks()) {
                    storeTrack(db, track);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies the favourite and autoload columns onto the info read from the blob.
     */
    private static AlbumInfo albumInfoFromRow(byte[] blob, int favourite, int autoload) {
        AlbumInfo info = fromBlob(blob, AlbumInfo.class);
        if (info != null) {
            info.isFavourite = favourite == 1;
            info.isAutoLoad = autoload == 1;
        }
        return info;
    }

    /**
     * video lets list queries split audio from video albums. autoload is not written here, so an
     * offline mark survives fresh data.
     */
    private static ContentValues albumInfoValues(AlbumInfo info) {
        ContentValues values = new ContentValues();
        values.put("info", toBlob(info));
        values.put("video", bool(info.isVideoSingle()));
        values.put("favourite", bool(info.isFavourite));
        return values;
    }

    /**
     * Stores the album's info; its tracks, local flags and lists stay.
     */
    private void storeAlbumInfo(SQLiteDatabase db, AlbumInfo info) {
        // An info without an id is skipped, since id is the key.
        if (info == null || info.id == null) return;
        upsert(db, "album", "id", info.id, albumInfoValues(info));
    }

    /**
     * Returns null when there is no row or the info blob is NULL or unreadable.
     */
    public AlbumInfo getAlbumInfo(String id) {
        Cursor c = getReadableDatabase().query("album", new String[]{"info", "favourite", "autoload"},
                "id = ?", args(id), null, null, null);
        AlbumInfo info = c.moveToFirst() ? albumInfoFromRow(c.getBlob(0), c.getInt(1), c.getInt(2)) : null;
        c.close();
        return info;
    }

    /**
     * The albums of a list, audio or video ones, in list order; limit 0 or less means all.
     */
    public ArrayList<AlbumInfo> getAlbumsInfo(int listType, boolean audio, int limit) {
        ArrayList<AlbumInfo> albums = new ArrayList<>();
        // The join keeps only albums that have info stored, and video = 1 marks video singles, so
        // audio=true selects video 0. A limit above 0 is appended to the SQL text as an int; for
        // example a limit of 5 adds "LIMIT 5".
        Cursor c = getReadableDatabase().rawQuery("SELECT a.info, a.favourite, a.autoload FROM album_list l"
                        + " JOIN album a ON a.id = l.album_id WHERE l.type = ? AND a.video = ? AND a.info IS NOT NULL"
                        + " ORDER BY l.pos" + (limit > 0 ? " LIMIT " + limit : ""),
                args(listType, bool(!audio)));
        while (c.moveToNext()) {
            AlbumInfo info = albumInfoFromRow(c.getBlob(0), c.getInt(1), c.getInt(2));
            if (info != null) {
                albums.add(info);
            }
        }
        c.close();
        return albums;
    }

    /**
     * Replaces the list with these albums and stores their infos. A list of audio albums only (or
     * video only) replaces only that part of the list, as splash fetches the favourites of each
     * kind on its own; videoList, when not null, names the part the list replaces, even when empty.
     */
    public synchronized void updateAlbums(List<AlbumInfo> albums, int listType) {
        // Lets the albums themselves decide which part of the list is replaced.
        updateAlbums(albums, listType, null);
    }

    public synchronized void updateAlbums(List<AlbumInfo> albums, int listType, Boolean videoList) {
        if (albums == null) return;
        // First pass: note which kinds the new list holds, judged by each info's isVideoSingle.
        boolean audio = false;
        boolean video = false;
        for (AlbumInfo info : albums) {
            if (info == null) continue;
            if (info.isVideoSingle()) {
                video = true;
            } else {
                audio = true;
            }
        }
        // videoList overrides that: true replaces only the video part and false only the audio
        // part, even when albums is empty.
        if (videoList != null) {
            audio = !videoList;
            video = videoList;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Both kinds, or neither (an empty list without videoList), clear the whole list of
            // this type. A single kind clears only that kind's entries, judged by the video column
            // already stored for each album. Example: an audio list for type 1 removes the entries
            // whose album has video 0 and keeps the video entries.
            if (audio == video) {
                db.delete("album_list", "type = ?", args(listType));
            } else {
                db.delete("album_list", "type = ? AND album_id IN (SELECT id FROM album WHERE video = ?)", args(listType, bool(video)));
            }
            // New entries go after the highest pos still there, so the part that was kept stays in
            // front. Example: video entries kept at 0 to 2 put the new audio entries at 3 onward.
            // When no rows are left, COALESCE gives 0.
            Cursor c = db.rawQuery("SELECT COALESCE(MAX(pos) + 1, 0) FROM album_list WHERE type = ?", args(listType));
            c.moveToFirst();
            int pos = c.getInt(0);
            c.close();
            for (AlbumInfo info : albums) {
                if (info == null || info.id == null) continue;
                // The info is stored before the link so that the join in getAlbumsInfo finds it.
                storeAlbumInfo(db, info);
                ContentValues values = new ContentValues();
                values.put("type", listType);
                values.put("pos", pos++);
                values.put("album_id", info.id);
                db.insert("album_list", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void setAlbumFavourite(String id, boolean favourite) {
        setFlag("album", "favourite", id, favourite);
    }

    /**
     * Marks the album to be kept offline (or not).
     */
    public synchronized void setAlbumOffline(String id, boolean offline) {
        setFlag("album", "autoload", id, offline);
    }

    public boolean hasAlbumAutoload(String id) {
        return flag("album", "autoload", id);
    }

    public boolean isBookPurchased(String id) {
        return flag("album", "purchased", id);
    }

    public synchronized void setRemovedFromCatalog(String id, boolean removed) {
        setFlag("album", "removed", id, removed);
    }

    /**
     * An upsert, so an album with no row gets a flag-only row.
     */
    public synchronized void markAlbumAsFinished(String id) {
        ContentValues values = new ContentValues();
        values.put("finished", 1);
        upsert(getWritableDatabase(), "album", "id", id, values);
    }

    /**
     * Upserts the one column; the other columns keep their values, or take their defaults on a new
     * row. Every table passed in uses "id" as its key.
     */
    private void setFlag(String table, String column, String id, boolean set) {
        ContentValues values = new ContentValues();
        values.put(column, bool(set));
        upsert(getWritableDatabase(), table, "id", id, values);
    }

    /**
     * false both when no row has the id and when the flag is 0.
     */
    private boolean flag(String table, String column, String id) {
        Cursor c = getReadableDatabase().query(table, new String[]{column}, "id = ?", args(id), null, null, null);
        boolean set = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        return set;
    }

    /**
     * Reads the podcast list that updateHomescreen stores; blobs that no longer read are left out.
     */
    public ArrayList<PodcastInfo> getPodcastsInfo() {
        return readBlobs(PodcastInfo.class, "SELECT data FROM blob_list WHERE kind = ? ORDER BY pos", BLOBS_PODCASTS);
    }

    // ---------------------------------------------------------------------------------------------
    // Groups of albums

    public ArrayList<GroupsOfAlbums> getGroupsOfAlbums(int type) {
        // Ids come first, then each group with its album infos, which costs one query per group
        // and per album.
        ArrayList<GroupsOfAlbums> groups = new ArrayList<>();
        for (String id : readIds("SELECT id FROM album_group WHERE type = ? ORDER BY pos", args(type))) {
            GroupsOfAlbums group = getSingleGroupOfAlbumsWithInfos(id);
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The group with the infos of its albums, or null when there is none with this id.
     */
    public GroupsOfAlbums getSingleGroupOfAlbumsWithInfos(String id) {
        GroupsOfAlbums group = fromBlob(readBlob(getReadableDatabase(), "album_group", "data", "id", id), GroupsOfAlbums.class);
        if (group == null) return null;
        // The albums stored inside the group blob only stand in for albums whose info is missing
        // from the album table.
        ArrayList<AlbumInfo> stored = group.albums;
        ArrayList<AlbumInfo> albums = new ArrayList<>();
        for (String albumId : readIds("SELECT album_id FROM album_group_item WHERE group_id = ? ORDER BY pos", id)) {
            AlbumInfo info = getAlbumInfo(albumId);
            if (info == null && stored != null) {
                for (AlbumInfo candidate : stored) {
                    if (candidate != null && albumId.equals(candidate.id)) {
                        info = candidate;
                        break;
                    }
                }
            }
            // One entry per link row, as in resolveTracks: an album known nowhere becomes an
            // AlbumInfo that holds just the id.
            albums.add(info != null ? info : new AlbumInfo(albumId));
        }
        group.albums = albums;
        return group;
    }

    /**
     * Stores the group under its present type (a new group becomes a bookshelf). withAlbums also
     * stores the infos of its albums.
     */
    public void updateSingleGroupOfAlbums(GroupsOfAlbums group, boolean withAlbums) {
        // Keeps the group's type, stores no album infos and sends no broadcast.
        updateSingleGroupOfAlbums(group, withAlbums, -1, false);
    }

    /**
     * Stores only the links; the album infos must already be stored.
     */
    public void updateSingleGroupOfAlbums(GroupsOfAlbums group, int type, boolean notify) {
        updateSingleGroupOfAlbums(group, false, type, notify);
    }

    /**
     * Stores the group and replaces its album list. withAlbums also stores the infos of its albums;
     * type -1 keeps the group's present type; notify sends a DATA_MODIFIED broadcast of the group.
     */
    public synchronized void updateSingleGroupOfAlbums(GroupsOfAlbums group, boolean withAlbums, int type, boolean notify) {
        // A group without an id is skipped, since id is the key.
        if (group == null || group.id == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            storeGroupOfAlbums(db, group, withAlbums, type);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The broadcast goes out after the transaction has ended, so listeners read the committed
        // group.
        if (notify) {
            Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
            intent.putExtra("DataType", "writableGroupOfAlbums");
            intent.putExtra("GroupId", group.id);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Writes the group row, then rebuilds its item list.
     */
    private void storeGroupOfAlbums(SQLiteDatabase db, GroupsOfAlbums group, boolean withAlbums, int type) {
        ContentValues values = new ContentValues();
        values.put("data", toBlob(group));
        // With -1, type stays out of values, so an existing row keeps its type.
        if (type != -1) {
            values.put("type", type);
        }
        // A new group must get type and pos, which are NOT NULL. type defaults to bookshelf, and
        // pos goes after the highest pos of any group, whatever its type.
        if (!exists(db, "album_group", "id", group.id)) {
            if (type == -1) {
                values.put("type", GROUPS_BOOKSHELF);
            }
            Cursor c = db.rawQuery("SELECT COALESCE(MAX(pos) + 1, 0) FROM album_group", null);
            c.moveToFirst();
            values.put("pos", c.getInt(0));
            c.close();
        }
        upsert(db, "album_group", "id", group.id, values);

        // Items are rebuilt from the group, with pos set to the index in group.albums. Skipped
        // entries leave gaps, e.g. [a, null, c] stores a at 0 and c at 2, which still read back in
        // order.
        db.delete("album_group_item", "group_id = ?", args(group.id));
        if (group.albums == null) return;
        for (int i = 0; i < group.albums.size(); i++) {
            AlbumInfo info = group.albums.get(i);
            if (info == null || info.id == null) continue;
            // Without withAlbums only links are written, and getSingleGroupOfAlbumsWithInfos falls
            // back to the albums in the group blob for infos that are not stored.
            if (withAlbums) {
                storeAlbumInfo(db, info);
            }
            ContentValues item = new ContentValues();
            item.put("group_id", group.id);
            item.put("pos", i);
            item.put("album_id", info.id);
            db.insert("album_group_item", null, item);
        }
    }

    /**
     * Replaces all groups of this type, in list order, with the infos of their albums.
     */
    public synchronized void updateGroupsOfAlbums(List<GroupsOfAlbums> groups, int type) {
        // A null list does nothing, while an empty list clears this type.
        if (groups == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Every group of this type is deleted with its items first, so groups missing from the
            // new list disappear.
            deleteGroupsOfAlbumsByType(db, type);
            for (GroupsOfAlbums group : groups) {
                if (group == null || group.id == null) continue;
                // A group listed under another type moves to this one.
                deleteGroupOfAlbums(db, group.id);
                // The type is passed explicitly. Since the row was just deleted, it counts as new
                // and takes a pos after the highest, so the groups get rising positions in list
                // order.
                storeGroupOfAlbums(db, group, true, type);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the purchased albums' infos and makes them the only albums marked as purchased.
     */
    public synchronized void updateGroupsOfAlbumsPurchased(List<AlbumInfo> albums) {
        // Runs in one transaction, so the clearing and the new marks commit together.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues none = new ContentValues();
            none.put("purchased", 0);
            // First clears purchased on every album, so with a null list no album stays purchased.
            db.update("album", none, null, null);
            if (albums != null) {
                for (AlbumInfo info : albums) {
                    if (info == null || info.id == null) continue;
                    // Info, video and favourite are rewritten from the given copy along with the
                    // mark.
                    ContentValues values = albumInfoValues(info);
                    values.put("purchased", 1);
                    upsert(db, "album", "id", info.id, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the name inside the blob changes. An unknown id or an unreadable blob does nothing,
     * since update never inserts.
     */
    public synchronized void renameGroupOfAlbums(String id, String title) {
        SQLiteDatabase db = getWritableDatabase();
        GroupsOfAlbums group = fromBlob(readBlob(db, "album_group", "data", "id", id), GroupsOfAlbums.class);
        if (group == null) return;
        group.name = title;
        ContentValues values = new ContentValues();
        values.put("data", toBlob(group));
        db.update("album_group", values, "id = ?", args(id));
    }

    public synchronized void deleteGroupOfAlbums(String id) {
        deleteGroupOfAlbums(getWritableDatabase(), id);
    }

    /**
     * Items first, then the group row; the tables have no cascade, so both deletes are needed.
     */
    private void deleteGroupOfAlbums(SQLiteDatabase db, String id) {
        db.delete("album_group_item", "group_id = ?", args(id));
        db.delete("album_group", "id = ?", args(id));
    }

    public synchronized void deleteGroupOfAlbumsByType(int type) {
        deleteGroupsOfAlbumsByType(getWritableDatabase(), type);
    }

    private void deleteGroupsOfAlbumsByType(SQLiteDatabase db, int type) {
        // The item delete finds its rows through the groups of this type, so it must run before
        // those groups are deleted.
        db.delete("album_group_item", "group_id IN (SELECT id FROM album_group WHERE type = ?)", args(type));
        db.delete("album_group", "type = ?", args(type));
    }

    /**
     * Inserts the album at position in the group's list (positions from there on move down one).
     */
    public synchronized void addAlbumToGroupOfAlbums(String groupId, String albumId, int position) {
        // Shift and insert happen in one transaction so that positions never clash in between.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Shift first, then insert. Example: items at 0, 1 and 2 with position 1 become 0, 2
            // and 3, and the new album takes 1. A position past the end appends and leaves a gap.
            // The group blob's album list is not changed.
            db.execSQL("UPDATE album_group_item SET pos = pos + 1 WHERE group_id = ? AND pos >= ?", new Object[]{groupId, position});
            ContentValues item = new ContentValues();
            item.put("group_id", groupId);
            item.put("pos", position);
            item.put("album_id", albumId);
            db.insert("album_group_item", null, item);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Banners

    /**
     * The stored group, or an empty one with this id.
     */
    public GroupsOfBanners getSingleGroupOfBanners(String id) {
        // A missing or unreadable group becomes a new group with this id.
        GroupsOfBanners group = fromBlob(readBlob(getReadableDatabase(), "banner_group", "data", "id", id), GroupsOfBanners.class);
        if (group == null) {
            group = new GroupsOfBanners(id);
        }
        // The result always has a non-null banners list, so callers can iterate over it directly.
        if (group.banners == null) {
            group.banners = new ArrayList<>();
        }
        return group;
    }

    public synchronized void updateSingleGroupOfBanners(GroupsOfBanners group) {
        // A group without an id is skipped, since id is the key.
        if (group == null || group.id == null) return;
        storeBanners(getWritableDatabase(), group);
    }

    /**
     * The whole group is one blob, so storing replaces every banner at once.
     */
    private void storeBanners(SQLiteDatabase db, GroupsOfBanners group) {
        ContentValues values = new ContentValues();
        values.put("data", toBlob(group));
        upsert(db, "banner_group", "id", group.id, values);
    }

    // ---------------------------------------------------------------------------------------------
    // Playlists

    /**
     * The playlist with its tracks in list order, or null when it was never stored.
     */
    public PlaylistType getPlaylistWithTracks(String id) {
        // Reads the blob and copies the favourite and autoload columns onto its PlaylistInfo.
        Cursor c = getReadableDatabase().query("playlist", new String[]{"data", "favourite", "autoload"},
                "id = ?", args(id), null, null, null);
        PlaylistType playlist = null;
        if (c.moveToFirst()) {
            playlist = fromBlob(c.getBlob(0), PlaylistType.class);
            if (playlist != null && playlist.getPlaylistInfo() != null) {
                playlist.getPlaylistInfo().isFavourite = c.getInt(1) == 1;
                playlist.getPlaylistInfo().isAutoLoad = c.getInt(2) == 1;
            }
        }
        c.close();
        // The track order comes from playlist_track, not from the blob. After addTrackToPlaylist,
        // for example, the blob's track list lacks the new track but the links have it, and
        // resolveTracks fills it from the track table.
        if (playlist != null) {
            List<String> trackIds = readIds("SELECT track_id FROM playlist_track WHERE playlist_id = ? ORDER BY pos", id);
            playlist.setTracks(resolveTracks(trackIds, playlist.getTracks()));
        }
        return playlist;
    }

    /**
     * Stores the playlist and replaces its track list. withTracks also stores the tracks' data;
     * without it the stored tracks stay as they are.
     */
    public synchronized void updatePlaylistWithTracks(PlaylistType playlist, boolean withTracks) {
        // Skips a playlist without info or id, since both are needed for the row.
        if (playlist == null || playlist.getPlaylistInfo() == null || playlist.getId() == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            storePlaylist(db, playlist, withTracks);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void storePlaylist(SQLiteDatabase db, PlaylistType playlist, boolean withTracks) {
        String id = playlist.getId();
        ContentValues values = new ContentValues();
        values.put("data", toBlob(playlist));
        values.put("favourite", bool(playlist.getPlaylistInfo().isFavourite));
        // own follows writePermission, which is how getOwnAndFavouritePlaylists puts editable
        // playlists first.
        values.put("own", bool(playlist.getPlaylistInfo().writePermission));
        upsert(db, "playlist", "id", id, values);

        // The links are rebuilt from the list with pos set to the index, so skipped entries leave
        // gaps, as in storeGroupOfAlbums.
        db.delete("playlist_track", "playlist_id = ?", args(id));
        List<Track> tracks = playlist.getTracks();
        if (tracks == null) return;
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            if (track == null || track.id == null) continue;
            // Without withTracks only links are written; a track with no stored data is then read
            // from the playlist blob or becomes an id-only Track.
            if (withTracks) {
                storeTrack(db, track);
            }
            ContentValues item = new ContentValues();
            item.put("playlist_id", id);
            item.put("pos", i);
            item.put("track_id", track.id);
            db.insert("playlist_track", null, item);
        }
    }

    /**
     * The user's own playlists, then the others marked as favourite.
     */
    public ArrayList<PlaylistInfo> getOwnAndFavouritePlaylists() {
        ArrayList<PlaylistInfo> playlists = new ArrayList<>();
        // own DESC puts own playlists first. rowid keeps each part in the order rows were first
        // inserted, which later upserts do not change.
        Cursor c = getReadableDatabase().rawQuery("SELECT data, favourite, autoload FROM playlist"
                + " WHERE (own = 1 OR favourite = 1) AND data IS NOT NULL ORDER BY own DESC, rowid", null);
        while (c.moveToNext()) {
            PlaylistType playlist = fromBlob(c.getBlob(0), PlaylistType.class);
            if (playlist != null && playlist.getPlaylistInfo() != null) {
                PlaylistInfo info = playlist.getPlaylistInfo();
                info.isFavourite = c.getInt(1) == 1;
                info.isAutoLoad = c.getInt(2) == 1;
                playlists.add(info);
            }
        }
        c.close();
        return playlists;
    }

    /**
     * Only playlist ids are returned; callers read each playlist on its own.
     */
    public ArrayList<String> getPlaylistsIds(int type) {
        return readIds("SELECT playlist_id FROM playlist_list WHERE type = ? ORDER BY pos", args(type));
    }

    /**
     * Only the title inside the blob changes. An unknown id or an unreadable blob does nothing,
     * since update never inserts.
     */
    public synchronized void renamePlaylist(String id, String title) {
        SQLiteDatabase db = getWritableDatabase();
        PlaylistType playlist = fromBlob(readBlob(db, "playlist", "data", "id", id), PlaylistType.class);
        if (playlist == null || playlist.getPlaylistInfo() == null) return;
        playlist.getPlaylistInfo().title = title;
        ContentValues values = new ContentValues();
        values.put("data", toBlob(playlist));
        db.update("playlist", values, "id = ?", args(id));
    }

    /**
     * Removes its track links and list entries too, while the tracks themselves stay in the track
     * table.
     */
    public synchronized void deletePlaylist(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("playlist_track", "playlist_id = ?", args(id));
        db.delete("playlist_list", "playlist_id = ?", args(id));
        db.delete("playlist", "id = ?", args(id));
    }

    /**
     * Appends the track at the end of the playlist.
     */
    public synchronized void addTrackToPlaylist(String playlistId, String trackId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The new pos is one past the highest, or 0 for an empty playlist.
            Cursor c = db.rawQuery("SELECT COALESCE(MAX(pos) + 1, 0) FROM playlist_track WHERE playlist_id = ?", args(playlistId));
            c.moveToFirst();
            int pos = c.getInt(0);
            c.close();
            ContentValues item = new ContentValues();
            item.put("playlist_id", playlistId);
            item.put("pos", pos);
            item.put("track_id", trackId);
            db.insert("playlist_track", null, item);

            // The blob gets the new count but not the track itself; getPlaylistWithTracks reads
            // the order from the links.
            PlaylistType playlist = fromBlob(readBlob(db, "playlist", "data", "id", playlistId), PlaylistType.class);
            if (playlist != null && playlist.getPlaylistInfo() != null) {
                // The count is derived from the highest pos, not from a count of rows. Example:
                // links at 0 to 4 give pos 5 and track_count 6.
                playlist.getPlaylistInfo().track_count = pos + 1;
                ContentValues values = new ContentValues();
                values.put("data", toBlob(playlist));
                db.update("playlist", values, "id = ?", args(playlistId));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void setPlaylistFavourite(String id, boolean favourite) {
        setFlag("playlist", "favourite", id, favourite);
    }

    /**
     * Marks the playlist to be kept offline (or not).
     */
    public synchronized void setPlaylistOffline(String id, boolean offline) {
        setFlag("playlist", "autoload", id, offline);
    }

    public boolean hasPlaylistAutoload(String id) {
        return flag("playlist", "autoload", id);
    }

    /**
     * Reads the playlist groups that updateHomescreen stores; blobs that no longer read are left
     * out.
     */
    public ArrayList<GroupsOfPlaylists> getGroupsOfPlaylists() {
        return readBlobs(GroupsOfPlaylists.class, "SELECT data FROM blob_list WHERE kind = ? ORDER BY pos", BLOBS_PLAYLIST_GROUPS);
    }

    // ---------------------------------------------------------------------------------------------
    // Artists

    public Artist getArtist(String id) {
        // Returns null when there is no row or the blob is NULL or unreadable.
        Cursor c = getReadableDatabase().query("artist", new String[]{"data", "favourite"}, "id = ?", args(id), null, null, null);
        Artist artist = c.moveToFirst() ? artistFromRow(c) : null;
        c.close();
        return artist;
    }

    /**
     * Expects the columns data and favourite, with the column replacing the blob's flag.
     */
    private static Artist artistFromRow(Cursor c) {
        Artist artist = fromBlob(c.getBlob(0), Artist.class);
        if (artist != null) {
            artist.isFavourite = c.getInt(1) == 1;
        }
        return artist;
    }

    public synchronized void updateArtist(Artist artist) {
        if (artist == null || artist.id == null) return;
        storeArtist(getWritableDatabase(), artist);
    }

    /**
     * favourite comes from the artist itself, so a fresh copy sets the column to that copy's
     * value.
     */
    private void storeArtist(SQLiteDatabase db, Artist artist) {
        ContentValues values = new ContentValues();
        values.put("data", toBlob(artist));
        values.put("favourite", bool(artist.isFavourite));
        upsert(db, "artist", "id", artist.id, values);
    }

    /**
     * Stores the artists (with their favourite state); the lists read by getArtistsFavourite and
     * getArtistsHomescreen follow from that and from updateHomescreen.
     */
    public synchronized void updateArtistList(ArrayList<Artist> artists) {
        // A null list does nothing; null artists and artists without an id are skipped.
        if (artists == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Artist artist : artists) {
                if (artist != null && artist.id != null) {
                    storeArtist(db, artist);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored artists marked as favourite.
     */
    public ArrayList<Artist> getArtistsFavourite() {
        ArrayList<Artist> artists = new ArrayList<>();
        // There is no ORDER BY, so the order is whatever SQLite returns.
        Cursor c = getReadableDatabase().rawQuery("SELECT data, favourite FROM artist WHERE favourite = 1 AND data IS NOT NULL", null);
        while (c.moveToNext()) {
            Artist artist = artistFromRow(c);
            if (artist != null) {
                artists.add(artist);
            }
        }
        c.close();
        return artists;
    }

    /**
     * The artists of the home screen, in its order.
     */
    public ArrayList<Artist> getArtistsHomescreen() {
        ArrayList<Artist> artists = new ArrayList<>();
        // Joined through the home screen list, so only linked artists that have data stored
        // appear.
        Cursor c = getReadableDatabase().rawQuery("SELECT a.data, a.favourite FROM artist_list l JOIN artist a ON a.id = l.artist_id"
                + " WHERE l.type = ? AND a.data IS NOT NULL ORDER BY l.pos", args(ARTISTS_HOMESCREEN));
        while (c.moveToNext()) {
            Artist artist = artistFromRow(c);
            if (artist != null) {
                artists.add(artist);
            }
        }
        c.close();
        return artists;
    }

    public synchronized void setArtistFavourite(String id, boolean favourite) {
        setFlag("artist", "favourite", id, favourite);
    }

    // ---------------------------------------------------------------------------------------------
    // Home screen, feed, series

    /**
     * Stores every section the home screen holds, for the sections fromDb of
     * BatchRequestHomeScreen reads back.
     */
    public synchronized void updateHomescreen(HomeScreen home) {
        // A null home screen does nothing.
        if (home == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // All four sections are written every time. A null section becomes a group without
            // banners, so the old banners of that section are replaced.
            storeBanners(db, banners(BANNERS_TOP, home.getBannersTop()));
            storeBanners(db, banners(BANNERS_FIRST, home.getBannersFirst()));
            storeBanners(db, banners(BANNERS_SECOND, home.getBannersSecond()));
            storeBanners(db, banners(BANNERS_THIRD, home.getBannersThird()));

            // Playlist groups and podcasts are replaced only when present; null keeps the stored
            // list.
            if (home.getGroupsOfPlaylists() != null) {
                replaceBlobList(db, BLOBS_PLAYLIST_GROUPS, home.getGroupsOfPlaylists());
            }
            if (home.getPodcasts() != null) {
                replaceBlobList(db, BLOBS_PODCASTS, home.getPodcasts());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // These run after the commit, each in its own transaction through a synchronized updater.
        // This method already holds the instance lock, and Java lets the same thread take it
        // again.
        if (home.getGroupsOfAlbums() != null) {
            updateGroupsOfAlbums(home.getGroupsOfAlbums(), GROUPS_HOME);
        }
        if (home.getFeaturedReleases() != null) {
            // gp and fabel read their featured releases from list 6, the others from list 2.
            updateAlbums(home.getFeaturedReleases(), BeatApp.config().checkFlavor("gp", "fabel") ? ALBUMS_FEATURED_GP : ALBUMS_FEATURED);
        }
        if (home.getFeaturedPlaylist() != null) {
            updateFeaturedPlaylists(home.getFeaturedPlaylist());
        }
        if (home.getArtists() != null) {
            updateArtistsHomescreen(home.getArtists());
        }
    }

    /**
     * Wraps one section's banners in a group with the fixed id; the banners are copied into a new
     * list, and a null list leaves the group as the constructor made it.
     */
    private static GroupsOfBanners banners(String id, List<Banner> banners) {
        GroupsOfBanners group = new GroupsOfBanners(id);
        if (banners != null) {
            group.banners = new ArrayList<>(banners);
        }
        return group;
    }

    /**
     * Replaces the featured list: the old links go, then each valid playlist is stored with its
     * tracks and linked. pos counts only the playlists stored, so there are no gaps.
     */
    private synchronized void updateFeaturedPlaylists(List<PlaylistType> playlists) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("playlist_list", "type = ?", args(PLAYLISTS_FEATURED));
            int pos = 0;
            for (PlaylistType playlist : playlists) {
                if (playlist == null || playlist.getPlaylistInfo() == null || playlist.getId() == null) continue;
                storePlaylist(db, playlist, true);
                ContentValues values = new ContentValues();
                values.put("type", PLAYLISTS_FEATURED);
                values.put("pos", pos++);
                values.put("playlist_id", playlist.getId());
                db.insert("playlist_list", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the home screen artist list the same way, storing each artist with the favourite
     * state of the given copy; pos counts only the artists stored.
     */
    private synchronized void updateArtistsHomescreen(List<Artist> artists) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("artist_list", "type = ?", args(ARTISTS_HOMESCREEN));
            int pos = 0;
            for (Artist artist : artists) {
                if (artist == null || artist.id == null) continue;
                storeArtist(db, artist);
                ContentValues values = new ContentValues();
                values.put("type", ARTISTS_HOMESCREEN);
                values.put("pos", pos++);
                values.put("artist_id", artist.id);
                db.insert("artist_list", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the feed that updateFeedEvents stores; blobs that no longer read are left out.
     */
    public ArrayList<UserEvent> getFeedEvents() {
        return readBlobs(UserEvent.class, "SELECT data FROM blob_list WHERE kind = ? ORDER BY pos", BLOBS_FEED);
    }

    /**
     * null keeps the stored feed, while an empty list clears it.
     */
    public synchronized void updateFeedEvents(ArrayList<UserEvent> events) {
        if (events == null) return;
        replaceBlobList(getWritableDatabase(), BLOBS_FEED, events);
    }

    /**
     * Returns null when there is no row or the blob is NULL or unreadable.
     */
    public Series getSerieById(String id) {
        return fromBlob(readBlob(getReadableDatabase(), "series", "data", "id", id), Series.class);
    }

    /**
     * Stores the series; withReleases also stores the infos of its releases.
     */
    public synchronized void updateSeries(Series series, boolean withReleases) {
        // A series without an id is skipped, since id is the key.
        if (series == null || series.id == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("data", toBlob(series));
            upsert(db, "series", "id", series.id, values);
            // storeAlbumInfo skips null releases and releases without an id.
            if (withReleases && series.releases != null) {
                for (AlbumInfo info : series.releases) {
                    storeAlbumInfo(db, info);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    public User getUser(String id) {
        // The favourite and background columns replace the values inside the blob.
        Cursor c = getReadableDatabase().query("user", new String[]{"data", "favourite", "background"},
                "id = ?", args(id), null, null, null);
        User user = null;
        if (c.moveToFirst()) {
            user = fromBlob(c.getBlob(0), User.class);
            if (user != null) {
                user.favourite = c.getInt(1) == 1;
                user.background = c.getInt(2);
            }
        }
        c.close();
        return user;
    }

    /**
     * Stores the user with this profile background; -1 takes the user's own.
     */
    public synchronized void updateUserProfile(User user, int background) {
        if (user == null || user.id == null) return;
        // The passed User itself is changed before it is stored, so the caller sees the new
        // background too.
        if (background != -1) {
            user.background = background;
        }
        ContentValues values = new ContentValues();
        values.put("data", toBlob(user));
        // about is not written, so text saved by updateUser stays.
        values.put("favourite", bool(user.favourite));
        values.put("background", user.background);
        upsert(getWritableDatabase(), "user", "id", user.id, values);
    }

    public synchronized void updateUser(String id, String firstName, String lastName, String about) {
        // about lives only in its column, and the names go into the blob when one reads. With no
        // row, a row holding only about is inserted.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        User user = fromBlob(readBlob(db, "user", "data", "id", id), User.class);
        if (user != null) {
            user.firstname = firstName;
            user.lastname = lastName;
            values.put("data", toBlob(user));
        }
        values.put("about", about);
        upsert(db, "user", "id", id, values);
    }

    public synchronized void updateUserUsername(String id, String username) {
        // Unlike updateUser, this does nothing when no readable user is stored, since it uses
        // update and not upsert.
        SQLiteDatabase db = getWritableDatabase();
        User user = fromBlob(readBlob(db, "user", "data", "id", id), User.class);
        if (user == null) return;
        user.username = username;
        ContentValues values = new ContentValues();
        values.put("data", toBlob(user));
        db.update("user", values, "id = ?", args(id));
    }

    public synchronized void setUserFavourite(String id, boolean favourite) {
        setFlag("user", "favourite", id, favourite);
    }

    /**
     * The stored profile background of the user, 0 for none.
     */
    public int getUserProfileBackground(String id) {
        // 0 when the user has no row.
        Cursor c = getReadableDatabase().query("user", new String[]{"background"}, "id = ?", args(id), null, null, null);
        int background = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return background;
    }

    // ---------------------------------------------------------------------------------------------
    // Bookmarks and ratings

    public Bookmark getBookmark(String id) {
        // Returns null when there is no row or the blob is NULL or unreadable.
        return fromBlob(readBlob(getReadableDatabase(), "bookmark", "data", "id", id), Bookmark.class);
    }

    public synchronized void updateBookmark(Bookmark bookmark) {
        // A bookmark without an id is skipped, since id is the key.
        if (bookmark == null || bookmark.id == null) return;
        ContentValues values = new ContentValues();
        values.put("data", toBlob(bookmark));
        upsert(getWritableDatabase(), "bookmark", "id", bookmark.id, values);
    }

    public synchronized void deleteBookmark(String id) {
        getWritableDatabase().delete("bookmark", "id = ?", args(id));
    }

    /**
     * The user's own rating of the release, or null.
     */
    public Rating getUserRating(String releaseId) {
        // Looked up by release id, the key of user_rating.
        return fromBlob(readBlob(getReadableDatabase(), "user_rating", "data", "release_id", releaseId), Rating.class);
    }

    /**
     * Keyed by release id, not by the rating's id, so a new rating replaces the user's earlier one
     * for that release.
     */
    public synchronized void updateUserRating(String releaseId, Rating rating) {
        if (rating == null) return;
        ContentValues values = new ContentValues();
        values.put("data", toBlob(rating));
        upsert(getWritableDatabase(), "user_rating", "release_id", releaseId, values);
    }

    public synchronized void deleteUserRating(String releaseId) {
        getWritableDatabase().delete("user_rating", "release_id = ?", args(releaseId));
    }

    /**
     * Adds (or replaces, by rating id) one of the ratings of the release.
     */
    public synchronized void updateAggregateRatingForRelease(String releaseId, Rating rating) {
        // A rating without an id is skipped, since the rating id is the key.
        if (rating == null || rating.id == null) return;
        ContentValues values = new ContentValues();
        values.put("release_id", releaseId);
        values.put("data", toBlob(rating));
        upsert(getWritableDatabase(), "release_rating", "id", rating.id, values);
    }

    public synchronized void deleteSingleReleaseRating(String ratingId) {
        getWritableDatabase().delete("release_rating", "id = ?", args(ratingId));
    }

    /**
     * Forgets the signed-out user's library (favourite and own marks, favourite albums, recently
     * played) and queued edits, so that the next user's sync starts clean; catalogue data and
     * downloads stay.
     */
    public synchronized void clearUserData() {
        // Runs as separate statements with no transaction around them.
        SQLiteDatabase db = getWritableDatabase();
        // Every table named here has a favourite column, and the names are fixed in code.
        for (String table : new String[]{"track", "album", "playlist", "artist", "user"}) {
            db.execSQL("UPDATE " + table + " SET favourite = 0");
        }
        db.execSQL("UPDATE track SET in_favourite_playlist = 0");
        db.execSQL("UPDATE playlist SET own = 0");
        // Type 1 is the favourite albums list, as the list types above say.
        db.delete("album_list", "type = ?", args(1));
        db.delete("recent", null, null);
        // Queued actions are dropped, even unfinished ones, while reports and progress stay.
        db.delete("pending_action", null, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Pending actions

    public void addPendingAction(int type, String entityId) {
        // Adds an action without extra.
        addPendingAction(type, entityId, null);
    }

    /**
     * Each call adds a new row, even for an action already queued; extra may be null.
     */
    public synchronized void addPendingAction(int type, String entityId, String extra) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("entity_id", entityId);
        values.put("extra", extra);
        getWritableDatabase().insert("pending_action", null, values);
    }

    /**
     * The actions not completed yet, oldest first.
     */
    public List<BasePendingAction> getPendingActions() {
        // Completed actions are left out, and ids keep the order the actions were queued in.
        return readPendingActions("SELECT id, type, entity_id, extra FROM pending_action WHERE completed = 0 ORDER BY id");
    }

    public List<BasePendingAction> getPendingActionsByTypes(int... types) {
        // There is one ? per type. Example: types 3 and 5 give "type IN (?, ?)" with the args "3"
        // and "5".
        return readPendingActions("SELECT id, type, entity_id, extra FROM pending_action WHERE completed = 0"
                + " AND type IN (" + placeholders(types.length) + ") ORDER BY id", toArgs(types));
    }

    public List<BasePendingAction> getPendingActionsByTypesAndEntityId(String entityId, int... types) {
        // entityId comes first to match the first ? in the SQL, then the types follow.
        String[] selectionArgs = new String[types.length + 1];
        selectionArgs[0] = entityId;
        System.arraycopy(toArgs(types), 0, selectionArgs, 1, types.length);
        return readPendingActions("SELECT id, type, entity_id, extra FROM pending_action WHERE completed = 0"
                + " AND entity_id = ? AND type IN (" + placeholders(types.length) + ") ORDER BY id", selectionArgs);
    }

    /**
     * Example: count 3 gives "?, ?, ?", and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    private static String[] toArgs(int[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * Columns id, type, entity_id and extra are handed to BasePendingAction.create in that order.
     */
    private List<BasePendingAction> readPendingActions(String sql, String... selectionArgs) {
        List<BasePendingAction> actions = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs);
        while (c.moveToNext()) {
            // Rows for which create returns null are skipped in the result but stay in the table.
            BasePendingAction action = BasePendingAction.create(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3));
            if (action != null) {
                actions.add(action);
            }
        }
        c.close();
        return actions;
    }

    /**
     * Only marks the row: it stays until purgeCompletedPendingActions and is left out of the reads
     * above.
     */
    public synchronized void setActionCompleted(int id) {
        ContentValues values = new ContentValues();
        values.put("completed", 1);
        getWritableDatabase().update("pending_action", values, "id = ?", args(id));
    }

    public synchronized void deletePendingAction(int id) {
        getWritableDatabase().delete("pending_action", "id = ?", args(id));
    }

    public synchronized void purgeCompletedPendingActions() {
        getWritableDatabase().delete("pending_action", "completed = 1", null);
    }

    // ---------------------------------------------------------------------------------------------
    // Play reports and progress

    public void saveSingleReportStarted(Report report) {
        // The row's new id is written into report.id.
        saveReport(REPORT_STARTED, report);
    }

    public void saveSingleReportEnded(Report report) {
        saveReport(REPORT_ENDED, report);
    }

    /**
     * Also keeps the report's stop position as the track's last progress.
     */
    public synchronized void saveSingleReportProgress(Report report) {
        // Both writes sit in this one synchronized method, but not in one transaction, so the
        // report can be stored while the progress write fails.
        saveReport(REPORT_PROGRESS, report);
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("stop_position", report.stop_position);
        // changed is report.time times 1000, which getTrackProgresses reads as milliseconds for a
        // Date. Example: time 60 gives 60000, one minute after the epoch.
        values.put("changed", report.time * 1000);
        // The same update-then-insert pattern as upsert, written out because the key has two
        // columns.
        if (db.update("progress", values, "entity_type = ? AND entity_id = ?", args("track", report.track_id)) == 0) {
            values.put("entity_type", "track");
            values.put("entity_id", report.track_id);
            db.insert("progress", null, values);
        }
    }

    /**
     * report.id gets the new rowid, or -1 when the insert fails, so the caller can later delete
     * this exact row.
     */
    private synchronized void saveReport(int kind, Report report) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("event", report.event);
        values.put("track_id", report.track_id);
        values.put("time", report.time);
        values.put("offline", bool(report.offline));
        values.put("duration", report.duration);
        values.put("start_position", report.start_position);
        values.put("stop_position", report.stop_position);
        values.put("context", report.context);
        report.id = (int) getWritableDatabase().insert("report", null, values);
    }

    public List<Report> getAllReportsStarted() {
        return readReports(REPORT_STARTED);
    }

    public List<Report> getAllReportsEnded() {
        return readReports(REPORT_ENDED);
    }

    public List<Report> getAllReportsProgress() {
        return readReports(REPORT_PROGRESS);
    }

    private List<Report> readReports(int kind) {
        List<Report> reports = new ArrayList<>();
        // Rows of the one kind, oldest first by id; offline is stored as 1 or 0 and read back as a
        // boolean.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, event, track_id, time, offline, duration, start_position,"
                + " stop_position, context FROM report WHERE kind = ? ORDER BY id", args(kind));
        while (c.moveToNext()) {
            Report report = new Report(c.getString(1), c.getString(2), c.getLong(3), c.getInt(4) == 1,
                    c.getLong(6), c.getLong(7));
            report.id = c.getInt(0);
            report.duration = c.getLong(5);
            report.context = c.getString(8);
            reports.add(report);
        }
        c.close();
        return reports;
    }

    /**
     * Removes one queued report by its row id, the one saveReport put into report.id.
     */
    public synchronized void deleteSingleReport(int id) {
        getWritableDatabase().delete("report", "id = ?", args(id));
    }

    /**
     * Track id to its last progress, from the stored progress reports; the most recently changed
     * first.
     */
    public Map<String, Progress> getTrackProgresses() {
        Map<String, Progress> progresses = new LinkedHashMap<>();
        // Newest first, ordered by changed, and the LinkedHashMap keeps that order. The two-column
        // key means each track id appears once.
        Cursor c = getReadableDatabase().rawQuery("SELECT entity_id, stop_position, changed FROM progress WHERE entity_type = ?"
                + " ORDER BY changed DESC", args("track"));
        while (c.moveToNext()) {
            progresses.put(c.getString(0), new Progress("", "track", c.getString(0), c.getInt(1), new Date(c.getLong(2))));
        }
        c.close();
        return progresses;
    }
}
