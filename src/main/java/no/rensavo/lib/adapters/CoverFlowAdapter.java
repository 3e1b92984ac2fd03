/*
 * Feeds a FancyCoverFlow with track covers and pads the track list with an empty, invisible slot
 * at each end. Positions 1 through the list size map to the track at index position minus 1. Every
 * cover is a new CustomViewGroup whose square ImageView is filled by GlideUtils with a rounded
 * image of coverSize pixels, using a stub drawable as the placeholder.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

public class CoverFlowAdapter extends FancyCoverFlowAdapter {

    private List<Track> mData;
    private Context mContext;
    private int coverSize;


    public CoverFlowAdapter(Context mContext, List<Track> mData, int coverSize){
        this.mData = mData;
        this.mContext = mContext;
        this.coverSize = coverSize;
    }


    /**
     * Only swaps the reference and does not notify, so the caller must refresh the view for the
     * new tracks to appear.
     */
    public void setData(List<Track> mData){
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // Example: 3 tracks give a count of 5, with positions 0 and 4 as the empty slots; an empty
        // list still gives 2.
        return mData.size() + 2; //with empty items on start and end
    }

    @Override
    public Track getItem(int i) {
        // The two padding positions return null, so callers of getItem must handle null at both
        // ends.
        if(i == 0 || i == mData.size()+1){
            return null;
        }
        else {
            return mData.get(i - 1);
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids shift whenever setData changes the list length.
        return i;
    }

    @Override
    public View getCoverFlowItem(final int position, View reuseableView, ViewGroup parent) {
        if(position == 0 || position == (mData.size()+1)){
            //first or last item - setup empty one
            CustomViewGroup view1 = new CustomViewGroup(mContext, 21);
            view1.setLayoutParams(new FancyCoverFlow.LayoutParams(1,1));
            view1.setVisibility(View.INVISIBLE);
            return view1;

        }else{
            //any other positions - setup as usual
            View view = new CustomViewGroup(parent.getContext(), coverSize);
            view.measure(0, 0);
            view.setLayoutParams(new FancyCoverFlow.LayoutParams(coverSize, coverSize));
            GlideUtils.loadRounded(mContext, getItem(position).coverUrl, coverSize, coverSize, R.drawable.cover_stub_512, ((CustomViewGroup) view).getImageView(), R.color.main_background, RoundCornersTransform.ALL);
            return view;
        }
    }


    static class ViewHolder {
        public ImageView image;
        public TextView text;
    }

    class CustomViewGroup extends RelativeLayout{
        private final ImageView imageView;

        public CustomViewGroup(Context context,int size) {
            super(context);
            // The group fills its parent, while the inner ImageView gets the requested square size
            // with the background colour behind its image.
            this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size,size);
            imageView = new ImageView(context);
            imageView.setBackgroundResource(R.color.main_background);
            imageView.setLayoutParams(lp);
            addView(imageView);
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
