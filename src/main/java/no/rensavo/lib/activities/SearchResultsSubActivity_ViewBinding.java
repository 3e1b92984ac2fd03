/*
 * Finds the toolbar and tvTitle views for SearchResultsSubActivity and makes ivBack call
 * onBackPress through a debouncing listener. ivBack is not stored on the activity, only held here
 * so unbind can remove its listener. unbind clears both fields and throws if called a second time.
 */
package no.rensavo.lib.activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.onesignal.R;

public class SearchResultsSubActivity_ViewBinding implements Unbinder {
  private SearchResultsSubActivity target;

  private View view7f09015a;

  public SearchResultsSubActivity_ViewBinding(SearchResultsSubActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchResultsSubActivity_ViewBinding(final SearchResultsSubActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Each lookup is required, so a missing view or one of another type fails at bind time.
    target.title = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.tvTitle, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, co.splashmusic.R.id.ivBack, "method 'onBackPress'");
    view7f09015a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
  }

  @Override
  public void unbind() {
    SearchResultsSubActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.title = null;

    view7f09015a.setOnClickListener(null);
    view7f09015a = null;
  }
}
