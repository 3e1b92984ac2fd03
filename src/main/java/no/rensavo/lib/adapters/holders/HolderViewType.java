/*
 * Defines the integer view-type codes that the holder classes in this package are keyed by, plus
 * an annotation that ties a field to a class. The 41 constants use each value from 0 to 40 exactly
 * once, but they are not declared in numeric order. A new code must therefore be checked against
 * the whole list, not just the last line.
 */
package no.rensavo.lib.adapters.holders;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class HolderViewType {

    /**
     * Retention is SOURCE, so the annotation is dropped when the code is compiled. It cannot be
     * read by reflection at runtime; only tools that work on the source see it.
     */
    @Target(ElementType.FIELD)
    @Retention(java.lang.annotation.RetentionPolicy.SOURCE)
    public @interface HolderClass {
        Class value();
    }



    public final static int PLAYLIST_HEADER_HOLDER = 0;
    public final static int MY_ALBUM_HOLDER = 1;
    public final static int LIST_HEADER_HOLDER = 2;
    public final static int LISTS_TRACK_HOLDER = 3;
    public final static int SINGLE_ARTIST_HOLDER = 4;
    public final static int ARTIST_HOLDER = 5;
    public final static int VIEW_MORE_HOLDER = 6;
    public final static int PLAYLIST_BUTTONS_HOLDER = 7;
    public final static int FOOTER_LOADING_HOLDER = 8;
    public final static int SINGLE_ALBUM_HOLDER = 9;
    public final static int LISTS_ALBUM_HOLDER = 10;
    /**
     * 13 is declared here, out of sequence; 11 and 12 are declared further down.
     */
    public final static int ADD_TO_PLAYLIST_HEADER_HOLDER = 13;
    public static final int SIMPLE_TITLE_HOLDER = 22;


    public static final int PLAYLIST_HOLDER = 11 ;
    public static final int ALBUM_BUTTONS_HOLDER = 12 ;
    public static final int ARTIST_BIO_HOLDER = 14;
    public static final int GENRE_HOLDER = 15 ;
    public static final int DAILY_PLAYLIST_HOLDER = 16 ;
    public static final int ARTIST_HEADER_HOLDER = 17 ;
    public static final int LISTS_ARTIST_HOLDER = 18 ;
    public static final int LISTS_PLAYLIST_HOLDER = 19 ;
    public static final int MY_PLAYLIST_HOLDER = 20;
    public static final int RADIO_STATION_HOLDER = 21 ;

    public static final int ARTIST_BUTTONS_HOLDER = 23;

    public static final int ALBUM_HEADER_HOLDER = 24 ;

    public static final int VERTICAL_SONG_LIST_HOLDER = 25 ;

    public static final int ALBUM_HOLDER = 26 ;
    public static final int PODCAST_HOLDER = 27 ;

    /**
     * REVIEW_HOLDER takes 29 and is declared before TITLE_HOLDER at 28, so declaration order does
     * not follow value order here either.
     */
    public static final int REVIEW_HOLDER = 29 ;
    public static final int TITLE_HOLDER = 28 ;

    public static final int SECTION_HOLDER_GENRE = 30 ;
    public static final int SECTION_HOLDER_ALBUM = 31 ;
    public static final int SECTION_HOLDER_PLAYLIST = 32 ;
    public static final int SECTION_HOLDER_RADIO = 33 ;
    public static final int SECTION_HOLDER_PODCAST = 34 ;
    public static final int SECTION_HOLDER_ARTIST = 35 ;

    public static final int SECTION_HOLDER_ALBUM_GROUP = 36 ;

    public static final int SECTION_HOLDER_ROUND_BANNER = 37 ;

    public static final int BANNER_HOLDER = 38 ;


    public static final int RADIO_BANNER_PLAYLIST_HOLDER = 39 ;


    /**
     * 40 is the highest code in use, so the next free value is 41.
     */
    public static final int HOME_LIST_HEADER_HOLDER = 40 ;
}
