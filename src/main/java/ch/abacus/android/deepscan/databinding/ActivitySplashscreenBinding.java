/*
 * Binds the splash screen layout, with its login and register buttons, to typed view references.
 * inflate turns the layout resource into a view tree and passes its root to bind. bind checks the
 * five required children in order and builds the binding once all of them are found. Otherwise it
 * throws with the name of the first missing one.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.button.MaterialButton;

public final class ActivitySplashscreenBinding implements ViewBinding {
  /**
   * Set from the cast root in bind, so getRoot returns exactly the view bind was given.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView loginSubtitle;

  @NonNull
  public final LinearLayout logo;

  @NonNull
  public final MaterialButton registerButton;

  private ActivitySplashscreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull MaterialButton loginButton,
      @NonNull TextView loginSubtitle, @NonNull LinearLayout logo,
      @NonNull MaterialButton registerButton) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.loginButton = loginButton;
    this.loginSubtitle = loginSubtitle;
    this.logo = logo;
    this.registerButton = registerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not parent, comes back; parent only provides
    // layout params.
    View root = inflater.inflate(R.layout.activity_splashscreen, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashscreenBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Order matters only for error reporting: if both buttons are missing, loginButton is named
      // because it is checked first.
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = rootView.findViewById(id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginSubtitle;
      TextView loginSubtitle = rootView.findViewById(id);
      if (loginSubtitle == null) {
        break missingId;
      }

      id = R.id.logo;
      LinearLayout logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.registerButton;
      MaterialButton registerButton = rootView.findViewById(id);
      if (registerButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new ActivitySplashscreenBinding((RelativeLayout) rootView, buttonContainer,
          loginButton, loginSubtitle, logo, registerButton);
    }
    // id is the last one assigned before the break, naming the missing view in getResourceName's
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
