/*
 * Binds a retention-period row: a ConstraintLayout root holding an expandable title, a
 * RecyclerView and a text view. bind checks the three children in a fixed order and binds the
 * title through ExpandTitleBinding. It builds the holder only once every child is found, and the
 * first absent child ends the search with a NullPointerException naming its id. inflate inflates
 * the row layout and then calls bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

import androidx.viewbinding.ViewBindings;

public final class DataRetentionPeriodItemBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Same object as root, so the row's top-level layout can be reached under this name too.
   */
  @NonNull
  public final ConstraintLayout clDataRetentionItem;

  @NonNull
  public final ExpandTitleBinding purposesExpandableTitle;

  @NonNull
  public final RecyclerView rvPurposesGroup;

  @NonNull
  public final TextView tvStandardRetentionPeriod;

  private DataRetentionPeriodItemBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout layout, @NonNull ExpandTitleBinding expandableTitle,
      @NonNull RecyclerView purposesRv, @NonNull TextView standardRetentionPeriodTv) {
    this.root = root;
    this.clDataRetentionItem = layout;
    this.purposesExpandableTitle = expandableTitle;
    this.rvPurposesGroup = purposesRv;
    this.tvStandardRetentionPeriod = standardRetentionPeriodTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DataRetentionPeriodItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the row, not the parent, reaches bind; parent only lends layout
    // parameters.
    View root = inflater.inflate(R.layout.lr_privacy_manager_item_data_retention_period, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataRetentionPeriodItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first, so a root of any other type fails with ClassCastException before any
      // child is looked up.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.purposesExpandableTitle;
      View expandableTitle = ViewBindings.findChildViewById(rootView, id);
      if (expandableTitle == null) {
        break missingId;
      }
      // An exception thrown by the nested bind leaves this method here, before rvPurposesGroup is
      // looked up.
      ExpandTitleBinding binding_expandableTitle = ExpandTitleBinding.bind(expandableTitle);

      id = R.id.rvPurposesGroup;
      RecyclerView purposesRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (purposesRv == null) {
        break missingId;
      }

      id = R.id.tvStandardRetentionPeriod;
      TextView standardRetentionPeriodTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (standardRetentionPeriodTv == null) {
        break missingId;
      }

      return new DataRetentionPeriodItemBinding((ConstraintLayout) rootView, layout,
          binding_expandableTitle, purposesRv, standardRetentionPeriodTv);
    }
    // Because the checks run in order, if both rvPurposesGroup and tvStandardRetentionPeriod are
    // absent, id still holds rvPurposesGroup and only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
