/*
 * Gives typed access to a layout holding a single ImageView inside a LinearLayout root. inflate
 * builds the layout, adds it to a parent only when asked, then calls bind. bind finds the image by
 * id and returns the binding, or throws NullPointerException naming that id if the image is
 * absent.
 */
package quasavex.previewtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import quasavex.previewtools.R;

public final class LoadingImageViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView loadingView;

  private LoadingImageViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView loadingView) {
    this.rootView = rootView;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is always the LinearLayout itself. A non-null parent only
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.loading_image_view, parent, false);
    // Reached only when attachToParent is true, and then parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingImageViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.loading_view;
      ImageView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so this throws ClassCastException if the layout's root is
      // not a LinearLayout.
      return new LoadingImageViewBinding((LinearLayout) rootView, loadingView);
    }
    // With only one lookup, id here is always loading_view, turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
