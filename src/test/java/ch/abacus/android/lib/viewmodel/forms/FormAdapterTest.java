/*
 * Binds a Person bean to views by id through field annotations, then pushes values into the views
 * and reads them back. reset sets the bean into the views and keeps it as the initial data. Later
 * typing reaches the listeners as converted values, and getData builds a bean from the current
 * input. getState captures both the current data and the initial data, so that another form bound
 * to the same views can take them over with setState. The order is bind before reset or setState.
 */
package ch.abacus.android.lib.viewmodel.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.numeric.IntegerConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.message.LogMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A bean bound to views and back, its state saved and restored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormAdapterTest {

    /**
     * This bean has no view of its own; it is reached only through the BindProperty field below.
     */
    public static class Address {
        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    public static class Person {
        /**
         * Each field names a view id and, where needed, a converter; the ids come from the
         * library's resources.
         */
        @BindInput(component = R.id.title_text, converter = TextConverter.class)
        public String name;
        @BindInput(component = R.id.message_text, converter = IntegerConverter.class)
        public Integer age;
        /**
         * No converter is given here, and the check box state arrives as a Boolean.
         */
        @BindInput(component = R.id.moreButton)
        public Boolean active;
        /**
         * address is bound to no view, but the test shows it survives getData and a state restore.
         */
        @BindProperty
        public Address address;
    }

    @Test
    public void bindsBeanToViewsAndBack() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        EditText name = add(root, new EditText(activity), R.id.title_text);
        EditText age = add(root, new EditText(activity), R.id.message_text);
        CheckBox active = add(root, new CheckBox(activity), R.id.moreButton);
        // The views are in the activity's content before bind(activity), so their ids can be found
        // there.
        activity.setContentView(root);

        FormAdapter<Person> form = new FormAdapter<>(Person.class);
        List<Object> changes = new ArrayList<>();
        // Records each changed value in order, for the assertions below.
        form.addOnInputChangedListener(new Listener(changes));
        form.bind(activity);

        Person person = new Person();
        person.name = "Anna";
        person.age = 30;
        person.active = true;
        person.address = new Address();
        person.address.setCity("Bern");
        // The age 30 reaches its EditText as "30" through IntegerConverter.
        form.reset(person);
        assertEquals("Anna", name.getText().toString());
        assertEquals("30", age.getText().toString());
        assertTrue(active.isChecked());

        // user input reaches the listeners (with the new value) and the data
        name.setText("Berta");
        age.setText("31");
        // The first event is the name text, and the second is the age already converted to the
        // Integer 31.
        assertEquals("Berta", changes.get(0));
        assertEquals(31, changes.get(1));
        // The form now differs from the bean given to reset.
        assertTrue(form.hasChanged());
        form.setHint(R.id.title_text, "Your name");
        assertEquals("Your name", name.getHint().toString());

        Person data = form.getData();
        assertEquals("Berta", data.name);
        assertEquals(Integer.valueOf(31), data.age);
        // The city was never shown in a view, yet it comes from the bean given to reset.
        assertEquals("Bern", data.address.getCity());

        // the state (the nested bean included) restores into another form
        FormAdapter.State state = form.getState();
        // The new form is bound to the same activity and views before setState.
        FormAdapter<Person> restored = new FormAdapter<>(Person.class);
        restored.bind(activity);
        restored.setState(state);
        Person again = restored.getData();
        assertEquals("Berta", again.name);
        assertEquals(Integer.valueOf(31), again.age);
        assertEquals(Boolean.TRUE, again.active);
        assertEquals("Bern", again.address.getCity());
        // The initial data travels with the state: it is still "Anna" from reset, not the edited
        // name.
        assertEquals("Anna", restored.getInitialData().name);
    }

    /**
     * The id is set before the view is attached, so each view is found by id once it is in the
     * content.
     */
    private static <V extends android.view.View> V add(LinearLayout root, V view, int id) {
        view.setId(id);
        root.addView(view);
        return view;
    }

    private static class Listener implements FormAdapter.EventListener<Person> {
        private final List<Object> changes;

        Listener(List<Object> changes) {
            this.changes = changes;
        }

        @Override
        public boolean onChange(int field, Object value) {
            // Stores the value each change delivers, in order.
            changes.add(value);
            return false;
        }

        @Override
        public void onInit(int field, Object value) {
        }

        @Override
        public void onChangesStarted(int field, Object value) {
        }

        @Override
        public void onChangesFinished(int field, Object value, boolean wasChanged) {
        }

        @Override
        public void onEditableStateChanged(int[] component, boolean editable) {
        }

        @Override
        public void onMessage(int componentId, LogMessage.Level level, CharSequence summary, CharSequence details) {
        }
    }
}
