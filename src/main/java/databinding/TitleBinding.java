/*
 * Binds the title block: a CustomLinkActionTextView description and a plain TextView title in a
 * ConstraintLayout that is also exposed as layout. It can be inflated alone from
 * R.layout.lr_privacy_manager_title_layout, but HomeFragmentBinding, PrivacyInformationBinding and
 * PurposesListBinding call bind on a child of their own layouts. Its lookup failures therefore
 * surface through their bind calls.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.util.CustomLinkActionTextView;

@SuppressWarnings({"NullableProblems"})
public final class TitleBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomLinkActionTextView pmTitleDescTv;

  @NonNull
  public final TextView pmTitleTv;

  @NonNull
  public final ConstraintLayout layout;

  private TitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomLinkActionTextView titleDescription, @NonNull TextView title,
      @NonNull ConstraintLayout layout) {
    this.rootView = rootView;
    this.pmTitleDescTv = titleDescription;
    this.pmTitleTv = title;
    this.layout = layout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the title layout's own root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.lr_privacy_manager_title_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pmTitleDescTv;
      // The description must be a CustomLinkActionTextView; a plain TextView under this ID would
      // fail the implicit cast rather than trigger the missing-view path.
      CustomLinkActionTextView titleDescription = ViewBindings.findChildViewById(rootView, id);
      if (titleDescription == null) {
        break missingId;
      }

      id = R.id.pmTitleTv;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // layout and getRoot() refer to the same root view.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      return new TitleBinding((ConstraintLayout) rootView, titleDescription, title, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
