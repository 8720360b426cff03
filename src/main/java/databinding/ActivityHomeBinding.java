/*
 * Gives typed access to the views of the home screen layout, so callers never look up IDs
 * themselves. inflate builds the tree from R.layout.lr_privacy_manager_activity_home_screen and
 * passes its root to bind. bind finds each required child by ID, wraps the two nested layouts in
 * their own binding classes, and builds the immutable instance. getRoot then hands back the root
 * view to show. bind needs a ConstraintLayout root that holds all three IDs, or it throws.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

@SuppressWarnings({"NullableProblems"})
public final class ActivityHomeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HomeNavigationBinding clHomeScreenNavigation;

  @NonNull
  public final FragmentContainerView navigationHost;

  @NonNull
  public final PmHeaderBinding pmHsHeaderLayout;

  @NonNull
  public final ConstraintLayout pmHsParentLayout;

  private ActivityHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull HomeNavigationBinding homeNavigation,
      @NonNull FragmentContainerView navigationHost, @NonNull PmHeaderBinding headerLayout,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.clHomeScreenNavigation = homeNavigation;
    this.navigationHost = navigationHost;
    this.pmHsHeaderLayout = headerLayout;
    this.pmHsParentLayout = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards makes inflate return the
    // layout's own root rather than the parent, which bind needs in order to cast it to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.lr_privacy_manager_activity_home_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labeled block to one error path. id always holds the
    // ID searched last, so if only the host fragment is absent the message names
    // R.id.lrNavigationHostFragment.
    missingId: {
      id = R.id.clHomeScreenNavigation;
      View clHomeScreenNavigation = ViewBindings.findChildViewById(rootView, id);
      if (clHomeScreenNavigation == null) {
        break missingId;
      }
      // The nested binding runs its own lookups and may throw for its own missing children before
      // the next ID here is checked.
      HomeNavigationBinding homeNavigation = HomeNavigationBinding.bind(clHomeScreenNavigation);

      id = R.id.lrNavigationHostFragment;
      FragmentContainerView navigationHost = ViewBindings.findChildViewById(rootView, id);
      if (navigationHost == null) {
        break missingId;
      }

      id = R.id.pmHsHeaderLayout;
      View pmHsHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (pmHsHeaderLayout == null) {
        break missingId;
      }
      PmHeaderBinding headerLayout = PmHeaderBinding.bind(pmHsHeaderLayout);

      // This is the same object as the root, so pmHsParentLayout and getRoot() return one
      // ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ActivityHomeBinding((ConstraintLayout) rootView, homeNavigation, navigationHost,
          headerLayout, container);
    }
    // getResourceName turns the numeric ID into its package:type/name string for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
