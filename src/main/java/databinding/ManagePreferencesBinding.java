/*
 * Binds the preferences screen, a ConstraintLayout that holds a tab strip and a ViewPager. inflate
 * builds R.layout.lr_privacy_manager_fragment_manage_preferences and calls bind. bind first wraps
 * the tab strip in TabsBinding, then finds the pager, and throws naming the first absent ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.selmemex.mobilesdk.R;

@SuppressWarnings({"NullableProblems"})
public final class ManagePreferencesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabsBinding preferencesTabs;

  @NonNull
  public final ViewPager pager;

  private ManagePreferencesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabsBinding preferencesTabs, @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.preferencesTabs = preferencesTabs;
    this.pager = pager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManagePreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here; when attachToParent is set, the root is added to the parent
    // manually on the next lines.
    View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_manage_preferences, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManagePreferencesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pmMpTabLayout;
      View pmMpTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (pmMpTabLayout == null) {
        break missingId;
      }
      // TabsBinding.bind checks four children of its own, so a missing tab view throws from there
      // before vpManagePreferences is looked up.
      TabsBinding preferencesTabs = TabsBinding.bind(pmMpTabLayout);

      id = R.id.vpManagePreferences;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both children were found.
      return new ManagePreferencesBinding((ConstraintLayout) rootView, preferencesTabs, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
