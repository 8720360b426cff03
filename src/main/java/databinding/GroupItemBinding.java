/*
 * Binds the group item layout, a LinearLayout root holding a ConstraintLayout, a switch and two
 * text views. inflate builds the tree and passes it to bind, which looks the four children up by
 * id in a fixed order; the first one not found stops the search, and its resource name goes into a
 * NullPointerException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

public final class GroupItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike the root, parentSwitch is a child found by its own id.
   */
  @NonNull
  public final ConstraintLayout parentSwitch;

  @NonNull
  public final SwitchCompat swGroup;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvGroupSwitch;

  private GroupItemBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout parentSwitch, @NonNull SwitchCompat swGroup, @NonNull TextView tvGroupName, @NonNull TextView tvGroupSwitch) {
    this.rootView = rootView;
    this.parentSwitch = parentSwitch;
    this.swGroup = swGroup;
    this.tvGroupName = tvGroupName;
    this.tvGroupSwitch = tvGroupSwitch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since the view is added to it here rather than
    // by the inflater.
    View root = inflater.inflate(R.layout.lr_privacy_manager_item_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several are missing: with
      // none present, the message names parentSwitch.
      id = R.id.parentSwitch;
      ConstraintLayout parentSwitch = ViewBindings.findChildViewById(rootView, id);
      if (parentSwitch == null) {
        break missingId;
      }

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

      return new GroupItemBinding((LinearLayout) rootView, parentSwitch, swGroup, tvGroupName, tvGroupSwitch);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
