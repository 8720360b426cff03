/*
 * Wraps an already inflated ConstraintLayout whose one required child is tvExpandTitle. bind
 * checks that child and throws with its resource name if it is absent.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

@SuppressWarnings({"NullableProblems"})
public final class ExpandTitleBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvExpandTitle;

  private ExpandTitleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView expandTitle) {
    this.rootView = rootView;
    this.tvExpandTitle = expandTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvExpandTitle;
      TextView expandTitle = ViewBindings.findChildViewById(rootView, id);
      if (expandTitle == null) {
        break missingId;
      }

      // Only reached when the TextView was found; the root is cast, so a non-ConstraintLayout root
      // fails here.
      return new ExpandTitleBinding((ConstraintLayout) rootView, expandTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
