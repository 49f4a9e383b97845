/*
 * Drives RecyclerViewAdapter with first-letter groups in a real RecyclerView, then reads the rows
 * back as text from the laid-out children. Clicks reach a listener registered for the row holder
 * class, so headers report nothing. Hiding a group takes its rows away, and the adapter's
 * element-to-position mapping follows that. A second test shows one item in an ItemView through
 * ItemViewAdapter. It also checks that data observers are notified after the nullable flag has
 * changed.
 */
package ch.abacus.android.lib.viewmodel.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.viewmodel.ListItemActionListener;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grouped rows in a RecyclerView with clicks, and one item in an ItemView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListAdaptersTest {

    /**
     * Natural string order is given for both the elements and the groups.
     */
    static class FruitAdapter extends RecyclerViewAdapter<String, String> {
        FruitAdapter(Context context) {
            super(context, String::compareTo, String::compareTo);
            // Every element uses view type 0, bound by Row and inflated from a library layout.
            setElementViewHolder(0, Row.class, R.layout.hint_text_view);
            // The group of each element is its first letter, shown through Header.
            setGroupViewHolder((element, position, group) -> element.substring(0, 1), Header.class, R.layout.error_text_view);
        }

        @Override
        protected int getElementViewType(String item) {
            return 0;
        }
    }

    static class Row extends SimpleViewHolder<String> {
        Row(View itemView) {
            super(itemView, 0);
        }

        @Override
        public void bind(String item, int position) {
            ((TextView) itemView).setText(item);
        }
    }

    static class Header extends BasicRecyclerViewAdapter.ViewHolder<String, Object> {
        Header(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(String group, int position) {
            ((TextView) itemView).setText(group.toUpperCase());
        }
    }

    static class Label extends ItemView.ViewHolder<String, Object> {
        Label(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(String item) {
            ((TextView) itemView).setText(item);
        }
    }

    /**
     * Reads the attached children in order; these exist only after a measure and layout.
     */
    private static List<String> texts(RecyclerView view) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            texts.add(((TextView) view.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * The RecyclerView creates rows only when it is measured and laid out; 2000 px is enough
     * height for all five rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    @Test
    public void recyclerViewShowsGroupedRowsAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        FruitAdapter adapter = new FruitAdapter(activity);
        view.setAdapter(adapter);
        activity.setContentView(view);

        List<String> clicked = new ArrayList<>();
        // The listener is tied to the Row class, so taps on header rows are not reported.
        adapter.setViewHolderListener(Row.class, new ListItemActionListener<String>() {
            @Override
            public void onClick(View v, String item) {
                clicked.add(item);
            }

            @Override
            public boolean onLongClick(View v, String item) {
                return false;
            }
        });
        adapter.setData(Arrays.asList("apple", "avocado", "banana"));
        layout(view);
        assertEquals(Arrays.asList("A", "apple", "avocado", "B", "banana"), texts(view));

        // Child 4 is "banana", after "A", "apple", "avocado" and "B".
        view.getChildAt(4).performClick();
        assertEquals(Arrays.asList("banana"), clicked);

        adapter.setGroupVisible(0, false);
        // Pending main looper tasks run before the next layout, so the hidden rows are gone when
        // the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        layout(view);
        assertEquals(Arrays.asList("A", "B", "banana"), texts(view));
        // "banana" is element 2 and sits at adapter position 2, after the two headers.
        assertEquals(2, adapter.getAdapterPositionOfElement(adapter.findElementIndex("banana")));
    }

    @Test
    public void itemViewShowsTheAdaptersItem() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The adapter inflates this layout and binds the item through Label.
        ItemViewAdapter<String> adapter = new ItemViewAdapter<>(activity, R.layout.hint_text_view, Label.class);
        ItemView itemView = new ItemView(activity);
        itemView.setAdapter(adapter);

        adapter.setItem("kiwi");
        assertEquals("kiwi", ((TextView) itemView.getItemView()).getText().toString());

        // observers see the new nullable flag
        boolean[] seen = new boolean[] { true };
        // The flag starts true, so false afterwards shows that the observer ran after setNullable
        // had changed the value.
        adapter.registerAdapterDataObserver(() -> seen[0] = adapter.isNullable());
        adapter.setNullable(false);
        assertFalse(seen[0]);
    }
}
