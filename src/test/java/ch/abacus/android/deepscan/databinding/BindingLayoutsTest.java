/*
 * Inflates every layout in BINDINGS through its generated binding class under the app theme and
 * collects failures instead of stopping at the first one. For each class, the static
 * inflate(LayoutInflater) is called by reflection. An exception thrown during inflation or bind
 * arrives wrapped in InvocationTargetException and is recorded with the binding's name, and after
 * the loop a single fail reports them all. A root of the wrong class fails at once through
 * assertTrue.
 */
package ch.abacus.android.deepscan.databinding;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationTargetException;

import ch.abacus.android.deepscan.R;

/**
 * Every layout of res/layout inflates through its view binding: bind() finds each view it looks up,
 * with the class it casts to, and the root has the binding's root class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    /**
     * Only the classes listed here are checked, so a new layout is covered once its binding class
     * is added.
     */
    private static final Class<?>[] BINDINGS = {
            ActivityDeepboxAccountDetailsBinding.class,
            ActivityDeepboxAccountsBinding.class,
            ActivityMainBinding.class,
            ActivitySettingsBinding.class,
            ActivitySplashscreenBinding.class,
            DeepBoxCommentItemBinding.class,
            DialogBottomSheetCreatePersonalTagBinding.class,
            DialogBottomSheetListBinding.class,
            DialogBottomSheetTagBinding.class,
            DialogDeepBoxCommentBinding.class,
            DialogDeepBoxContentBinding.class,
            DialogDeepBoxInfoBinding.class,
            DialogDeepboxViewEditTextBinding.class,
            DialogDocumentContextBinding.class,
            DialogItemSelectionBinding.class,
            DialogListItemBinding.class,
            DialogListItemBoxListBinding.class,
            DialogListItemDeepboxListBinding.class,
            DialogListItemNoSliderBinding.class,
            DialogMoveItemBinding.class,
            DialogNewFileBinding.class,
            DialogNodeLocationBinding.class,
            DialogPrivacySettingsBinding.class,
            DialogSelectDocumentTypeBinding.class,
            DialogViewContentBinding.class,
            PdfPageItemBinding.class,
            PdfPageItemDetailsBinding.class,
            ProgressBarCircularLayoutBinding.class,
            ProgressBarLinearLayoutBinding.class,
            RowAccountsListBinding.class,
            ViewDeepboxInitialsBinding.class,
            ViewDialogItemDividerBinding.class,
            ViewListItemBinding.class,
            ViewListItemDeepboxPopupBinding.class,
            ViewListItemDeepboxPopupBottomTopBinding.class,
            ViewListItemDeepboxPopupTopBottomBinding.class,
            ViewListItemGridBinding.class,
            ViewListItemMoveBinding.class,
            ViewLoadingListElementBinding.class,
            ViewTagBinding.class,
            ViewTagSmallBinding.class
    };

    @Test
    public void everyLayoutInflatesThroughItsBinding() throws Exception {
        // Theme attributes that the layouts refer to resolve against AppTheme through this
        // wrapper, not against the plain Application.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        StringBuilder failures = new StringBuilder();
        for (Class<?> binding : BINDINGS) {
            try {
                // inflate is static on the generated class, hence the null receiver.
                ViewBinding inflated = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                View root = inflated.getRoot();
                // The declared return type of getRoot is the binding's root class, so isInstance
                // fails when the inflated root is a different view class. The binding's simple
                // name is the failure message.
                assertTrue(binding.getSimpleName(), binding.getMethod("getRoot").getReturnType().isInstance(root));
            } catch (InvocationTargetException e) {
                // getCause records the actual inflation or bind error rather than the reflection
                // wrapper.
                failures.append(binding.getSimpleName()).append(": ").append(e.getCause()).append('\n');
            }
        }
        // An empty builder means every listed binding inflated.
        if (failures.length() > 0) {
            fail(failures.toString());
        }
    }
}
