/*
 * Looks up the section recycler, title and see-all views in the source view and assigns them to
 * the holder's public fields, failing if a view is missing or of the wrong type. unbind clears
 * those fields and the stored target, so it can succeed only once per binding.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class SectionHolder_ViewBinding implements Unbinder {
  private SectionHolder target;

  @UiThread
  public SectionHolder_ViewBinding(SectionHolder target, View source) {
    this.target = target;

    target.horizontalList = Utils.findRequiredViewAsType(source, R.id.section_recycler, "field 'horizontalList'", RecyclerView.class);
    target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.section_title, "field 'sectionTitle'", TextView.class);
    target.seeAll = Utils.findRequiredViewAsType(source, R.id.see_all, "field 'seeAll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SectionHolder target = this.target;
    // A second call finds the target already cleared and throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.horizontalList = null;
    target.sectionTitle = null;
    target.seeAll = null;
  }
}
