/*
 * Inflates the view_list_item_deepbox_popup layout and resolves its 21 required child views into
 * final public fields, so callers can reach each view without looking it up again. Both inflate
 * overloads end in bind, and bind is the only caller of the private constructor. An instance
 * therefore exists only after every lookup has succeeded. If a lookup fails, bind throws a
 * NullPointerException that names the first id it could not find.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

/**
 * Holds the root plus one reference per required child. A new instance comes only from the static
 * factories, because the constructor is private.
 */
public final class ViewListItemDeepboxPopupBinding implements ViewBinding {
    /**
     * The view that was passed to bind, cast to ScrollView and returned by getRoot. It is set once
     * and never reassigned.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Found under R.id.actionDelete. Like every public field here it is final and set once in the
     * constructor, so it points at the same view for the binding's whole life.
     */
    @NonNull
    public final CardView actionDelete;

    @NonNull
    public final CardView actionInfo;

    @NonNull
    public final CardView actionMove;

    @NonNull
    public final CardView actionRename;

    @NonNull
    public final CardView actionRestore;

    @NonNull
    public final CardView actionShare;

    /**
     * The ImageView fields are typed by what bind casts the lookup to, so a view with this id of a
     * different class cannot end up here.
     */
    @NonNull
    public final ImageView addImageViewInfo;

    @NonNull
    public final ImageView addImageViewShare;

    @NonNull
    public final ImageView addImageViewShareDelete;

    @NonNull
    public final ImageView addImageViewShareRename;

    @NonNull
    public final RelativeLayout deleteContainer;

    /**
     * Typed LinearLayout, while the other containers above and below are RelativeLayout. Changing
     * a view's class in the layout means changing this type and the matching local in bind
     * together.
     */
    @NonNull
    public final LinearLayout filesContainer;

    @NonNull
    public final RelativeLayout infoContainer;

    @NonNull
    public final RelativeLayout moveContainer;

    @NonNull
    public final ImageView moveToImageView;

    @NonNull
    public final RelativeLayout renameContainer;

    @NonNull
    public final RelativeLayout restoreContainer;

    @NonNull
    public final ImageView restoreImage;

    @NonNull
    public final RelativeLayout shareContainer;

    @NonNull
    public final TextView shareSubtitle;

    @NonNull
    public final LinearLayout trashContainer;

    /**
     * Only bind calls this, and only after every argument has been checked for null, so no field
     * can hold null.
     */
    private ViewListItemDeepboxPopupBinding(@NonNull ScrollView rootView, @NonNull CardView actionDelete,
            @NonNull CardView actionInfo, @NonNull CardView actionMove, @NonNull CardView actionRename,
            @NonNull CardView actionRestore, @NonNull CardView actionShare,
            @NonNull ImageView addImageViewInfo, @NonNull ImageView addImageViewShare,
            @NonNull ImageView addImageViewShareDelete, @NonNull ImageView addImageViewShareRename,
            @NonNull RelativeLayout deleteContainer, @NonNull LinearLayout filesContainer,
            @NonNull RelativeLayout infoContainer, @NonNull RelativeLayout moveContainer,
            @NonNull ImageView moveToImageView, @NonNull RelativeLayout renameContainer,
            @NonNull RelativeLayout restoreContainer, @NonNull ImageView restoreImage,
            @NonNull RelativeLayout shareContainer, @NonNull TextView shareSubtitle,
            @NonNull LinearLayout trashContainer) {
        // The constructor only stores references. No view is changed, measured or given listeners.
        this.rootView = rootView;
        this.actionDelete = actionDelete;
        this.actionInfo = actionInfo;
        this.actionMove = actionMove;
        this.actionRename = actionRename;
        this.actionRestore = actionRestore;
        this.actionShare = actionShare;
        this.addImageViewInfo = addImageViewInfo;
        this.addImageViewShare = addImageViewShare;
        this.addImageViewShareDelete = addImageViewShareDelete;
        this.addImageViewShareRename = addImageViewShareRename;
        this.deleteContainer = deleteContainer;
        this.filesContainer = filesContainer;
        this.infoContainer = infoContainer;
        this.moveContainer = moveContainer;
        this.moveToImageView = moveToImageView;
        this.renameContainer = renameContainer;
        this.restoreContainer = restoreContainer;
        this.restoreImage = restoreImage;
        this.shareContainer = shareContainer;
        this.shareSubtitle = shareSubtitle;
        this.trashContainer = trashContainer;
    }

