/*
 * Binds the privacy information screen: a nested title block and a RecyclerView under a
 * ConstraintLayout that is also exposed as content. inflate builds
 * R.layout.lr_privacy_manager_fragment_privacy_information and calls bind. bind casts the root,
 * resolves the title through TitleBinding, then finds the list, throwing on the first missing ID.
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
public final class PrivacyInformationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TitleBinding titleLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private PrivacyInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout content, @NonNull TitleBinding titleLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.content = content;
    this.titleLayout = titleLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_privacy_information, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyInformationBinding bind(@NonNull View rootView) {
    // The cast comes before any lookup, so a root of the wrong type fails with ClassCastException
    // even if every child is present. content and getRoot() end up as the same object.
    ConstraintLayout content = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.pmPInfoTitleLayout;
      View pmPInfoTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (pmPInfoTitleLayout == null) {
        break missingId;
      }
      // The nested bind may throw for its own children, pmTitleDescTv or pmTitleTv, before
      // rvManagePrivacy is searched.
      TitleBinding titleLayout = TitleBinding.bind(pmPInfoTitleLayout);

      id = R.id.rvManagePrivacy;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // rootView is cast again here; it is the same object already held in content.
      return new PrivacyInformationBinding((ConstraintLayout) rootView, content, titleLayout,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
