/*
 * Lists streaming qualities as rows with a name, a bitrate subtitle and a radio button, where the
 * button is checked for each row whose audio format matches the current one from
 * StreamingQualityManager. Row views are reused through a ViewHolder in the tag. A tap on a row is
 * passed to the listener set with setOnItemClickListener(), if any.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.data.StreamingQualityManager;
import no.rensavo.lib.model.StreamingQuality;

/**
 * Helper ListView adapter to show a streaming quality item
 */
public class StreamingQualityAdapter extends ArrayAdapter<StreamingQuality> {
    List<StreamingQuality> items;
    Context ctx;
    final LayoutInflater inflater;
    /**
     * Read at click time, so a listener set after rows are drawn is still used; null makes taps do
     * nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public StreamingQualityAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public StreamingQualityAdapter(Context ctx, List<StreamingQuality> items) {
        super(ctx, R.layout.listitem_streaming_quality, items);
        this.items = items;
        this.ctx = ctx;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        final StreamingQuality item = items.get(position);

        // Views with a holder tag are reused; others are inflated against parent without attaching
        // and get a new holder.
        if (convertView != null && convertView.getTag() != null)
            holder = (ViewHolder) convertView.getTag();
        else {
            view = inflater.inflate(R.layout.listitem_streaming_quality, parent, false);
            holder = new ViewHolder();
            holder.txtName = view.findViewById(R.id.txtName);
            holder.txtSubtitle = view.findViewById(R.id.txtSubtitle);
            holder.rbtnSelected = view.findViewById(R.id.rbtnSelected);

            view.setTag(holder);
        }

        holder.txtName.setText(item.getName());
        holder.txtSubtitle.setText(item.getKbps());

        // The current quality is fetched on each bind, so redrawing after a change moves the check
        // mark; both states are set explicitly because a recycled row keeps its old check.
        StreamingQuality current = StreamingQualityManager.get().getCurrentAudioFormat();
        if (item.getAudioFormat().equals(current.getAudioFormat())) {
            holder.rbtnSelected.setChecked(true);
        } else {
            holder.rbtnSelected.setChecked(false);
        }

        // A new listener is set on each bind so a recycled view reports its current item and
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onStreamingQualityClicked(item, position, view);
                }
            }
        });

        return view;
    }

    public List<StreamingQuality> getItems() {
        return items;
    }

    public interface OnItemClickListener {
        void onStreamingQualityClicked(StreamingQuality item, int position, View view);
    }

    class ViewHolder {
        TextView txtName;
        TextView txtSubtitle;
        AppCompatRadioButton rbtnSelected;
    }
}
