/*
 * Fetches and caches the signed-in user's book collections: rated releases, bookshelves,
 * favourites, purchased books and finished books. fromWeb sends a five-part batch only for
 * authenticated users; parseData turns the reply's "responses" into MyBooksData, and updateDb
 * writes each part to beatDB. fromDb rebuilds the same data from beatDB. Both fromDb and parseData
 * pass their result through optimizeChanges, so pending local bookshelf create, patch and delete
 * actions are applied to cached and fresh data alike, and the finished group is kept off the
 * bookshelf list.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.DeleteGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.data.FinishedReleasesInformer;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.MyBooksData;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestMyBooks extends DataFlowV2Request<MyBooksData> {


    public static final String TYPE = "BatchRequestMyBooks";

    private LoginManager loginManager;
    private String coverSize;

    public BatchRequestMyBooks() {
        super(TYPE);
        this.coverSize = ImageLoadHelper.albumListCoverSize();
        loginManager = LoginManager.get();
    }

    @Override
    MyBooksData fromDb() {
        MyBooksData mbd = new MyBooksData();
        // The type numbers read here (5 rated, 3 bookshelves, 1 favourites, 6 finished) are the
        // same ones updateDb writes with; purchased is read by the key "purchased" but written
        // with type 5.
        mbd.setAlbumRatedBy(beatDB.getAlbumsInfo(5, true, 999));
        mbd.setBookshelves(beatDB.getGroupsOfAlbums(3));
        mbd.setFavouriteAlbums(beatDB.getAlbumsInfo(1, true, -1));
        mbd.setPurchasedBooks(beatDB.getSingleGroupOfAlbumsWithInfos("purchased"));
        ArrayList<GroupsOfAlbums> finished = beatDB.getGroupsOfAlbums(6);
        // Only the first type-6 group is used; with none, finished books stay unset and
        // optimizeChanges skips its filter.
        if (finished.size() > 0) {
            mbd.setFinishedBooks(finished.get(0));
        }
        mbd = optimizeChanges(mbd);
        return mbd;
    }

    @Override
    void fromWeb() {
        // Without authentication no request is sent, since three of the sub-request URLs embed the
        // logged-in user's id.
        if (loginManager.isAuthenticated()) {
            restAPI.api().sendBatch(requestBodyBuilder.setBody(this.getRequestBody()).build(), this.getHeaders()).enqueue(this);
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Shop", "all");
        return headers;
    }

    @Override
    void updateDb() {
        beatDB.updateAlbums(result.data.getAlbumRatedBy(), 5);
        beatDB.updateGroupsOfAlbums(result.data.getBookshelves(), 3);
        beatDB.updateAlbums(result.data.getFavouriteAlbums(), 1);
        beatDB.updateSingleGroupOfAlbums(result.data.getFinishedBooks(), true, 6, false);
        FinishedReleasesInformer.reset();


        // The purchased group counts as present only when it is non-null and its id is not "-1";
        // otherwise every type-5 group is deleted, so an earlier purchase list does not remain in
        // the cache.
        if (result.data.getPurchasedBooks() != null && !result.data.getPurchasedBooks().id.equals("-1")) {
            beatDB.updateSingleGroupOfAlbums(result.data.getPurchasedBooks(), true, 5, false);
            beatDB.updateGroupsOfAlbumsPurchased(result.data.getPurchasedBooks().albums);
        } else {
            beatDB.deleteGroupOfAlbumsByType(5);
        }
    }

    @Override
    MyBooksData parseData(JSONObject object) {
        MyBooksData myBooks = new MyBooksData();
        try {
            if (object.has("responses")) {

                myBooks.fromJsonV2(object.getJSONArray("responses"), coverSize);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        // Pending actions are applied to parsed web data as well, so local bookshelf changes still
        // appear after a refresh.
        myBooks = optimizeChanges(myBooks);
        return myBooks;
    }

    // Applies pending local bookshelf changes and keeps the finished group out of the bookshelves
    private MyBooksData optimizeChanges(MyBooksData data) {
        List<BasePendingAction> pendingActionArrayList;
        // Types 15, 13 and 14 are create, patch and delete of a group of albums, as the casts
        // below show; the actions are applied in the order beatDB returns them.
        pendingActionArrayList = beatDB.getPendingActionsByTypes(15, 13, 14);
        for (int i = 0; i < pendingActionArrayList.size(); i++) {
            BasePendingAction pendingAction = pendingActionArrayList.get(i);
            switch (pendingAction.getType()) {
                case 15: {
                    // For created and patched shelves, the content comes from the local database
                    // rather than from the response.
                    data.addBookshelve(beatDB.getSingleGroupOfAlbumsWithInfos(((CreateGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId()));
                    break;
                }
                case 13: {
                    data.updateBookshelve(beatDB.getSingleGroupOfAlbumsWithInfos(((PatchGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId()));
                    break;
                }
                case 14: {
                    data.deleteBookshelve(((DeleteGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId());
                    break;
                }
            }
        }
        GroupsOfAlbums finished = data.getFinishedBooks();
        if (finished != null) {
            // Removes only the first shelf whose id equals the finished group's id; for example,
            // shelves [a, f, b] with finished f become [a, b]. The list returned by getBookshelves
            // is changed in place.
            for (int i = 0; i < data.getBookshelves().size(); i++) {
                if (data.getBookshelves().get(i).id.equals(finished.id)) {
                    data.getBookshelves().remove(i);
                    break;
                }
            }
        }
        return data;
    }

    @Override
    protected SelfParcel<MyBooksData> getSelfParcel() {
        return parcel -> parcel.readParcelable(MyBooksData.class.getClassLoader());
    }

    /**
     * Builds five GET sub-requests. The user id from LoginManager goes straight into three of the
     * URLs, and the last three entries carry no headers of their own.
     */
    private JSONObject getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            JSONArray jrequests = new JSONArray();
            JSONObject jrequest;

            JSONObject jheaders;

            jheaders = new JSONObject();
            jheaders.put("X-Include", "group-releases");
            jrequest = new JSONObject();
            jrequest.put("method", "GET");
            jrequest.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/releases/groups");
            jrequest.put("headers", jheaders);
            jrequests.put(jrequest);

            jheaders = new JSONObject();
            jheaders.put("X-Include", "release-rating");
            // Range 0-999 matches the 999 that fromDb passes when reading rated albums.
            jheaders.put("Range", "0-999");
            jrequest = new JSONObject();
            jrequest.put("method", "GET");
            jrequest.put("url", "/v2/releases?rated_by=" + loginManager.getLoggedUserId());
            jrequest.put("headers", jheaders);
            jrequests.put(jrequest);

            jrequest = new JSONObject();
            jrequest.put("method", "GET");
            jrequest.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/favourites/releases");
            jrequests.put(jrequest);

            jrequest = new JSONObject();
            jrequest.put("method", "GET");
            jrequest.put("url", "/v2/releases/groups/purchased");
            jrequests.put(jrequest);

            jrequest = new JSONObject();
            jrequest.put("method", "GET");
            jrequest.put("url", "/v2/releases/groups/finished");
            jrequests.put(jrequest);

            body.put("requests", jrequests);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return body;
    }


}
