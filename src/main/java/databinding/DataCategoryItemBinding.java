/*
 * Holds typed references into a row whose root is a ConstraintLayout with one required TextView.
 * inflate builds the row from its layout resource and hands it to bind, which looks the text view
 * up once, so callers read a field instead of searching the tree again.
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

import androidx.viewbinding.ViewBindings;

public final class DataCategoryItemBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView tvDataCategoryName;

  private DataCategoryItemBinding(@NonNull ConstraintLayout root,
      @NonNull TextView dataCategoryNameTv) {
    this.root = root;
    this.tvDataCategoryName = dataCategoryNameTv;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DataCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the row itself, which is what bind needs, while parent still supplies
    // layout parameters; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.lr_privacy_manager_item_data_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataCategoryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvDataCategoryName;
      TextView dataCategoryNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dataCategoryNameTv == null) {
        break missingId;
      }

      return new DataCategoryItemBinding((ConstraintLayout) rootView, dataCategoryNameTv);
    }
    // Reached only by break, with id still set to the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