    /**
     * The return type narrows ViewBinding's View to ScrollView, so callers get the concrete root
     * type without a cast.
     */
    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewListItemDeepboxPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no container to build LayoutParams from, so the
        // layout_ attributes on the layout's root element are not applied.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null.
     */
    @NonNull
    public static ViewListItemDeepboxPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the inflated root rather than
        // the parent. A non-null parent is still used to build suitable LayoutParams for that
        // root.
        View root = inflater.inflate(R.layout.view_list_item_deepbox_popup, parent, false);
        // Attaching is done by hand after inflation. With attachToParent true and a null parent,
        // the addView call throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, but it only searches inside root, so the result is the same
        // either way.
        return bind(root);
    }

    @NonNull
    public static ViewListItemDeepboxPopupBinding bind(@NonNull View rootView) {
        // Holds the resource id of the lookup in progress. It is updated before each findViewById,
        // so when control reaches the throw it names the view that was missing.
        int id;
        // Labeled block: a failed null check simply falls out of the nested ifs to the throw
        // below. Only the fully successful path returns from inside it.
        missingId: {
            // Example: if actionDelete and actionInfo are found but actionMove is null, id was
            // last set to R.id.actionMove. The block exits, the message names actionMove, and the
            // 18 later lookups are never made.
            id = R.id.actionDelete;
            // findViewById searches rootView and its descendants. If several views share an id,
            // the first match wins. A match of the wrong class fails with ClassCastException at
            // this assignment instead of reaching the throw.
            CardView actionDelete = rootView.findViewById(R.id.actionDelete);
            if (actionDelete != null) {
                id = R.id.actionInfo;
                CardView actionInfo = rootView.findViewById(R.id.actionInfo);
                if (actionInfo != null) {
                    id = R.id.actionMove;
                    CardView actionMove = rootView.findViewById(R.id.actionMove);
                    if (actionMove != null) {
                        id = R.id.actionRename;
                        CardView actionRename = rootView.findViewById(R.id.actionRename);
                        if (actionRename != null) {
                            id = R.id.actionRestore;
                            CardView actionRestore = rootView.findViewById(R.id.actionRestore);
                            if (actionRestore != null) {
                                id = R.id.actionShare;
                                CardView actionShare = rootView.findViewById(R.id.actionShare);
                                if (actionShare != null) {
                                    id = R.id.addImageViewInfo;
                                    ImageView addImageViewInfo = rootView.findViewById(R.id.addImageViewInfo);
                                    if (addImageViewInfo != null) {
                                        id = R.id.addImageViewShare;
                                        ImageView addImageViewShare = rootView.findViewById(R.id.addImageViewShare);
                                        if (addImageViewShare != null) {
                                            id = R.id.addImageViewShareDelete;
                                            ImageView addImageViewShareDelete = rootView.findViewById(R.id.addImageViewShareDelete);
                                            if (addImageViewShareDelete != null) {
                                                id = R.id.addImageViewShareRename;
                                                ImageView addImageViewShareRename = rootView.findViewById(R.id.addImageViewShareRename);
                                                if (addImageViewShareRename != null) {
                                                    id = R.id.deleteContainer;
                                                    RelativeLayout deleteContainer = rootView.findViewById(R.id.deleteContainer);
                                                    if (deleteContainer != null) {
                                                        id = R.id.filesContainer;
                                                        // Unlike its neighbours, this lookup expects a
                                                        // LinearLayout.
                                                        LinearLayout filesContainer = rootView.findViewById(R.id.filesContainer);
                                                        if (filesContainer != null) {
                                                            id = R.id.infoContainer;
                                                            RelativeLayout infoContainer = rootView.findViewById(R.id.infoContainer);
                                                            if (infoContainer != null) {
                                                                id = R.id.moveContainer;
                                                                RelativeLayout moveContainer = rootView.findViewById(R.id.moveContainer);
                                                                if (moveContainer != null) {
                                                                    id = R.id.moveToImageView;
                                                                    ImageView moveToImageView = rootView.findViewById(R.id.moveToImageView);
                                                                    if (moveToImageView != null) {
                                                                        id = R.id.renameContainer;
                                                                        RelativeLayout renameContainer = rootView.findViewById(R.id.renameContainer);
                                                                        if (renameContainer != null) {
                                                                            id = R.id.restoreContainer;
                                                                            RelativeLayout restoreContainer = rootView.findViewById(R.id.restoreContainer);
                                                                            if (restoreContainer != null) {
                                                                                id = R.id.restoreImage;
                                                                                ImageView restoreImage = rootView.findViewById(R.id.restoreImage);
                                                                                if (restoreImage != null) {
                                                                                    id = R.id.shareContainer;
                                                                                    RelativeLayout shareContainer = rootView.findViewById(R.id.shareContainer);
                                                                                    if (shareContainer != null) {
                                                                                        id = R.id.shareSubtitle;
                                                                                        TextView shareSubtitle = rootView.findViewById(R.id.shareSubtitle);
                                                                                        if (shareSubtitle != null) {
                                                                                            id = R.id.trashContainer;
                                                                                            // The last of the 21 checks. Only when it passes
                                                                                            // does control reach the return.
                                                                                            LinearLayout trashContainer = rootView.findViewById(R.id.trashContainer);
                                                                                            if (trashContainer != null) {
                                                                                                // The ScrollView cast happens only after all 21
                                                                                                // children were found. A root of another class
                                                                                                // therefore fails here with ClassCastException
                                                                                                // rather than with the missing-view message.
                                                                                                return new ViewListItemDeepboxPopupBinding((ScrollView) rootView, actionDelete,
                                                                                                        actionInfo, actionMove, actionRename, actionRestore, actionShare,
                                                                                                        addImageViewInfo, addImageViewShare, addImageViewShareDelete, addImageViewShareRename,
                                                                                                        deleteContainer, filesContainer, infoContainer, moveContainer, moveToImageView,
                                                                                                        renameContainer, restoreContainer, restoreImage, shareContainer, shareSubtitle, trashContainer);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the int id into its
        // package:type/entry name for the message, and only the first missing view is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
