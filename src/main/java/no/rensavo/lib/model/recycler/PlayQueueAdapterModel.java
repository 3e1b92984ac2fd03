/*
 * Keeps a copy of the play queue in a synchronized list and, by mode, exposes all tracks, only
 * those after the current one, or those up to and including it. The current position is read from
 * PlaybackController on every call, so counts and lookups follow playback without new data;
 * setBatchData and setCurrentMode trigger a full redraw.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;

/**
 * Adapter model for the play queue list
 */
public class PlayQueueAdapterModel
{
    public final static int MODE_ALL = 0;
    public final static int MODE_QUEUE = 1;
    public final static int MODE_HISTORY = 2;

    private RecyclerView rvQueue;
    List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());
    private int currentMode = MODE_ALL;

    public PlayQueueAdapterModel(RecyclerView recyclerView, int mode)
    {
        rvQueue = recyclerView;
        currentMode = mode;
    }

    public PlayQueueAdapterModel setBatchData(List<Track> data)
    {
        if (data == null)
            return this;

        // The contents are copied in, so later changes to the caller's list do not reach this one.
        // A null argument leaves the tracks and view untouched.
        tracks.clear();
        tracks.addAll(data);
        rvQueue.getAdapter().notifyDataSetChanged();
        return this;
    }

    public int getCount()
    {
        int count = 0;

        switch (currentMode)
        {
            case MODE_ALL:
                count += tracks.size();
                break;
            case MODE_QUEUE:
                // Tracks after the current one, shown as at most six rows: 10 tracks with position
                // 2 give 7, which is cut to 6.
                count += tracks.size() - (PlaybackController.get().getPositionInOrder() + 1);

                if (count > 5)
                    count = 6;

                break;
            case MODE_HISTORY:
                // History includes the current track, so position 2 gives 3 rows.
                count += PlaybackController.get().getPositionInOrder() + 1;
                break;
        }

        return count;
    }

    public Track getTrackByPosition(int position)
    {
        switch (currentMode)
        {
            case MODE_QUEUE:
                // Queue rows are offset past the current track; with position 2, row 0 is track 3.
                return tracks.get(position + PlaybackController.get().getPositionInOrder() + 1);
            case MODE_HISTORY:
                return tracks.get(position);
            default:
                return tracks.get(position);
        }
    }

    public List<Track> getTracks()
    {
        return tracks;
    }

    public void setCurrentMode(int mode)
    {
        // Setting the mode already in use skips the redraw.
        if (currentMode == mode)
            return;

        currentMode = mode;
        rvQueue.getAdapter().notifyDataSetChanged();
    }

    public int getCurrentMode()
    {
        return currentMode;
    }
}
