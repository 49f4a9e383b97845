package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.widget.IconView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** View utils */
public class ViewUtils
{
  public static final String TAG = ViewUtils.class.getName();

  /**
   * Starts a transition effect on drawables.
   *
   * @param drawable The drawable to iterate
   */
  public static void startTransition(final Drawable drawable)
  {
    // Layers and the current state of a state list are walked recursively so nested transition
    // drawables are found.
    if(drawable instanceof LayerDrawable)
    {
      LayerDrawable layerDrawable = (LayerDrawable) drawable;
      for(int i=0; i < layerDrawable.getNumberOfLayers(); i++)
      {
        startTransition(layerDrawable.getDrawable(i));
      }
    }
    if(drawable instanceof StateListDrawable)
    {
      startTransition(drawable.getCurrent());
    }
    if(drawable instanceof TransitionDrawable)
    {
      ((TransitionDrawable) drawable).startTransition(1500);
    }
  }

  /**
   * Starts a transition effect on a view and its drawables.
   *
   * @param view The view to iterate
   */
  public static void startTransition(final View view)
  {
    // Children are handled before the view's own background; a null background is ignored by the
    // drawable overload.
    if(view instanceof ViewGroup)
    {
      for(int i=0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        startTransition(((ViewGroup) view).getChildAt(i));
      }
    }
    startTransition(view.getBackground());
  }

  /**
   * Gets the first {@link View} of a specific type found in the view hierarchy starting with
   * a given view as parent.
   *
   * @param rootView The view to use as root of search, may not be null
   * @param <T> The view class/type
   * @param clazz The view class/type
   * @return The view of the given type or null if not found
   */
  public static <T extends View> T findViewOfType(View rootView, Class<T> clazz)
  {
    // The root itself is checked first, so a root of the requested type is returned even if
    // children also match; otherwise the search is depth first in child order.
    if(clazz.isAssignableFrom(rootView.getClass()))
    {
      return (T) rootView;
    }
    if(rootView instanceof ViewGroup)
    {
      for(int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++)
      {
        View nextView = ((ViewGroup) rootView).getChildAt(i);
        T nextViewOfType = findViewOfType(nextView, clazz);
        if(nextViewOfType != null)
        {
          return nextViewOfType;
        }
      }
    }

    return null;
  }

  /**
   * A filter that is used to control descending and accepting views in traversal methods.
   */
  public interface ViewFilter
  {
    /**
     * Descend into the given view in traversal?
     *
     * @param view The view to descend into
     * @return True to descend into the view
     */
    boolean descend(View view);

    /**
     * Accept the given view in traversal?
     *
     * @param view A candidate visited view in traversal
     * @return True to accept the given view
     */
    boolean accept(View view);
  }

  /**
   * Finds the deepest view at a specific screen position on a given rootView.
   *
   * @param rootView The view to use as root of search, may not be null
   * @param screenX A screen x coordinate in pixels
   * @param screenY A screen y coordinate in pixels
   * @param filter A filter which will be invoked to retrieve instructions if child
   *        views should be searched as well, or accepted as result.
   * @return The deepest child view or child view group that accepts being selected
   */
  public static View findViewAtScreenPos(View rootView, int screenX, int screenY, ViewFilter filter)
  {
    Rect rootRect = new Rect();
    rootView.getGlobalVisibleRect(rootRect);
    View result = null;
    // Views whose visible rectangle does not contain the point are skipped with their whole
    // subtree.
    if(rootRect.contains(screenX, screenY))
    {
      if(rootView instanceof ViewGroup && filter.descend(rootView))
      {
        for(int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++)
        {
          View nextView = ((ViewGroup) rootView).getChildAt(i);
          View hitView = findViewAtScreenPos(nextView, screenX, screenY, filter);
          // The first child in index order that yields an accepted hit wins, not the topmost drawn
          // one.
          if(hitView != null && filter.accept(hitView))
          {
            result = hitView;
            break;
          }
        }
      }
      // The root is only returned when no child matched and the filter accepts it.
      if(result == null)
      {
        if(filter.accept(rootView))
        {
          result = rootView;
        }
      }
    }
    return result;
  }

  /**
   * Sets a text for a text view. If no text set, use an alternative one.
   * @param textView The text view that is not null
   * @param text This might be an actual String or null
   * @param alternativeText This might be an String or null
   */
  public static void setString(TextView textView, String text, String alternativeText)
  {
    textView.setText(text != null ? text : alternativeText);
  }

