/*
 * Gives typed access to the stream authority screen's views: two OSUIButtons, a description and a
 * title, all children of a ConstraintLayout root. inflate builds the layout and passes its root to
 * bind. bind finds every required view by id and fails fast, with a NullPointerException naming
 * the first id it cannot find. getRoot returns the root that callers place on screen.
 */
package quasavex.previewtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.osui.common.OSUIButton;

import quasavex.previewtools.R;

public final class ActivityStreamAuthorityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OSUIButton btnAuthed;

  @NonNull
  public final OSUIButton btnDeny;

  @NonNull
  public final TextView description;

  /**
   * This is the same object as rootView, because bind casts the root instead of searching for a
   * child.
   */
  @NonNull
  public final ConstraintLayout parentContainer;

  @NonNull
  public final TextView title;

  private ActivityStreamAuthorityBinding(@NonNull ConstraintLayout rootView,
      @NonNull OSUIButton btnAuthed, @NonNull OSUIButton btnDeny, @NonNull TextView description,
      @NonNull ConstraintLayout parentContainer, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnAuthed = btnAuthed;
    this.btnDeny = btnDeny;
    this.description = description;
    this.parentContainer = parentContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStreamAuthorityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes in the XML have no parent to build
    // LayoutParams from, so they are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStreamAuthorityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false always returns the layout root itself, while a non-null
    // parent still supplies matching LayoutParams. The addView below does the attaching only when
    // it is asked for.
    View root = inflater.inflate(R.layout.activity_stream_authority, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStreamAuthorityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Views are checked in declaration order. If btn_authed is found but btn_deny is absent, the
    // break leaves id at btn_deny, and that name appears in the exception.
    missingId: {
      id = R.id.btn_authed;
      OSUIButton btnAuthed = rootView.findViewById(id);
      if (btnAuthed == null) {
        break missingId;
      }

      id = R.id.btn_deny;
      OSUIButton btnDeny = rootView.findViewById(id);
      if (btnDeny == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // The cast works only when the layout's root is a ConstraintLayout; any other root type
      // throws ClassCastException here.
      ConstraintLayout parentContainer = (ConstraintLayout) rootView;

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ActivityStreamAuthorityBinding((ConstraintLayout) rootView, btnAuthed, btnDeny,
          description, parentContainer, title);
    }
    // getResourceName turns the numeric id into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
