/*
 * Gives typed access to the views of the stream performance dialog, whose root is a
 * RelativeLayout. The dialog has a divider view, two DrawableTextViews, a RecyclerView, two Wi-Fi
 * TextViews and an inner ConstraintLayout. inflate builds the layout, attaches it to a parent only
 * on request, then calls bind. bind looks up all seven children by id, in a fixed order. It
 * returns the binding only if every one is present; otherwise it throws NullPointerException
 * naming the first id it could not find.
 */
package quasavex.previewtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import quasavex.previewtools.R;
import quasavex.previewtools.util.DrawableTextView;

public final class DialogStreamPerformanceInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Held as a plain View, since bind needs nothing beyond its presence.
   */
  @NonNull
  public final View streamPerformanceInfoLine;

  @NonNull
  public final DrawableTextView streamPerformanceInfoPcGpu;

  @NonNull
  public final RecyclerView streamPerformanceInfoRv;

  @NonNull
  public final TextView streamPerformanceInfoWifiBand;

  @NonNull
  public final TextView streamPerformanceInfoWifiFrequency;

  @NonNull
  public final DrawableTextView streamPerformanceInfoWifiname;

  /**
   * Unlike the root, this ConstraintLayout is a child found by id, so it is a separate object from
   * rootView.
   */
  @NonNull
  public final ConstraintLayout streamPerformanceParent;

  private DialogStreamPerformanceInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull View streamPerformanceInfoLine,
      @NonNull DrawableTextView streamPerformanceInfoPcGpu,
      @NonNull RecyclerView streamPerformanceInfoRv,
      @NonNull TextView streamPerformanceInfoWifiBand,
      @NonNull TextView streamPerformanceInfoWifiFrequency,
      @NonNull DrawableTextView streamPerformanceInfoWifiname,
      @NonNull ConstraintLayout streamPerformanceParent) {
    this.rootView = rootView;
    this.streamPerformanceInfoLine = streamPerformanceInfoLine;
    this.streamPerformanceInfoPcGpu = streamPerformanceInfoPcGpu;
    this.streamPerformanceInfoRv = streamPerformanceInfoRv;
    this.streamPerformanceInfoWifiBand = streamPerformanceInfoWifiBand;
    this.streamPerformanceInfoWifiFrequency = streamPerformanceInfoWifiFrequency;
    this.streamPerformanceInfoWifiname = streamPerformanceInfoWifiname;
    this.streamPerformanceParent = streamPerformanceParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStreamPerformanceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent. The root's XML layout params are then ignored until a parent is
    // added later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStreamPerformanceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false returns the layout root itself and still gives it
    // LayoutParams from parent when parent is non-null.
    View root = inflater.inflate(R.layout.dialog_stream_performance_info, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStreamPerformanceInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Only the first missing view is reported. If both Wi-Fi band and Wi-Fi frequency are absent,
    // id stops at stream_performance_info_wifi_band, because band is checked first.
    missingId: {
      id = R.id.stream_performance_info_line;
      View streamPerformanceInfoLine = rootView.findViewById(id);
      if (streamPerformanceInfoLine == null) {
        break missingId;
      }

      id = R.id.stream_performance_info_pc_gpu;
      DrawableTextView streamPerformanceInfoPcGpu = rootView.findViewById(id);
      if (streamPerformanceInfoPcGpu == null) {
        break missingId;
      }

      id = R.id.stream_performance_info_rv;
      RecyclerView streamPerformanceInfoRv = rootView.findViewById(id);
      if (streamPerformanceInfoRv == null) {
        break missingId;
      }

      id = R.id.stream_performance_info_wifi_band;
      TextView streamPerformanceInfoWifiBand = rootView.findViewById(id);
      if (streamPerformanceInfoWifiBand == null) {
        break missingId;
      }

      id = R.id.stream_performance_info_wifi_frequency;
      TextView streamPerformanceInfoWifiFrequency = rootView.findViewById(id);
      if (streamPerformanceInfoWifiFrequency == null) {
        break missingId;
      }

      id = R.id.stream_performance_info_wifiname;
      DrawableTextView streamPerformanceInfoWifiname = rootView.findViewById(id);
      if (streamPerformanceInfoWifiname == null) {
        break missingId;
      }

      id = R.id.stream_performance_parent;
      ConstraintLayout streamPerformanceParent = rootView.findViewById(id);
      if (streamPerformanceParent == null) {
        break missingId;
      }

      // The root is cast, not searched; a layout whose root is not a RelativeLayout throws
      // ClassCastException here, even after all children were found.
      return new DialogStreamPerformanceInfoBinding((RelativeLayout) rootView,
          streamPerformanceInfoLine, streamPerformanceInfoPcGpu, streamPerformanceInfoRv,
          streamPerformanceInfoWifiBand, streamPerformanceInfoWifiFrequency,
          streamPerformanceInfoWifiname, streamPerformanceParent);
    }
    // getResourceName maps the failing numeric id back to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