  /**
   * Sets a text resource for a text view. If no text resource id is set,
   * use an alternative resource id or a default text.
   * <p>
   * If neither text resource id nor alternative text resource id is set, the
   * resulting text will be null.
   *
   * @param textView The text view that is not null
   * @param textResId This might be a resource id of a text
   * @param alternativeResId This might be a resource id of a text
   */
  public static void setStringResource(TextView textView, int textResId, int alternativeResId)
  {
    // A resource id of 0 is treated as unset, so the alternative is used.
    textResId = textResId != 0 ? textResId : alternativeResId;
    if(textResId != 0)
    {
      textView.setText(textResId);
    }
    else
    {
      textView.setText(null);
    }
  }

  /**
   * Gets the text for a text view. If no text set, use the alternative one.
   *
   * @param textView The text view that is not null
   * @param alternativeText This might be an string or null
   * @return The text from the view or the alternative text
   */
  public static String getString(TextView textView, String alternativeText)
  {
    return textView.getText() != null ? textView.getText().toString() : alternativeText;
  }

  /**
   * Tests, if all text of an edit text is selected
   * @param editText A edit text view that is not null
   * @return True if selection covers the whole text
   */
  public static boolean isAllSelected(TextView editText)
  {
    // An empty text counts as all selected when the cursor is at 0.
    return editText.getSelectionStart() == 0 && editText.getSelectionEnd() == editText.length();
  }

  /**
   * Gets a view's position relative to a known parent view.
   * <p>
   * This method walks down the view hierarchy to the rootView and
   * retrieves view positions for all views up to it and sums the
   * positions up. This will currently not work on rotations or
   * scale.
   *
   * @param myView The view to get the relative position for, may not be null
   * @param rootView The root view to use as absolute base, may not be null
   * @return The sum of all left and top property for the view and its parents up to the given root view. Null if no match was found
   */
  public static Point getRelativePosition(final View myView, final View rootView)
  {
    if (myView == null || rootView == null)
    {
      throw new NullPointerException();
    }
    int left = myView.getLeft();
    int top = myView.getTop();

    boolean rootFound;
    // When the view is the root itself, its own left and top are returned, not 0.
    if (myView == rootView)
    {
      rootFound = true;
    }
    else
    {
      left = myView.getLeft();
      top = myView.getTop();
      rootFound = false;

      ViewParent parent = myView.getParent();
      while(parent != null)
      {
        // Non-view parents such as the view root are passed over without adding offsets.
        if(parent instanceof View)
        {
          View parentView = (View) parent;
          rootFound = parentView == rootView;
          // The root's own offset is excluded, so the result is relative to the root's content
          // origin.
          if (rootFound)
          {
            break;
          }
          left += parentView.getLeft();
          top += parentView.getTop();
        }
        parent = parent.getParent();
      }
    }

    // Returns null when the root is not an ancestor of the view.
    return rootFound ? new Point(left, top) : null;
  }

  public interface AdapterUpdateCallback<Adapter>
  {
    public abstract void updateAdapter(Adapter adapter);
  }

