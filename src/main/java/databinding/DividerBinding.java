/*
 * Binds a ConstraintLayout holding a divider view and a title TextView, for callers that already
 * have that view tree. bind looks up both children by ID, in order, and stops at the first one
 * that is missing. It does not inflate, so its root must come from elsewhere.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

@SuppressWarnings({"NullableProblems"})
public final class DividerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView tvExpandTitle;

  private DividerBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TextView expandTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.tvExpandTitle = expandTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends either failed lookup to the shared throw; id then names whichever
    // child was absent, dividerView first and then tvExpandTitle.
    missingId: {
      id = R.id.dividerView;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tvExpandTitle;
      TextView expandTitle = ViewBindings.findChildViewById(rootView, id);
      if (expandTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new DividerBinding((ConstraintLayout) rootView, divider, expandTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
