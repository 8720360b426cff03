/*
 * Binds a LinearLayout holding one required RecyclerView, pmVlRecyclerView, exposed as
 * recyclerView, with the root available under both getRoot and layout. inflate creates the list
 * from its layout resource, and bind checks the single child, throwing a NullPointerException that
 * names the id when it is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

import androidx.viewbinding.ViewBindings;

public final class VendorsListBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final RecyclerView recyclerView;

  private VendorsListBinding(@NonNull LinearLayout root, @NonNull LinearLayout layout,
      @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.layout = layout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static VendorsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the list root itself for bind; with attachToParent true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.lr_privacy_manager_fragment_vendors_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VendorsListBinding bind(@NonNull View rootView) {
    // Cast before the lookup, so a root that is not a LinearLayout throws ClassCastException
    // first.
    LinearLayout layout = (LinearLayout) rootView;

    int id = R.id.pmVlRecyclerView;
    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new VendorsListBinding((LinearLayout) rootView, layout, recyclerView);
  }
}
