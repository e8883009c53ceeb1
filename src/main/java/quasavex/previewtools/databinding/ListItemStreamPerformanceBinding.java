/*
 * Gives typed access to one row of the stream performance list: a name TextView and a value
 * TextView inside a RelativeLayout root. inflate builds the row layout, optionally adds it to a
 * parent, then calls bind. bind finds both TextViews by id and returns the binding, or throws
 * NullPointerException naming the first one missing.
 */
package quasavex.previewtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import quasavex.previewtools.R;

public final class ListItemStreamPerformanceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView streamPerformanceName;

  @NonNull
  public final TextView streamPerformanceValue;

  private ListItemStreamPerformanceBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView streamPerformanceName, @NonNull TextView streamPerformanceValue) {
    this.rootView = rootView;
    this.streamPerformanceName = streamPerformanceName;
    this.streamPerformanceValue = streamPerformanceValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemStreamPerformanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row root's XML layout params are not turned into
    // LayoutParams here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemStreamPerformanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false during inflation, so the returned view is the row root. A non-null
    // parent still supplies LayoutParams that fit its type.
    View root = inflater.inflate(R.layout.list_item_stream_performance, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemStreamPerformanceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The name view is checked before the value view. If both are missing, the message names
    // stream_performance_name.
    missingId: {
      id = R.id.stream_performance_name;
      TextView streamPerformanceName = rootView.findViewById(id);
      if (streamPerformanceName == null) {
        break missingId;
      }

      id = R.id.stream_performance_value;
      TextView streamPerformanceValue = rootView.findViewById(id);
      if (streamPerformanceValue == null) {
        break missingId;
      }

      // The root is cast rather than searched, so a row layout with a root other than
      // RelativeLayout throws ClassCastException.
      return new ListItemStreamPerformanceBinding((RelativeLayout) rootView, streamPerformanceName,
          streamPerformanceValue);
    }
    // Turns the numeric id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
