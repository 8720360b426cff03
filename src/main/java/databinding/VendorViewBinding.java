/*
 * Binds a vendor group row: a LinearLayout root holding a group name TextView and a group switch
 * TextView. inflate builds R.layout.lr_privacy_manager_vendor_view_layout and calls bind. bind
 * casts the root, finds tvGroupName and then tvGroupSwitch, and throws naming the first absent ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

@SuppressWarnings({"NullableProblems"})
public final class VendorViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout groupLayout;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView groupSwitch;

  private VendorViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout groupLayout,
      @NonNull TextView groupName, @NonNull TextView groupSwitch) {
    this.rootView = rootView;
    this.groupLayout = groupLayout;
    this.groupName = groupName;
    this.groupSwitch = groupSwitch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VendorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_vendor_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VendorViewBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a non-LinearLayout root fails with ClassCastException
    // even when both children exist.
    LinearLayout linearLayout = (LinearLayout) rootView;
    int id;
    missingId: {
      id = R.id.tvGroupName;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      // The switch is held as a TextView; any view whose class extends TextView satisfies this
      // lookup.
      id = R.id.tvGroupSwitch;
      TextView groupSwitch = ViewBindings.findChildViewById(rootView, id);
      if (groupSwitch == null) {
        break missingId;
      }

      // groupLayout receives the root cast above, so groupLayout and getRoot() are the same
      // LinearLayout.
      return new VendorViewBinding((LinearLayout) rootView, linearLayout, groupName, groupSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
