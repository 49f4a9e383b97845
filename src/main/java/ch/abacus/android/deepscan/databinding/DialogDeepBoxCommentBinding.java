/*
 * Binds the dialog_deep_box_comment layout, exposing a text input, a save image, a title and an
 * inner RelativeLayout alongside a CoordinatorLayout root. inflate creates the tree and passes it
 * to bind. bind looks up four ids and either builds the binding or throws, naming the absent id.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogDeepBoxCommentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final TextInputEditText commentText;

  /**
   * Not the root: bind finds this RelativeLayout by R.id.rootView inside the tree, so it is a
   * different view from rootView_, which getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView saveComment;

  @NonNull
  public final TextView titleTextView;

  private DialogDeepBoxCommentBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull TextInputEditText commentText, @NonNull RelativeLayout rootView,
      @NonNull ImageView saveComment, @NonNull TextView titleTextView) {
    this.rootView_ = rootView_;
    this.commentText = commentText;
    this.rootView = rootView;
    this.saveComment = saveComment;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogDeepBoxCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeepBoxCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_deep_box_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeepBoxCommentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.commentText;
      TextInputEditText commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.rootView;
      // A lookup, not a cast: the layout must contain a view with id rootView. If it is absent,
      // bind throws as it does for any other missing view.
      RelativeLayout rootView1 = rootView.findViewById(id);
      if (rootView1 == null) {
        break missingId;
      }

      id = R.id.saveComment;
      ImageView saveComment = rootView.findViewById(id);
      if (saveComment == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only here, after all four lookups succeed, so a root
      // of another type fails with ClassCastException at the very end.
      return new DialogDeepBoxCommentBinding((CoordinatorLayout) rootView, commentText, rootView1,
          saveComment, titleTextView);
    }
    // Example: if commentText is missing, the first check breaks with id still set to
    // R.id.commentText, and the message reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