  /**
   * Applies a data update through the callback and attaches the adapter; the callback always runs
   * before the adapter is attached.
   */
  public static <VH extends RecyclerView.ViewHolder, RecyclerViewAdapter extends RecyclerView.Adapter<VH>> void setAdapterAndData(
    final RecyclerView recyclerView, final RecyclerViewAdapter adapter, final AdapterUpdateCallback<RecyclerViewAdapter> updateCallback)
  {
    RecyclerView.Adapter<?> oldAdapter = recyclerView.getAdapter();
    if(oldAdapter == null)
    {
      // With no adapter attached, the data is filled in and the adapter set immediately.
      if (updateCallback != null) updateCallback.updateAdapter(adapter);
      recyclerView.setAdapter(adapter);
    }
    else if(oldAdapter != adapter)
    {
      // Replacing an existing adapter: post the data update and the subsequent setAdapter(...) call
      recyclerView.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (updateCallback != null) updateCallback.updateAdapter(adapter);
          recyclerView.setAdapter(adapter);
        }
      });

    }
    else
    {
      // The same adapter is already attached, so only the data update is applied.
      if (updateCallback != null) updateCallback.updateAdapter(adapter);
    }
  }

  /**
   * Scrolls recycler view to the (changed) position.
   * <p>The scrolling is posted so that it runs after pending changes are applied.
   */
  public static void scrollToPosition(final RecyclerView recyclerView, final int position)
  {
    // Negative positions are ignored; the item count is checked when the posted task runs, since
    // data may change before then.
    if (position>=0)
    {
      recyclerView.post(new Runnable()
      {
        @Override
        public void run()
        {
          RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
          if ((adapter != null) && (adapter.getItemCount() > position))
          {
            recyclerView.scrollToPosition(position);
          }
        }
      });
    }
  }

  /**
   * Scrolls recycler view to the top
   */
  public static void scrollToStart(final RecyclerView recyclerView)
  {
    recyclerView.post(new Runnable()
    {
      @Override
      public void run()
      {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if ((adapter != null) && adapter.getItemCount() > 0)
        {
          recyclerView.scrollToPosition(0);
        }
      }
    });
  }

  /**
   * Scrolls recycler view to the bottom
   */
  public static void scrollToEnd(final RecyclerView recyclerView)
  {
    recyclerView.post(new Runnable()
    {
      @Override
      public void run()
      {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if ((adapter != null) && (adapter.getItemCount() > 0))
        {
          recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
      }
    });
  }

  /**
   * Sets an image in a view supporting images, either by resource, drawable or by bitmap.
   *
   * @param view The view to set, may not be null
   * @param image The image, either as bitmap, resource id or drawable
   * @param defaultImage The default image as bitmap, resource id or drawable
   */
  public static void setAbstractImage(View view, Object image, Object defaultImage)
  {
    // The default applies only when the image is null, not when the image has an unsupported type.
    Object finalImage = image != null ? image : defaultImage;
    if(view instanceof ImageView)
    {
      if(finalImage instanceof Integer)
      {
        ((ImageView)view).setImageResource((Integer) finalImage);
      }
      else if(finalImage instanceof Drawable)
      {
        ((ImageView)view).setImageDrawable((Drawable)finalImage);
      }
      else if(finalImage instanceof Bitmap)
      {
        ((ImageView)view).setImageBitmap((Bitmap)finalImage);
      }
      else
      {
        ((ImageView)view).setImageResource(0);
        if(finalImage != null)
        {
          Log.e(TAG, "Unsupported image type applied to " + view.getClass() + " : " + finalImage.getClass());
        }
      }
    }
    else if(view instanceof IconView)
    {
      if(finalImage instanceof Integer)
      {
        ((IconView)view).setIconResource((Integer)finalImage);
      }
      else if(finalImage instanceof Drawable)
      {
        ((IconView)view).setIconDrawable((Drawable)finalImage);
      }
      else if(finalImage instanceof Bitmap)
      {
        ((IconView)view).setIconBitmap((Bitmap)finalImage);
      }
      else
      {
        ((IconView)view).setIconBitmap(null);
        if(finalImage != null)
        {
          Log.e(TAG, "Unsupported image type applied to " + view.getClass() + " : " + finalImage.getClass());
        }
      }
    }
  }

  public static void hideSoftInput(Activity activity)
  {
    View view = activity.getCurrentFocus();
    if (view != null)
    {
      // The window token of the focused view is needed to hide the keyboard; without a focused
      // view nothing happens.
      InputMethodManager inputMethodManager = (InputMethodManager)activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Displays the soft input for the editText.
   * <p>This method contains some tricks to ensure that the soft input is displayed: multiple steps clear focus and
   * request focus in the view within short time intervals.
   *
   * @param context The context
   * @param view The view
   * @param ignoreHardwareKeyboard If true the method doesn't wake up the soft input if a hardware keyboard is plugged
   */
  public static void showSoftInput(final Context context, final View view, final boolean ignoreHardwareKeyboard)
  {
    view.post(new Runnable()
    {
      @Override public void run()
      {
        // Clearing and re-requesting focus in separate posted steps makes the focus change arrive
        // after the view is laid out.
        if (view.hasFocus())
        {
          view.clearFocus();
        }
        view.post(new Runnable()
        {
          @Override public void run()
          {
            if (view.requestFocus())
            {
              InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
              // With ignoreHardwareKeyboard set, the keyboard is only shown when the device
              // reports no hardware keys.
              if (!ignoreHardwareKeyboard || context.getResources().getConfiguration().keyboard ==
                Configuration.KEYBOARD_NOKEYS)
              {
                inputMethodManager.showSoftInput(view, 0);
              }
            }
          }
        });
      }
    });
  }

  /**
   * Sets enable states of a view, 'null' states do not modify the
   * attribute.
   *
   *
   * @param view The view to set states for, may be null
   * @param enabled The enabled state
   * @param focusable The focusable state
   * @param clickable The clickable state
   */
  public static void setEnableStates(View view, Boolean enabled, Boolean focusable, Boolean clickable)
  {
    if(view == null)
    {
      return;
    }

    if(enabled != null)
    {
      view.setEnabled(enabled);
    }

    if(focusable != null)
    {
      // Enabling makes the view focusable in touch mode as well; disabling clears focusability,
      // which also clears focusable in touch mode.
      if(focusable)
      {
        view.setFocusableInTouchMode(true);
      }
      else
      {
        view.setFocusable(false);
      }
    }

    if(clickable != null)
    {
      view.setClickable(clickable);
    }
  }

  /**
   * View visitor interface for use in traversal.
   */
  public interface ViewVisitor
  {
    /**
     * Visitor action instruction for view traversal.
     */
    enum Action
    {
      /**
       * Default, continue traversal.
       */
      DESCEND,

      /**
       * Don't descend into this view, traversal will continue with views in same hierarchy.
       */
      DONT_DESCEND,

      /**
       * Abort traversal
       */
      ABORT_TRAVERSAL
    }

    /**
     * The view currently visited.
     *
     * @param view The view
     * @return The action instruction for traversal
     */
    Action visit(View view);
  }

  /**
   * Visits children depth first, pre-order; returns ABORT_TRAVERSAL if the visitor aborted,
   * otherwise DONT_DESCEND.
   */
  public static ViewVisitor.Action traverse(ViewGroup viewGroup, ViewVisitor visitor)
  {
    ViewVisitor.Action status = ViewVisitor.Action.DONT_DESCEND;
    for(int c = 0, count = viewGroup.getChildCount(); c < count; c++)
    {
      View child = viewGroup.getChildAt(c);
      ViewVisitor.Action action = visitor.visit(child);
      switch(action)
      {
        case ABORT_TRAVERSAL:
          return action;
        case DESCEND:
        {
          if(child instanceof ViewGroup)
          {
            // Only an abort from the subtree stops the loop; any other result continues with the
            // next sibling.
            action = traverse((ViewGroup) child, visitor);
            if(action == ViewVisitor.Action.ABORT_TRAVERSAL)
            {
              return action;
            }
          }
          break;
        }
        default:
        {
          break;
        }
      }
    }

    return status;
  }

  /**
   * Configures the visibility and children order of a view group. This is used to realize
   * reorganization of views within view groups in a layout xml.
   *
   * @param viewGroup The view group, may not be null
   * @param visibles The array of visible ids ordered in required sequence
   * @param invisibles The array of invisible ids that will be set automatically
   * @param invisibleState The invisible state that should be set, either GONE or INVISIBLE
   * @param autoAppend If true, unlisted views stay behind the preceding child, otherwise they are moved to the end of the group.
   */
  public static void configureChildViews(
    ViewGroup viewGroup,
    int[] visibles,
    int[] invisibles,
    int invisibleState,
    boolean autoAppend)
  {
    // The TreeMap sorts groups by position key, which sets the final child order; views with the
    // same key keep their original order.
    final Map<Integer, List<View>> positionedChilds = new TreeMap<Integer, List<View>>();
    // Kept across children so that unlisted views can inherit the preceding child's position
    int posKey = -1;
    // posKey carries over between iterations, so with autoAppend an unlisted view takes the key of
    // the previous child, or -1 before any listed one, and stays behind it.
    for(int c=0, chiefs = viewGroup.getChildCount(); c < chiefs; c++)
    {
      View childView = viewGroup.getChildAt(c);
      int childId = childView.getId();
      int position = -1;
      // Check if the current view is listed in the visibles
      for(int x = 0; x < visibles.length; x++)
      {
        if(visibles[x] == childId)
        {
          position = x;
          break;
        }
      }
      // Views listed in both arrays are made visible, because visibles are checked first.
      if(position < 0)
      {
        for(int x = 0; x < invisibles.length; x++)
        {
          if(invisibles[x] == childId)
          {
            childView.setVisibility(invisibleState);
            break;
          }
        }
      }
      else
      {
        // Set visibility
        childView.setVisibility(View.VISIBLE);
      }
      if(position >= 0)
      {
        posKey = position;
      }
      else if(!autoAppend)
      {
        // Without autoAppend every unlisted view is put at the end, in its original order.
        posKey = Integer.MAX_VALUE;
      }
      List<View> views = positionedChilds.get(posKey);
      if(views == null)
      {
        positionedChilds.put(posKey, views = new ArrayList<View>());
      }

      views.add(childView);
    }

    // Remove children and re-add them in new desired order
    viewGroup.removeAllViews();
    for(List<View> posViews : positionedChilds.values())
    {
      for(View view : posViews)
      {
        // Appending to the end in sorted key order rebuilds the group in the configured sequence.
        viewGroup.addView(view, viewGroup.getChildCount());
      }
    }
  }
}
