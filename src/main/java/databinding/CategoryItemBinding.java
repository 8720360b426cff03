/*
 * Binds the category item layout: inflate creates its view tree and bind looks up the switch and
 * two text views by id, wrapping them with the root in one object. bind checks the views in a
 * fixed order and, at the first one not found, throws NullPointerException naming that id's
 * resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

public final class CategoryItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat swGroup;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvGroupSwitch;

  @NonNull
  public final ConstraintLayout layoutParentGroup;

  private CategoryItemBinding(@NonNull ConstraintLayout rootView, @NonNull SwitchCompat swGroup, @NonNull TextView tvGroupName, @NonNull TextView tvGroupSwitch, @NonNull ConstraintLayout layoutParentGroup) {
    this.rootView = rootView;
    this.swGroup = swGroup;
    this.tvGroupName = tvGroupName;
    this.tvGroupSwitch = tvGroupSwitch;
    this.layoutParentGroup = layoutParentGroup;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent without attaching, so it gets layout parameters from
    // parent; it is added below only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.lr_privacy_manager_item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryItemBinding bind(@NonNull View rootView) {
    // id holds the id being looked up, so after a break the message names the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.swGroup;
      SwitchCompat swGroup = ViewBindings.findChildViewById(rootView, id);
      if (swGroup == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      TextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = R.id.tvGroupSwitch;
      TextView tvGroupSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupSwitch == null) {
        break missingId;
      }

      // layoutParentGroup and rootView are the same ConstraintLayout, the root of the layout.
      return new CategoryItemBinding((ConstraintLayout) rootView, swGroup, tvGroupName, tvGroupSwitch, (ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
