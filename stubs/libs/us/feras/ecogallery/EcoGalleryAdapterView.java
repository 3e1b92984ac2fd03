// Stand-in for the EcoGallery library (us.feras.ecogallery), which no registry here serves: the
// selection plumbing its FancyCoverFlow base needs, written from the app's calls only.
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group showing the items of an adapter, one of them selected. The selection listener
 * hears of each change of the selected position, after the change is laid out.
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    public interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }

    private OnItemSelectedListener onItemSelectedListener;
    protected int selectedPosition = INVALID_POSITION;
    private int notifiedPosition = INVALID_POSITION;

    public EcoGalleryAdapterView(Context context) {
        super(context);
    }

    public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcoGalleryAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** The view showing the selected item, or null. */
    public abstract View getSelectedView();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Tells the listener, on the next frame, when the selected position differs from the one it
     * last heard of.
     */
    protected void checkSelectionChanged() {
        if (selectedPosition == notifiedPosition) {
            return;
        }
        notifiedPosition = selectedPosition;
        post(() -> {
            if (onItemSelectedListener == null) {
                return;
            }
            T adapter = getAdapter();
            if (selectedPosition == INVALID_POSITION || adapter == null) {
                onItemSelectedListener.onNothingSelected(this);
            } else {
                onItemSelectedListener.onItemSelected(this, getSelectedView(), selectedPosition,
                        adapter.getItemId(selectedPosition));
            }
        });
    }
}
