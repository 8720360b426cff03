/*
 * Binds a stack-detail row: a ConstraintLayout with a group description, a tip and a group name.
 * The description is typed as CustomLinkActionTextView rather than a plain TextView, so the layout
 * must place that class under pmGroupDescTv or the cast in bind fails. bind checks the three ids
 * in order and reports the first absent one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.util.CustomLinkActionTextView;

import androidx.viewbinding.ViewBindings;

public final class StackDetailsItemBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final CustomLinkActionTextView pmGroupDescTv;

  @NonNull
  public final TextView pmTipTv;

  @NonNull
  public final TextView tvGroupName;

  /**
   * Parameters and fields line up by position, though the names differ; for example, tipTv fills
   * pmTipTv.
   */
  private StackDetailsItemBinding(@NonNull ConstraintLayout root,
      @NonNull CustomLinkActionTextView groupDescTv, @NonNull TextView tipTv,
      @NonNull TextView groupNameTv) {
    this.root = root;
    this.pmGroupDescTv = groupDescTv;
    this.pmTipTv = tipTv;
    this.tvGroupName = groupNameTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static StackDetailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_item_stack_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StackDetailsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pmGroupDescTv;
      // A view found under this id but of another class throws ClassCastException here instead of
      // the missing-view error.
      CustomLinkActionTextView groupDescTv = (CustomLinkActionTextView) ViewBindings.findChildViewById(rootView, id);
      if (groupDescTv == null) {
        break missingId;
      }

      id = R.id.pmTipTv;
      TextView tipTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tipTv == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      TextView groupNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (groupNameTv == null) {
        break missingId;
      }

      return new StackDetailsItemBinding((ConstraintLayout) rootView, groupDescTv, tipTv, groupNameTv);
    }
    // id holds the failing lookup; with pmTipTv absent, the message names pmTipTv and tvGroupName
    // is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
