/*
 * Binds a LinearLayout whose one required child is a group-name TextView, and returns a holder
 * with the root under both getRoot and layout. With a single check, bind needs no labelled block:
 * a failed lookup throws directly with the id's resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmemex.mobilesdk.R;

import androidx.viewbinding.ViewBindings;

public final class OurPartnersLayoutBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView groupNameTv;

  private OurPartnersLayoutBinding(@NonNull LinearLayout root, @NonNull LinearLayout layout,
      @NonNull TextView groupNameTv) {
    this.root = root;
    this.layout = layout;
    this.groupNameTv = groupNameTv;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static OurPartnersLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false returns the inflated LinearLayout itself for bind; true then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.lr_privacy_manager_our_partners_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OurPartnersLayoutBinding bind(@NonNull View rootView) {
    // Casting first means a root that is not a LinearLayout throws ClassCastException before the
    // text view is searched for.
    LinearLayout layout = (LinearLayout) rootView;

    int id = R.id.tvGroupName;
    TextView groupNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (groupNameTv == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new OurPartnersLayoutBinding((LinearLayout) rootView, layout, groupNameTv);
  }
}
