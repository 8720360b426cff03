/*
 * Binds a tab strip: two tab TextViews plus a gray indicator view and a tab indicator view, under
 * a ConstraintLayout. bind finds the four children in order and fails on the first missing one. It
 * is used through ManagePreferencesBinding.bind with the pmMpTabLayout child as root.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

@SuppressWarnings({"NullableProblems"})
public final class TabsBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View grayTabIndicator;

  @NonNull
  public final TextView purposeTab;

  @NonNull
  public final View tabIndicator;

  @NonNull
  public final TextView vendorTab;

  private TabsBinding(@NonNull ConstraintLayout root, @NonNull View grayTabIndicator,
      @NonNull TextView purposeTab, @NonNull View tabIndicator, @NonNull TextView vendorTab) {
    this.root = root;
    this.grayTabIndicator = grayTabIndicator;
    this.purposeTab = purposeTab;
    this.tabIndicator = tabIndicator;
    this.vendorTab = vendorTab;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TabsBinding bind(@NonNull View rootView) {
    int id;
    // pmGrayTabIndicator, pmPurposeTab, pmTabIndicator and pmVendorTab are checked in that order;
    // id keeps the first absent one for the message.
    missingId: {
      id = R.id.pmGrayTabIndicator;
      View grayTabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (grayTabIndicator == null) {
        break missingId;
      }

      id = R.id.pmPurposeTab;
      TextView purposeTab = ViewBindings.findChildViewById(rootView, id);
      if (purposeTab == null) {
        break missingId;
      }

      id = R.id.pmTabIndicator;
      View tabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabIndicator == null) {
        break missingId;
      }

      id = R.id.pmVendorTab;
      TextView vendorTab = ViewBindings.findChildViewById(rootView, id);
      if (vendorTab == null) {
        break missingId;
      }

      // The caller's root must be a ConstraintLayout, or this cast throws after all four lookups
      // succeed.
      return new TabsBinding((ConstraintLayout) rootView, grayTabIndicator, purposeTab,
          tabIndicator, vendorTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
