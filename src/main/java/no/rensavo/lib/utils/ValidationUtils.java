package no.rensavo.lib.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Presence checks and row visibility in recycler lists.
 */
public class ValidationUtils {

    /**
     * True for a non-null object; a CharSequence must also be non-empty.
     */
    public static boolean present(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() > 0;
        }
        return true;
    }

    /**
     * Shows or collapses a RecyclerView row. A hidden row is GONE with zero size, so it takes no
     * space in the list.
     */
    public static void setRVItemVisibility(View itemView, boolean visible) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (visible) {
            itemView.setVisibility(View.VISIBLE);
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            itemView.setVisibility(View.GONE);
            if (params != null) {
                params.width = 0;
                params.height = 0;
            }
        }
        if (params != null) {
            itemView.setLayoutParams(params);
        }
    }
}
