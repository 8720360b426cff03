/*
 * Binds the home fragment layout: a RecyclerView plus a nested title block wrapped in
 * TitleBinding. inflate builds R.layout.lr_privacy_manager_fragment_home and passes the root to
 * bind, which resolves children in a fixed order and fails on the first missing one. The nested
 * TitleBinding runs its own lookups inside this bind call.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;

@SuppressWarnings({"NullableProblems"})
public final class HomeFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TitleBinding titleLayout;

  @NonNull
  public final ConstraintLayout container;

  private HomeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TitleBinding titleLayout,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleLayout = titleLayout;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is the layout root, which bind casts.
    View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides which ID the error names when several are missing: pmHomeRv is
    // checked before pmHomeTitleLayout.
    missingId: {
      id = R.id.pmHomeRv;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.pmHomeTitleLayout;
      View pmHomeTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (pmHomeTitleLayout == null) {
        break missingId;
      }
      // The title lookup may throw on its own, naming pmTitleDescTv or pmTitleTv rather than an ID
      // from this layout.
      TitleBinding titleLayout = TitleBinding.bind(pmHomeTitleLayout);

      // container is the root itself, so container and getRoot() are the same view.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new HomeFragmentBinding((ConstraintLayout) rootView, recyclerView, titleLayout,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
