package ch.abacus.android.lib.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import ch.abacus.android.lib.util.android.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * Dims the whole parent with a translucent background and lets a renderer draw on top; any click
 * on the overlay detaches it.
 */
public class OverlayView extends ViewGroup implements View.OnClickListener {

	private Renderer renderer;
	/**
	 * Redraws the overlay when anything under the root scrolls, so drawing that follows target
	 * views stays aligned.
	 */
	private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			OverlayView.this.invalidate();
		}
	};
	/**
	 * Registered on every view the renderer visits, so the overlay redraws when one of those views
	 * moves or resizes.
	 */
	private OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
									int oldBottom) {
			OverlayView.this.invalidate();
		}
	};

	/**
	 * Weak so the overlay does not keep a root alive after it goes away; an empty reference means
	 * not attached.
	 */
	private WeakReference<ViewGroup> rootView = new WeakReference<>(null);

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public OverlayView(Context context) {
		super(context);
		// ViewGroups skip onDraw by default; without this the renderer would never be called.
		setWillNotDraw(false);
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnClickListener(this);

	}

	/**
	 * Constructor for inflating
	 *
	 * @param context
	 * @param attrs
	 */
	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnClickListener(this);
	}

	/**
	 * Constructor for inflating
	 *
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnClickListener(this);
	}

	/**
	 * Constructor for inflating
	 *
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 * @param defStyleRes
	 */
	public OverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setWillNotDraw(false);
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnClickListener(this);
	}

	/**
	 * The overlay has no children to place, so layout does nothing.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	@Override
	public void onClick(View v) {
		detach();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Save and restore keep any transform or clip the renderer sets from leaking into later
		// drawing.
		canvas.save();
		if (renderer != null) {
			renderer.onDraw(this, canvas);
		}

		canvas.restore();
	}

	/**
	 * Attach the overlay view to an Activity
	 *
	 * @param root
	 */
	public void attach(Activity activity, ViewGroup root, Renderer renderer) {
		// Detaching first makes a repeated attach move the overlay, not add it twice or leave old
		// listeners registered.
		detach();
		rootView = new WeakReference<>(root);
		this.renderer = renderer;
		// Listeners are registered before the view is added, so the first scroll or layout pass
		// already triggers a redraw.
		root.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
		if (this.renderer != null) {
			this.renderer.visitOverlayTargets(new ViewUtils.ViewVisitor() {
				@Override
				public Action visit(View view) {
					view.addOnLayoutChangeListener(onLayoutChangeListener);
					return Action.DESCEND;
				}
			});
		}
		root.addView(this);
	}

	/**
	 * Detach the overlay view from its root view
	 */
	public void detach() {
		ViewGroup root = rootView.get();
		if (root != null) {
			// Listeners must be removed from the same root and targets they were added to, so this
			// uses the renderer still held here.
			root.removeView(this);
			root.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
			if (this.renderer != null) {
				this.renderer.visitOverlayTargets(new ViewUtils.ViewVisitor() {
					@Override
					public Action visit(View view) {
						view.removeOnLayoutChangeListener(onLayoutChangeListener);
						return Action.DESCEND;
					}
				});
				// The renderer is released on every detach, including the one at the start of
				// attach and a click.
				this.renderer.onDestroy();
			}
			// Clearing the reference makes a second detach do nothing.
			rootView.clear();
		}
	}

	/**
	 *	Handles drawing for the overlay view
	 */
	public interface Renderer {

		/**
		 * Draw the overlay
		 *
		 * @param canvas   the canvas to draw
		 */
		void onDraw(View overlayView, Canvas canvas);

		/**
		 * Depending on your view structure, the method of this renderer must visit the views that are responsible
		 * for this overlay. Attach them in the OnLayoutChangeListener so that invalidate will be called whenever
		 * layout changes occur on those views.
		 *
		 * @param viewVisitor the view visitor
		 */
		void visitOverlayTargets(ViewUtils.ViewVisitor viewVisitor);

		/**
		 * Destroy resources
		 */
		void onDestroy();
	}
}
