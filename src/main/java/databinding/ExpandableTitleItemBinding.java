/*
 * Binds the expandable title layout, whose root ConstraintLayout also serves as
 * pmPdFirstExpandableTitle and holds the one required view, tvExpandTitle. inflate builds the tree
 * and hands it to bind, which throws NullPointerException naming the id if tvExpandTitle is
 * absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

public final class ExpandableTitleItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvExpandTitle;

  @NonNull
  public final ConstraintLayout pmPdFirstExpandableTitle;

  private ExpandableTitleItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvExpandTitle, @NonNull ConstraintLayout pmPdFirstExpandableTitle) {
    this.rootView = rootView;
    this.tvExpandTitle = tvExpandTitle;
    this.pmPdFirstExpandableTitle = pmPdFirstExpandableTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableTitleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but not attaching gives the root parent's layout parameters; addView
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.lr_privacy_manager_switch_group_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableTitleItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvExpandTitle;
      TextView tvExpandTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExpandTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with a different root type fails here
      // with ClassCastException.
      return new ExpandableTitleItemBinding((ConstraintLayout) rootView, tvExpandTitle, (ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
