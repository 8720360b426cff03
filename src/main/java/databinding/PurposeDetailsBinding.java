/*
 * Binds the purpose details screen, a ConstraintLayout with one required RecyclerView,
 * R.id.pmNewList. inflate builds R.layout.lr_privacy_manager_fragment_purpose_details and calls
 * bind. bind throws right away if the list is absent and otherwise wraps the root.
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
public final class PurposeDetailsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout pmPurposeDetailsParentLayout;

  private PurposeDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.pmPurposeDetailsParentLayout = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurposeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_purpose_details, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurposeDetailsBinding bind(@NonNull View rootView) {
    // Only one child is required, so a plain if and an immediate throw replace the labeled block
    // the other bindings use.
    int id = R.id.pmNewList;
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // pmPurposeDetailsParentLayout receives this same root, so it and getRoot() are one view.
    ConstraintLayout container = (ConstraintLayout) rootView;

    return new PurposeDetailsBinding((ConstraintLayout) rootView, recyclerView, container);
  }
}
