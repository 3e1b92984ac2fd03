package no.rensavo.lib.interfaces;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a list row starts being dragged or is to be deleted.
 */
public interface OnDragDeleteListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onDelete(RecyclerView.ViewHolder viewHolder);
}
