/*
 * Turns a HomeScreen into row counts for the home screen list. Each banner or playlist collection
 * takes one row when non-empty, each album group holding albums takes its own row, and some banner
 * rows count only when their link carries data. getGroupOfAlbumByValidPosition maps an index
 * counted among non-empty album groups back to its group, and getNumberOfReleaseGroups gives how
 * many such groups exist. Only getCount checks for a null HomeScreen.
 */
package no.rensavo.lib.model.recycler;

import java.util.List;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.HomeScreen;

public class HomeAdapterModel
{
    private HomeScreen homeScreen;

    public HomeAdapterModel(HomeScreen homeScreen)
    {
        this.homeScreen = homeScreen;
    }

    public int getCount()
    {
        if (homeScreen == null)
            return 0;

        // Starts from one fixed row. Example: top banners present, no playlist groups, album
        // groups sized 4, 0 and 2, no third banners, featured present, a first banner with link
        // data, and two second banners where only the first has link data: 1 + 1 + 0 + 2 + 0 + 1 +
        // 1 + 1 = 7.
        int count = (homeScreen.getBannersTop().size() > 0 ? 1 : 0) + 1;

        count = count + (homeScreen.getGroupsOfPlaylists().size() > 0 ? 1 : 0);
        count += getNumberOfReleaseGroups();
        count = count + (homeScreen.getBannersThird().size() > 0 ? 1 : 0);
        count = count + (homeScreen.getFeaturedPlaylist().size() > 0 ? 1 : 0);

        if (homeScreen.getBannersFirst().size() > 0 && homeScreen.getBannersFirst().get(0).link.data != null)
            count++;

        // Second banners are counted only when there are at least two, each one by whether its own
        // link has data.
        if (homeScreen.getBannersSecond().size() > 1)
        {
            if (homeScreen.getBannersSecond().get(0).link.data != null)
                count++;

            if (homeScreen.getBannersSecond().get(1).link.data != null)
                count++;
        }

        return count;
    }

    public boolean isSeconBannerMostLisenValid()
    {
        return homeScreen.getBannersSecond() != null && homeScreen.getBannersSecond().size() != 0 && homeScreen.getBannersSecond().get(0).link.data != null;
    }

    public boolean isSeconBannerAlbumnValid()
    {
        return homeScreen.getBannersSecond() != null && homeScreen.getBannersSecond().size() > 1 && homeScreen.getBannersSecond().get(1).link.data != null;
    }

    public String getBannerIdForPosition(int position)
    {
        if (homeScreen.getBannersSecond() == null || homeScreen.getBannersSecond().size() == 0)
            return null;

        return homeScreen.getBannersSecond().get(position).id;
    }

    public GroupsOfAlbums getGroupOfAlbumByValidPosition(int position)
    {
        List<GroupsOfAlbums> groupsOfAlbums = homeScreen.getGroupsOfAlbums();
        // validGroupPosition counts the non-empty groups seen so far, starting at -1 when group 0
        // is empty. Group 0 is read first, so the list must hold at least one group. For sizes 0,
        // 3 and 2, position 0 returns group 1, position 1 returns group 2, and any later position
        // returns null.
        int validGroupPosition = groupsOfAlbums.get(0).albums.size() > 0 ? 0 : -1;

        if (groupsOfAlbums.get(0).albums.size() > 0)
        {
            if (position == validGroupPosition)
                return homeScreen.getGroupsOfAlbums().get(0);
        }

        for (int i = 1; i < homeScreen.getGroupsOfAlbums().size(); i++)
        {
            if (homeScreen.getGroupsOfAlbums().get(i).albums.size() > 0)
            {
                validGroupPosition++;

                if (validGroupPosition == position)
                    return homeScreen.getGroupsOfAlbums().get(i);
            }
        }

        return null;
    }

    public int getNumberOfReleaseGroups()
    {
        int count = 0;
        for (GroupsOfAlbums groupsOfAlbums : homeScreen.getGroupsOfAlbums())
            if (groupsOfAlbums.albums.size() > 0)
                count++;

        return count;
    }

    public HomeScreen getHomeScreen()
    {
        return homeScreen;
    }
}
