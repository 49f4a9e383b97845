/*
 * Maps the public, non-static, non-final fields of a DTO class onto views of an Activity, with one
 * ComponentAdapter per field, and moves values between DTO instances and those adapters. The
 * constructor collects the fields by reflection. bind then reads each field's binding annotation,
 * finds the view by id, creates the converter, serializer, optional data adapter and component
 * adapter, and seeds each adapter with the default and initial values. Three maps share the same
 * MappingEntry objects, keyed by Field, by property name and by component id, so a lookup by any
 * key reaches the same adapter. User edits flow out to EventListeners through
 * AbstractChangeListener, while getData, getState and setState read or write every adapter to
 * build a DTO or to save and restore the form through a Parcel.
 */
package ch.abacus.android.lib.viewmodel.forms;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.android.BundleUtils;
import ch.abacus.android.lib.util.beans.BeanInfo;
import ch.abacus.android.lib.util.beans.IntrospectionException;
import ch.abacus.android.lib.util.beans.Introspector;
import ch.abacus.android.lib.util.beans.PropertyDescriptor;
import ch.abacus.android.lib.util.beans.serialization.BeanBundleMapper;
import ch.abacus.android.lib.util.beans.serialization.internal.AccessorMapping;
import ch.abacus.android.lib.util.beans.serialization.internal.BundleAccessor;
import ch.abacus.android.lib.viewmodel.annotation.BindAdapter;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPSerializer;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.list.RecyclerViewComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.CompoundButtonAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.DateTimeAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.ItemViewAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.RadioGroupAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.SpinnerAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.SwitchButtonAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.EditTextAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.InputLayoutAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.TextAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.TextInputLayoutAdapter;
import ch.abacus.android.lib.viewmodel.serialization.EntitySerializer;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.AbstractDateTimeView;
import ch.abacus.android.lib.widget.InputLayout;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.lib.widget.Switch;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.textfield.TextInputLayout;

import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Binds data (DTOs, beans) to Views and synchronizes changes between both directions.
 *
 * @param <Dto>
 *          Type of the supported data objects.
 */
public class FormAdapter<Dto> {

  private static final String TAG = FormAdapter.class.getName();

  /**
   * Shared by every field whose annotation yields no serializer, and used for all BindList fields,
   * so dtoToBundle and bundleToDto take their direct-accessor or nested-bean path for them.
   */
  private final static NOOPSerializer<Object> NOOP_SERIALIZER = new NOOPSerializer<>();

  /**
   * Raw-typed so one instance can serve fields of any type; it is assigned to BindProperty fields
   * and to any field left without a converter.
   */
  private final static NOOPConverter NOOP_CONVERTER = new NOOPConverter<>();

  /**
   * Holds a form snapshot as raw Parcel bytes, so it can be put into a Bundle or Parcel as one
   * Parcelable; getState builds it and setState replays it in the same read order.
   */
  public static class State implements Parcelable {
    public static final Creator<State> CREATOR = new Creator<State>() {
      @Override
      public State createFromParcel(Parcel in) {
        // Reads the two arrays in the order writeToParcel writes them; dataHash comes back null
        // when the snapshot was made with the public constructor, which leaves it unset.
        byte[] data = in.createByteArray();
        byte[] dataHash = in.createByteArray();
        return new State(data, dataHash);
      }

      @Override
      public State[] newArray(int size) {
        return new State[size];
      }
    };

    private byte[] data;
    private byte[] dataHash;

    private State(byte[] data, byte[] dataHash) {
      this.data = data;
      this.dataHash = dataHash;
    }

    public State(byte[] data) {
      this.data = data;
    }

    /**
     * Returns a fresh Parcel from Parcel.obtain holding the stored bytes and rewound to position
     * 0, so reads start at the first written value; the caller owns it and must recycle it, as
     * setState does in its finally block.
     */
    public Parcel toParcel() {
      final Parcel parcel = Parcel.obtain();
      parcel.unmarshall(data, 0, data.length);
      parcel.setDataPosition(0);
      return parcel;
    }

    /**
     * Rewinds the parcel and copies all of its bytes into a new snapshot; the parcel itself is not
     * kept, which lets getState recycle it right afterwards.
     */
    public static State fromParcel(Parcel parcel) {
      parcel.setDataPosition(0);
      return new State(parcel.marshall());
    }

    /**
     * Reports 0 rather than failing when no byte array is held.
     */
    public int dataSize() {
      return data != null ? data.length : 0;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Field order here must stay in step with createFromParcel: data first, then dataHash.
      dest.writeByteArray(data);
      dest.writeByteArray(dataHash);
    }
  }

  /**
   * Hooks called right after bind creates a converter, a serializer, an explicitly requested
   * component adapter or a data adapter, so a host can configure them; an IllegalArgumentException
   * thrown by a hook is swallowed by the creating method and the instance is still used.
   */
  public interface LifeCycleCallbacks {
    void onConverterCreated(Converter<?, ?> converter);

    void onSerializerCreated(Serializer serializer);

    void onComponentAdapterCreated(ComponentAdapter componentAdapter);

    void onDataAdapterCreated(Object dataAdapter);
  }

  /**
   * Visits a component adapter; returning {@code true} stops visiting the remaining components.
   */
  public interface AdapterVisitor {
    /**
     * Returning true ends visitAdapters early and makes it return true, which hasChanged,
     * isEditable and flagsSetOnAny use as an "any" test.
     */
    boolean visit(ComponentAdapter component);
  }

  /**
   * The int arguments are component ids; in reset an adapter without a view reports id 0. onChange
   * returns whether the listener modified the value, and the answers of all listeners are ORed
   * together.
   */
  public interface EventListener<Dto> {
    void onInit(int field, Object value);

    void onChangesStarted(int field, Object value);

    boolean onChange(int field, Object value);

    void onChangesFinished(int field, Object value, boolean wasChanged);

    void onEditableStateChanged(int[] component, boolean editable);

    void onMessage(int componentId, LogMessage.Level level, CharSequence summary, CharSequence details);
  }

  /**
   * One instance per view-backed field, carrying that field's component id and forwarding the
   * adapter's change callbacks to every registered EventListener. Change callbacks are dropped
   * while blockEvents is set during bind, and inChangeEvent is raised around each dispatch so
   * listeners can query isInChangeEvent.
   */
  private class AbstractChangeListener implements ComponentAdapter.ChangeListener<Object> {

    private final int componentId;

    public AbstractChangeListener(int componentId) {
      this.componentId = componentId;
    }

    @Override
    public void onChangesStarted(Object newValue) {
      if (blockEvents) {
        return;
      }
      // The finally block clears inChangeEvent even when a listener throws, so the flag cannot
      // stay stuck at true.
      try {
        inChangeEvent = true;
        for (EventListener<Dto> eventListener : eventListeners) {
          eventListener.onChangesStarted(componentId, newValue);
        }
      } finally {
        inChangeEvent = false;
      }
    }

    @Override
    public boolean onChange(Object value) {
      if (blockEvents) {
        return false;
      }

      // In debug mode the component's resource name is logged and the round-trip serialization
      // checks run; a field that does not survive the round trip throws a RuntimeException from
      // inside the change event.
      if (debug) {
        Log.d(TAG, String.format("onChange(field=%s, value=%s)", target.getResources().getResourceName(componentId),
            value));
        performDebugChecks();
      }

      boolean valueModified = false;
      try {
        inChangeEvent = true;
        for (EventListener<Dto> eventListener : eventListeners) {
          // The |= still calls every listener after one has answered true; answers false, true,
          // false yield true.
          valueModified |= eventListener.onChange(componentId, value);
        }
      } finally {
        inChangeEvent = false;
      }

      return valueModified;
    }

    /**
     * Delayed changes are never passed to listeners, and false is always returned.
     */
    @Override
    public boolean onDelayedChange(Object value) {
      return false;
    }

    @Override
    public void onChangesFinished(Object newValue, boolean wasChanged) {
      if (blockEvents) {
        return;
      }

      if (debug) {
        Log.d(TAG,
            String.format("onChangesFinished(field=%s, value=%s, changed=%b)",
                target.getResources().getResourceName(componentId), newValue, wasChanged));
        performDebugChecks();
      }

      try {
        inChangeEvent = true;
        for (EventListener<Dto> eventListener : eventListeners) {
          eventListener.onChangesFinished(componentId, newValue, wasChanged);
        }
      } finally {
        inChangeEvent = false;
      }
    }

    /**
     * Unlike the change callbacks, messages are forwarded even while blockEvents is set during
     * bind.
     */
    @Override
    public void onMessage(LogMessage.Level level, CharSequence summary, CharSequence details) {
      for (EventListener<Dto> eventListener : eventListeners) {
        eventListener.onMessage(componentId, level, summary, details);
      }
    }
  }

  /**
   * Mapping for all used data members.
   */
  private static class MappingEntry {
    private Field field;

    private ComponentAdapter componentAdapter;

    private Object dataAdapter;
  }

  /**
   * Public switches that are also set together by setDebuggingEnabled: debug enables logging and
   * checks on changes and saves, debugReflection logs skipped fields and provider methods, and
   * debugValidation lets performDebugChecks run at all.
   */
  public boolean debug = false;
  public boolean debugReflection = false;
  public boolean debugValidation = false;

  /**
   * Applied to every adapter during bind, replaced by setEditable when it is called without ids,
   * and saved and restored as the first byte of State.
   */
  private boolean editableByDefault;

  private final Class<Dto> dtoClass;

  private Activity target;

  /**
   * Volatile so the flags read by isInChangeEvent and by the change listener are seen across
   * threads; blockEvents is true only inside bind.
   */
  private volatile boolean inChangeEvent = false;
  private volatile boolean blockEvents = false;

  /**
   * Baselines copied into each adapter as default and initial values; the constructor fills both
   * with fresh instances from the DTO's no-arg constructor, and setState replaces them with the
   * restored copies.
   */
  private Dto defaultData;
  private Dto initialData;

  /**
   * LinkedHashMap keeps the field order from getFields, and bind, getData and the Bundle
   * conversion all iterate in that order.
   */
  private final Map<Field, MappingEntry> fieldMapping = new LinkedHashMap<>();
  private final Map<String, MappingEntry> propertyMapping = new TreeMap<>();
  /**
   * TreeMap keyed by view id, so visitAdapters without ids and getState walk components in
   * ascending id order; fields without a view (id 0) are never put here.
   */
  private final Map<Integer, MappingEntry> componentMapping = new TreeMap<>();
  /**
   * Copy-on-write, so listeners may add or remove listeners during a dispatch without a
   * ConcurrentModificationException, and each loop iterates over a snapshot.
   */
  private final Set<EventListener<Dto>> eventListeners = new CopyOnWriteArraySet<>();

  /**
   * Keeps the last hint per component id, as an Integer resource id or a CharSequence, so hints
   * set before bind are applied when bind runs, and again on a later rebind.
   */
  private final SparseArray<Object> hints = new SparseArray<>();

  /**
   * Creates a new adapter for the given data type.
   * 
   * @param clazz
   *          Type of the supported data objects.
   */
  public FormAdapter(Class<Dto> clazz) {
    // The DTO class needs an accessible no-arg constructor, since both baselines are created here;
    // any reflection failure is rethrown as IllegalStateException.
    this.dtoClass = clazz;

    try {
      initialData = clazz.newInstance();
      defaultData = clazz.newInstance();

      // getFields returns only public fields, inherited ones included, so the private check below
      // never matches here.
      for (Field field : clazz.getFields()) {
        if (field.isSynthetic()) {
          if (debugReflection) {
            Log.d(TAG, "skipping synthetic field " + getFieldName(field));
          }
          continue;
        }

        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers)) {
          if (debugReflection) {
            Log.d(TAG, "skipping static field " + getFieldName(field));
          }
          continue;
        }
        if (Modifier.isPrivate(modifiers)) {
          if (debugReflection) {
            Log.d(TAG, "skipping private field " + getFieldName(field));
          }
          continue;
        }
        if (Modifier.isFinal(modifiers)) {
          if (debugReflection) {
            Log.d(TAG, "skipping final field " + getFieldName(field));
          }
          continue;
        }

        // The entry has no component adapter yet; the methods that use componentAdapter depend on
        // bind having filled it in.
        MappingEntry entry = new MappingEntry();
        entry.field = field;
        propertyMapping.put(field.getName(), entry);
        fieldMapping.put(field, entry);
      }

    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public void setDebuggingEnabled(boolean enabled) {
    this.debug = enabled;
    this.debugReflection = enabled;
    this.debugValidation = enabled;
  }

  public boolean isDebuggingEnabled() {
    return debug;
  }

  private LifeCycleCallbacks lifeCycleCallbacks;

  public LifeCycleCallbacks getLifeCycleCallbacks() {
    return lifeCycleCallbacks;
  }

  public void setLifeCycleCallbacks(LifeCycleCallbacks callbacks) {
    this.lifeCycleCallbacks = callbacks;
  }

  public Activity getTarget() {
    return target;
  }

  public ComponentAdapter getComponentAdapter(int componentId) {
    MappingEntry entry = componentMapping.get(componentId);
    return entry != null ? entry.componentAdapter : null;
  }

  /**
   * Picks among three messages: the form is not bound, the id is a known resource with a name, or
   * the id is not a resource at all (getResourceName throws NotFoundException).
   */
  public ComponentAdapter getComponentAdapterOrThrow(int componentId) throws IllegalArgumentException {
    ComponentAdapter componentAdapter = getComponentAdapter(componentId);
    if (componentAdapter == null) {
      if (target == null) {
        throw new IllegalArgumentException("form adapter is not bound");
      }
      try {
        String resName = target.getResources().getResourceName(componentId);
        throw new IllegalArgumentException("No such component: id=" + componentId + ", name=" + resName);
      } catch (Resources.NotFoundException e) {
        throw new IllegalArgumentException("Invalid resource id: " + componentId);
      }
    }
    return componentAdapter;
  }

  public ComponentAdapter getComponentAdapter(String name) {
    MappingEntry entry = propertyMapping.get(name);
    return entry != null ? entry.componentAdapter : null;
  }

  /**
   * Looks up by DTO field name, so it also finds BindProperty and unannotated fields that have no
   * component id.
   */
  public ComponentAdapter getComponentAdapterOrThrow(String name) throws IllegalArgumentException {
    ComponentAdapter componentAdapter = getComponentAdapter(name);
    if (componentAdapter == null) {
      throw new IllegalArgumentException("No such property: name=" + name);
    }
    return componentAdapter;
  }

  /**
   * Null when the id is unknown or when the adapter was attached to no view.
   */
  public View getComponent(int componentId) {
    ComponentAdapter adapter = getComponentAdapter(componentId);
    return adapter != null ? adapter.getComponent() : null;
  }

  /**
   * Returns true for an empty argument list, because no id fails the check.
   */
  public boolean containsComponents(int... componentIds) {
    for (int componentId : componentIds) {
      if (componentMapping.get(componentId) == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Add a listener to be notified, if a value within the wrapped DTO changes.
   * 
   * @param listener
   *          The listener to add.
   * @return <tt>true</tt> if the listener has been added, or <tt>false</tt> if the listener was already registered.
   */
  public boolean addOnInputChangedListener(EventListener<Dto> listener) {
    // The set ignores a listener that is already registered, and the return value tells the caller
    // which case happened.
    return eventListeners.add(listener);
  }

  /**
   * Remove a listener, which has been added before.
   * 
   * @param listener
   *          The listener to remove.
   * @return <tt>true</tt> if the listener has been removed, or <tt>false</tt> if no such listener was registered.
   */
  public boolean removeOnInputChangedListener(EventListener<Dto> listener) {
    return eventListeners.remove(listener);
  }

  public boolean isInChangeEvent() {
    return inChangeEvent;
  }

  /**
   * Must run after setContentView, because views are found through findViewById on the Activity.
   * Calling it again against another Activity rebuilds each field's adapter and the id map from
   * scratch.
   */
  public void bind(Activity target) {
    this.target = target;
    // Clearing drops ids from a previous binding, while the entries in fieldMapping keep their
    // identity and get fresh adapters.
    componentMapping.clear();

    try {

      // Suppresses change events while adapters are attached and seeded, so listeners do not see
      // setup values as user edits; the finally block at the end clears it.
      blockEvents = true;
      for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
        Field field = entry.getKey();
        MappingEntry mappingEntry = entry.getValue();
        BindInput bindInput = null;
        BindListInput bindChoiceInput = null;
        BindList bindList = null;
        BindProperty bindProperty = null;

        // If one field carries several binding annotations, the branch order below decides which
        // one applies: BindListInput, then BindInput, then BindList, then BindProperty.
        for (Annotation annotation : field.getDeclaredAnnotations()) {
          if (annotation instanceof BindInput) {
            bindInput = (BindInput) annotation;

          } else if (annotation instanceof BindListInput) {
            bindChoiceInput = (BindListInput) annotation;

          } else if (annotation instanceof BindList) {
            bindList = (BindList) annotation;

          } else if (annotation instanceof BindProperty) {
            bindProperty = (BindProperty) annotation;
          }
        }

        Converter converter = null;
        ComponentAdapter.ChangeListener changeListener = null;
        Object dataAdapter = null;
        ComponentAdapter componentAdapter = null;
        Serializer serializer = null;
        View view = null;
        int componentId = 0;

        if (bindChoiceInput != null) {
          componentId = bindChoiceInput.component();

          // A missing view only logs an error. The field then falls back to a
          // PropertyComponentAdapter attached to null, but it is still registered under its
          // nonzero component id.
          view = target.findViewById(componentId);
          serializer = getSerializer(bindChoiceInput.serializer());

          if (view != null) {
            converter = getConverter(bindChoiceInput.converter());
            changeListener = new AbstractChangeListener(componentId);
            dataAdapter = getAdapter(target, componentId);
            // The data adapter from the Activity's provider method is installed into the Spinner
            // or ItemView before the component adapter is returned.
            componentAdapter = createSpinnerComponentAdapter(view, converter, serializer, dataAdapter);
            if (componentAdapter == null) {
              Log.e(TAG, "Unsupported view type: " + view.getClass());
            }

          } else {
            // getResourceName throws when the id is not a resource, and that exception ends bind
            // as an IllegalArgumentException.
            Log.e(TAG, String.format("View does not exist: id=%d, name=%s", componentId,
                target.getResources().getResourceName(componentId)));
          }

        } else if (bindInput != null) {
          componentId = bindInput.component();

          view = target.findViewById(componentId);
          serializer = getSerializer(bindInput.serializer());

          if (view != null) {
            converter = getConverter(bindInput.converter());
            // An adapter class named in the annotation takes precedence; only when the annotation
            // gives ComponentAdapter.None is one chosen from the view's type.
            componentAdapter = getComponentAdapter(bindInput.componentAdapter(), converter, serializer);
            changeListener = new AbstractChangeListener(componentId);
            if (componentAdapter == null) {
              componentAdapter = createComponentAdapter(view, converter, serializer);
            }
          } else {
            Log.e(TAG, String.format("View does not exist: id=%d, name=%s", componentId,
                target.getResources().getResourceName(componentId)));
          }

        } else if (bindList != null) {
          componentId = bindList.component();

          view = target.findViewById(componentId);
          // List fields never use a custom serializer, so their values reach a Bundle only through
          // a direct accessor or as a nested bean.
          serializer = NOOP_SERIALIZER;

          if (view != null) {
            converter = getConverter(bindList.converter());
            changeListener = new AbstractChangeListener(componentId);
            dataAdapter = getAdapter(target, componentId);
            // A missing provider is logged but not fatal; a null data adapter is still passed on,
            // for example to RecyclerView.setAdapter.
            if (dataAdapter == null) {
              Log.e(TAG, String.format("No data adapter provided for view with id=%d, name=%s", componentId,
                  target.getResources().getResourceName(componentId)));
            }
            componentAdapter = createListComponentAdapter(view, converter, serializer, dataAdapter);
            if (componentAdapter == null) {
              Log.e(TAG, "Unsupported view type: " + view.getClass());
            }

          } else {
            Log.e(TAG, String.format("View does not exist: id=%d, name=%s", componentId,
                target.getResources().getResourceName(componentId)));
          }

        } else if (bindProperty != null) {
          // BindProperty fields have no view, so componentId stays 0 and the field can only be
          // reached by property name.
          serializer = getSerializer(bindProperty.serializer());
          converter = NOOP_CONVERTER;
          componentAdapter = new PropertyComponentAdapter(converter, serializer);

        } else {
          // Unannotated public fields are still mapped, as view-less properties with the no-op
          // converter and serializer.
          Log.e(TAG, "Field not annotated, mapped as property " + field);
        }

        // set NOOPs if not provided by annotation
        if (converter == null) {
          converter = NOOP_CONVERTER;
        }
        if (serializer == null) {
          serializer = NOOP_SERIALIZER;
        }

        // adapter fallback
        if (componentAdapter == null) {
          componentAdapter = new PropertyComponentAdapter(converter, serializer);
        }

        // init adapter
        componentAdapter.setEditable(editableByDefault);
        componentAdapter.attachTo(view);
        componentAdapter.setChangeListener(changeListener);
        componentAdapter.setDefaultValue(defaultData != null ? field.get(defaultData) : null);
        componentAdapter.setInitialValue(initialData != null ? field.get(initialData) : null);

        // init mapping
        mappingEntry.componentAdapter = componentAdapter;

        // Id 0 marks a field without a view; only nonzero ids get hints and a place in
        // componentMapping. A hint stored as Integer 0 clears the hint instead of loading resource
        // 0.
        if (componentId != 0) {
          Object hint = hints.get(componentId);
          if (hint instanceof Integer) {
            int hint_ = (int) hint;
            if (hint_ != 0) {
              componentAdapter.setHint((int) hint);
            } else {
              componentAdapter.setHint((CharSequence)null);
            }

          } else if (hint instanceof CharSequence) {
            componentAdapter.setHint((CharSequence) hint);
          }
          componentMapping.put(componentId, mappingEntry);
          if (dataAdapter != null) {
            mappingEntry.dataAdapter = dataAdapter;
          }
        }
      }

      // initialize states
      try {
        // A second pass, run once every adapter exists, installs the initial values through reset
        // after the default values are set again.
        for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
          ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
          Field field = entry.getKey();

          Object initialValue = initialData != null ? field.get(initialData) : null;
          Object defaultValue = defaultData != null ? field.get(defaultData) : null;
          componentAdapter.setDefaultValue(defaultValue);
          componentAdapter.reset(initialValue);
        }
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }

      // Walks the Activity class and its superclasses for @BindAdapter fields and injects the data
      // adapter created for the referenced component. An ofComponent id that is not bound makes
      // the lookup fail, and bind ends with IllegalArgumentException.
      for (Class<?> clazz = this.target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
        for (Field field : clazz.getDeclaredFields()) {
          if (field.isSynthetic()) {
            if (debugReflection) {
              Log.d(TAG, "skipping synthetic field " + getFieldName(field));
            }
            continue;
          }

          int modifiers = field.getModifiers();
          if (Modifier.isStatic(modifiers)) {
            if (debugReflection) {
              Log.d(TAG, "skipping static field " + getFieldName(field));
            }
            continue;
          }
          if (Modifier.isPrivate(modifiers)) {
            if (debugReflection) {
              Log.d(TAG, "skipping private field " + getFieldName(field));
            }
            continue;
          }
          if (Modifier.isFinal(modifiers)) {
            if (debugReflection) {
              Log.d(TAG, "skipping final field " + getFieldName(field));
            }
            continue;
          }

          BindAdapter bindAdapter = field.getAnnotation(BindAdapter.class);
          if (bindAdapter != null) {
            int componentId = bindAdapter.ofComponent();
            Object dataAdapter = componentMapping.get(componentId).dataAdapter;
            // getDeclaredFields also yields protected and package-private fields, which need
            // setAccessible before field.set can write them.
            field.setAccessible(true);
            field.set(this.target, dataAdapter);
          }
        }

      }

    } catch (Exception e) {
      // Every failure during binding surfaces as IllegalArgumentException, and the finally block
      // still clears blockEvents.
      throw new IllegalArgumentException(e);

    } finally {
      blockEvents = false;
    }
  }

  /**
   * An InputLayout is unwrapped to its input view and the adapter built for that view is wrapped
   * in an InputLayoutAdapter. A RecyclerView gets the data adapter installed, and any other view
   * type yields null, which bind logs.
   */
  private ComponentAdapter createListComponentAdapter(View view, Converter converter, Serializer serializer,
      Object dataAdapter) {
    ComponentAdapter componentAdapter = null;
    if (view instanceof InputLayout) {
      View inputView = ((InputLayout) view).getInputView();
      componentAdapter = new InputLayoutAdapter<>(createListComponentAdapter(inputView, converter, serializer,
          dataAdapter));
    } else if (view instanceof RecyclerView) {
      componentAdapter = new RecyclerViewComponentAdapter(converter, serializer);
      ((RecyclerView) view).setAdapter((RecyclerView.Adapter) dataAdapter);
    }
    return componentAdapter;
  }

  /**
   * Builds the adapter for a BindListInput field the same way: an InputLayout is unwrapped, and an
   * ItemView or Spinner receives the provided data adapter. A provider returning the wrong adapter
   * type fails the cast.
   */
  private ComponentAdapter createSpinnerComponentAdapter(View view, Converter converter, Serializer serializer,
      Object dataAdapter) {
    ComponentAdapter componentAdapter = null;
    if (view instanceof InputLayout) {
      View inputView = ((InputLayout) view).getInputView();
      componentAdapter = new InputLayoutAdapter<>(createSpinnerComponentAdapter(inputView, converter, serializer,
          dataAdapter));
    } else if (view instanceof ItemView) {
      componentAdapter = new ItemViewAdapter(converter, serializer);
      ((ItemView) view).setAdapter((ItemView.Adapter) dataAdapter);
    } else if (view instanceof Spinner) {
      componentAdapter = new SpinnerAdapter(converter, serializer);
      ((Spinner) view).setAdapter((android.widget.SpinnerAdapter) dataAdapter);
    }
    return componentAdapter;
  }

  /**
   * Chooses an adapter by view type, so the order of the checks matters: EditText and
   * CompoundButton both extend TextView and must be tested before it. An unsupported type returns
   * null, and bind then falls back to a property adapter.
   */
  public static ComponentAdapter createComponentAdapter(View view, Converter converter, Serializer serializer) {
    ComponentAdapter componentAdapter;
    if (view instanceof InputLayout) {
      View inputView = ((InputLayout) view).getInputView();
      componentAdapter = new InputLayoutAdapter<>(createComponentAdapter(inputView, converter, serializer));
    } else if (view instanceof EditText) {
      componentAdapter = new EditTextAdapter(EditTextAdapter.InputMode.FILTER, converter, serializer);
    } else if (view instanceof TextInputLayout) {
      componentAdapter = new TextInputLayoutAdapter(EditTextAdapter.InputMode.FILTER, converter, serializer);
    } else if (view instanceof CompoundButton) {
      componentAdapter = new CompoundButtonAdapter(converter, serializer);
    } else if (view instanceof Switch){
      componentAdapter = new SwitchButtonAdapter(converter, serializer);
    } else if (view instanceof TextView) {
      componentAdapter = new TextAdapter(converter, serializer);

    } else if (view instanceof RadioGroup) {
      componentAdapter = new RadioGroupAdapter(converter, serializer);

    } else if (view instanceof AbstractDateTimeView) {
      componentAdapter = new DateTimeAdapter(converter, serializer);

    } else {
      Log.e(TAG, "Unsupported view type: " + view.getClass());
      return null;
    }
    return componentAdapter;
  }

  /**
   * Creates the converter through its no-arg constructor; a callback may throw
   * IllegalArgumentException, which is ignored, and the instance is returned anyway.
   */
  private Converter getConverter(Class<? extends Converter> clazz) throws InstantiationException,
      IllegalAccessException {
    Converter instance = clazz.newInstance();
    try {
      if (lifeCycleCallbacks != null) {
        lifeCycleCallbacks.onConverterCreated(instance);
      }
    } catch (IllegalArgumentException ignored) {
    }
    return instance;
  }

  /**
   * Same pattern as getConverter: no-arg construction, then the lifecycle hook, whose
   * IllegalArgumentException is ignored.
   */
  private Serializer getSerializer(Class<? extends Serializer> serializerClass) throws InstantiationException,
      IllegalAccessException {
    Serializer instance = serializerClass.newInstance();
    try {
      if (lifeCycleCallbacks != null) {
        lifeCycleCallbacks.onSerializerCreated(instance);
      }
    } catch (IllegalArgumentException ignored) {
    }
    return instance;
  }

  /**
   * Calls the adapter class's public (Converter, Serializer) constructor reflectively; the
   * ComponentAdapter.None sentinel means "none requested" and yields null.
   */
  private ComponentAdapter getComponentAdapter(Class<? extends ComponentAdapter> componentAdapterClass,
      Converter converter, Serializer serializer) throws InstantiationException, IllegalAccessException,
      NoSuchMethodException, InvocationTargetException {
    if (componentAdapterClass != ComponentAdapter.None.class) {
      ComponentAdapter instance = componentAdapterClass.getConstructor(Converter.class, Serializer.class)
          .newInstance(converter, serializer);
      try {
        if (lifeCycleCallbacks != null) {
          lifeCycleCallbacks.onComponentAdapterCreated(instance);
        }
      } catch (IllegalArgumentException ignored) {
      }
      return instance;
    } else {
      return null;
    }
  }

  /**
   * Provider methods per Activity class, keyed by component id; weak keys allow a class to be
   * unloaded while it is cached.
   */
  private static WeakHashMap<Class<?>, SparseArray<Method>> adapterProviderCache = new WeakHashMap<>();

  /**
   * Per-form copy of the cached map, filled by the first getAdapter call so later calls skip the
   * static cache lookup.
   */
  private SparseArray<Method> adapterProviderMethods;

  @SuppressWarnings("unchecked")
  private <T> T getAdapter(Object activity, int componentId) throws IllegalAccessException, InvocationTargetException {
    Method providerMethod;

    // look up cache
    if (adapterProviderMethods == null) {
      adapterProviderMethods = adapterProviderCache.get(activity.getClass());
    }
    if (adapterProviderMethods == null) {
      SparseArray<Method> componentMap = new SparseArray<>();
      providerMethod = null;
      Class<?> clazz = activity.getClass();
      while (clazz != null) {
        for (Method method : clazz.getDeclaredMethods()) {
          if (Modifier.isPublic(method.getModifiers())) {
            ProvidesAdapter providesAdapterAnnotation = method.getAnnotation(ProvidesAdapter.class);
            if (providesAdapterAnnotation != null) {
              if (debugReflection) {
                Log.d(TAG, "@ProvidesAdapter: " + method);
              }
              int id = providesAdapterAnnotation.forComponent();
              componentMap.put(id, method);
              if (id == componentId) {
                providerMethod = method;
              }
            }
          }
        }
        clazz = clazz.getSuperclass();
      }
      adapterProviderMethods = componentMap;
      adapterProviderCache.put(activity.getClass(), componentMap);

    } else {
      providerMethod = adapterProviderMethods.get(componentId);
    }

    if (providerMethod != null) {
      T adapter;
      // For a static provider the receiver passed to invoke is ignored, so the class object serves
      // only as a placeholder argument.
      if (Modifier.isStatic(providerMethod.getModifiers())) {
        adapter = (T) providerMethod.invoke(activity.getClass());
      } else {
        adapter = (T) providerMethod.invoke(activity);
      }
      try {
        if (lifeCycleCallbacks != null) {
          lifeCycleCallbacks.onDataAdapterCreated(adapter);
        }
      } catch (IllegalArgumentException ignored) {
      }
      return adapter;
    } else {
      return null;
    }
  }

  /**
   * Without ids every bound component is visited in ascending id order; with ids they are visited
   * in the given order and unknown ids are skipped. The first visitor call that returns true stops
   * the walk and makes the method return true.
   */
  public boolean visitAdapters(AdapterVisitor visitor, int... componentIds) {
    if (componentIds.length == 0) {
      for (Map.Entry<Integer, MappingEntry> adapterEntry : componentMapping.entrySet()) {
        ComponentAdapter adapter = adapterEntry.getValue().componentAdapter;
        if (adapter == null) {
          continue;
        }
        if (visitor.visit(adapter)) {
          return true;
        }
      }

    } else {
      for (int id : componentIds) {
        MappingEntry adapterEntry = componentMapping.get(id);
        if (adapterEntry == null) {
          continue;
        }
        ComponentAdapter adapter = adapterEntry.componentAdapter;
        if (adapter == null) {
          continue;
        }
        if (visitor.visit(adapter)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Feeds each mapped field's value from the given DTO into its adapter's reset, the call bind
   * uses to install initial values, so the adapters take that DTO as their new baseline.
   */
  public void consumeChanges(Dto dto) {
    for (Map.Entry<Field, MappingEntry> mappingEntry : fieldMapping.entrySet()) {
      try {
        ComponentAdapter adapter = mappingEntry.getValue().componentAdapter;
        Field field = mappingEntry.getKey();
        adapter.reset(field.get(dto));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Passes each visited adapter's own current value back into reset, so what is shown becomes the
   * baseline; the visitor returns false so that every component is processed.
   */
  public void consumeChanges(int... componentIds) {
    visitAdapters(new AdapterVisitor() {
      @Override
      public boolean visit(ComponentAdapter componentAdapter) {
        componentAdapter.reset(componentAdapter.getValue());
        return false;
      }
    }, componentIds);
  }

  /**
   * True as soon as one visited adapter reports a change; later components are not asked.
   */
  public boolean hasChanged(int... componentIds) {
    return visitAdapters(new AdapterVisitor() {
      @Override
      public boolean visit(ComponentAdapter refreshable) {
        return refreshable.hasChanged();
      }
    }, componentIds);
  }

  public void refresh(int... componentIds) {
    visitAdapters(new AdapterVisitor() {
      @Override
      public boolean visit(ComponentAdapter refreshable) {
        refreshable.refresh();
        return false;
      }
    }, componentIds);
  }

  /**
   * Looks for the first visited adapter that is an EditTextAdapter, editable, shown, and still
   * null or at its default, asks it for input and stops; returns whether such an adapter was
   * found.
   */
  public boolean requestInputIfNeeded(int... componentIds) {
    return visitAdapters(new AdapterVisitor() {
      @Override
      public boolean visit(ComponentAdapter adapter) {
        if (adapter instanceof EditTextAdapter) {
          EditTextAdapter editTextAdapter = (EditTextAdapter) adapter;
          boolean editable = editTextAdapter.isEditable();
          boolean nullOrDefault = editTextAdapter.isNullOrDefault();
          boolean visible = editTextAdapter.isShown();
          if (editable && nullOrDefault && visible) {
            editTextAdapter.requestInput();
            return true;
          }
        }
        return false;
      }
    }, componentIds);
  }

  /**
   * Requires all bits of flags on a single component: with flags 3, state 1 gives 1 != 3 and no
   * match, while state 3 matches. Flags 0 match any visited component.
   */
  public boolean flagsSetOnAny(final int flags, int... componentIds) {
    return visitAdapters(new AdapterVisitor() {
      @Override
      public boolean visit(ComponentAdapter component) {
        int state = component.getState();
        return (state & flags) == flags;
      }
    }, componentIds);
  }

  /**
   * Bit 1 is the "changed by user" flag listed in printDebugInfo.
   */
  public boolean wasModifiedByUser(int... componentIds) {
    return flagsSetOnAny(1, componentIds);
  }

  /**
   * Bit 2 marks the last change as made by the user.
   */
  public boolean wasLastModifiedByUser(int... componentIds) {
    return flagsSetOnAny(2, componentIds);
  }

  /**
   * With no ids the value also becomes the default for the next bind, and every bound component is
   * switched. Listeners receive the ids exactly as passed, an empty array meaning all.
   */
  public void setEditable(final boolean edit, int... componentIds) {
    if (componentIds.length == 0) {
      editableByDefault = edit;
    }
    visitAdapters(new AdapterVisitor() {
      @Override
      public boolean visit(ComponentAdapter component) {
        component.setEditable(edit);
        return false;
      }
    }, componentIds);

    for (EventListener<Dto> eventListener : eventListeners) {
      eventListener.onEditableStateChanged(componentIds, edit);
    }
  }

  /**
   * True if at least one visited component is editable, not only if all of them are.
   */
  public boolean isEditable(int... componentIds) {
    return visitAdapters(new AdapterVisitor() {
      @Override
      public boolean visit(ComponentAdapter componentAdapter) {
        return componentAdapter.isEditable();
      }
    }, componentIds);
  }

  public void setVisibility(final int visibility, int... componentIds) {
    visitAdapters(new AdapterVisitor() {
      @Override
      public boolean visit(ComponentAdapter componentAdapter) {
        componentAdapter.setVisibility(visibility);
        return false;
      }
    }, componentIds);
  }

  /**
   * Returns -1 when no view is known, a value distinct from View.VISIBLE (0), INVISIBLE (4) and
   * GONE (8).
   */
  public int getVisibility(int componentId) {
    View component = getComponent(componentId);
    if (component != null) {
      return component.getVisibility();
    } else {
      return -1;
    }
  }

  /**
   * Replaces the initial baseline, resets each adapter to its field's value (null when the DTO is
   * null), and reports each new value through onInit; adapters without a view report id 0.
   */
  public void reset(Dto newInitialData) {
    try {
      initialData = newInitialData;
      for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
        ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
        Field field = entry.getKey();
        componentAdapter.reset((initialData != null) ? field.get(initialData) : null);
        int componentId = componentAdapter.getComponent() != null ? componentAdapter.getComponent().getId() : 0;
        for (EventListener<Dto> eventListener : eventListeners) {
          eventListener.onInit(componentId, componentAdapter.getValue());
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Only updates the adapters' initial values, without a reset or any listener notification,
   * unlike reset(Dto).
   */
  public void setInitialData(Dto newInitialData) {
    try {
      initialData = newInitialData;
      for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
        ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
        Field field = entry.getKey();
        componentAdapter.setInitialValue((initialData != null) ? field.get(initialData) : null);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public Dto getInitialData() {
    return initialData;
  }

  /**
   * Pushes each field's value from the new baseline into the adapters' default values; a null DTO
   * sets every default to null.
   */
  public void setDefaultData(Dto newDefaultData) {
    try {
      this.defaultData = newDefaultData;
      for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
        ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
        Field field = entry.getKey();
        componentAdapter.setDefaultValue(defaultData != null ? field.get(defaultData) : null);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public Dto getDefaultData() {
    return defaultData;
  }

  /**
   * Writes each field's value into its adapter, with the caller choosing notify; the third
   * argument is false here, while the per-component setCurrentValue methods pass true.
   */
  public void setCurrentData(Dto data, boolean notify) {
    try {
      for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
        ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
        Field field = entry.getKey();
        componentAdapter.setCurrentValue((data != null) ? field.get(data) : null, notify, false);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public <TypeA, TypeB> void setConverter(int componentId, Converter<TypeA, TypeB> converter) {
    getComponentAdapterOrThrow(componentId).setConverter(converter);
  }

  public <TypeA, TypeB> Converter<TypeA, TypeB> getConverter(int componentId) {
    return getComponentAdapterOrThrow(componentId).getConverter();
  }

  /**
   * Builds a new DTO from the adapters, taking a field's default value whenever its adapter holds
   * null. When the form is unbound, the freshly constructed DTO is returned unchanged.
   */
  public Dto getData() {
    try {
      Dto data = dtoClass.newInstance();
      if (target != null) {
        for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
          ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
          Field field = entry.getKey();
          Object value = componentAdapter.getValue();
          if (value == null) {
            value = componentAdapter.getDefaultValue();
          }
          field.set(data, value);
        }
      }
      return data;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public void printDebugInfo() {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // Index 3 of the stack trace is taken as the caller of this method and logged, so the log
    // shows who asked for the dump.
    StackTraceElement caller = stackTrace[3];
    Log.d(TAG, "caller: " + caller.getClassName() + "." + caller.getMethodName() + "()");
    for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
      ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
      Field field = entry.getKey();
      // state flags: 1 = changed by user, 2 = last change by user
      Log.d(TAG, String.format("[%s%s] : %s = %s",
          componentAdapter.hasChanged() ? "m" : "_",
          (componentAdapter.getState() & 1) != 0 ? (componentAdapter.getState() & 2) != 0 ? "U" : "u" : "_",
          field.getName(),
          componentAdapter.getValue()));
    }
  }

  /**
   * Round-trips the default, initial and current DTO through toBundle and toDto and compares each
   * field with its restored value, so a value that a saved State could not reproduce is found
   * early. Each mismatch throws, and every failure is rethrown as RuntimeException("Debug check
   * failed").
   */
  private void performDebugChecks() {
    if (!debugValidation) {
      return;
    }
    try {
      for (Object dto : new Object[] { defaultData, initialData, getData() }) {
        Bundle targetBundle = toBundle((Dto) dto);
        Dto result = toDto(targetBundle, dtoClass);
        if (dto != null) {
          for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
            Field field = entry.getKey();
            ComponentAdapter adapter = entry.getValue().componentAdapter;

            Object expected = field.get(dto);
            Object actual = field.get(result);
            String propertyName = field.getName();
            Serializer serializer = adapter.getSerializer();
            if (serializer != null) {
              // A null on exactly one side is a mismatch; two nulls pass.
              if (expected == null || actual == null) {
                if (expected != actual) {
                  throw new RuntimeException("Field " + propertyName + " can not be restored correctly; \n" +
                      "expected:\n" + expected + "\nactual:\n" + actual + "\n");
                }

              } else {
                if (serializer instanceof EntitySerializer) {
                  EntitySerializer entitySerializer = (EntitySerializer) serializer;
                  Comparable id1 = entitySerializer.getId(expected);
                  Comparable id2 = entitySerializer.getId(actual);
                  // Entity ids are compared only when at least one side has one; the serialized
                  // forms are then compared in any case.
                  if (id1 != null || id2 != null) {
                    if (!Objects.nullSafeEquals(id1, id2)) {
                      throw new RuntimeException("Field " + propertyName + " can not be restored correctly; \n" +
                          "expected id:\n" + id1 + "\nactual:\n" + id2 + "\n");
                    }
                  }
                }
                Object expectedSerial = serializer.serialize(expected);
                Object actualSerial = serializer.serialize(actual);
                if (expectedSerial instanceof Bundle) {
                  if (!BundleUtils.equals((Bundle) expectedSerial, (Bundle) actualSerial)) {
                    throw new RuntimeException("Field " + propertyName + " can not be restored correctly; \n" +
                        "expected serial:\n" + expectedSerial + "\nactual:\n" + actualSerial + "\n");
                  }
                } else if (!expectedSerial.equals(actualSerial)) {
                  throw new RuntimeException("Field " + propertyName + " can not be restored correctly; \n" +
                      "expected serial:\n" + expectedSerial + "\nactual:\n" + actualSerial + "\n");
                }
              }
            } else {
              // Without a serializer, Bundles are compared with BundleUtils and other values
              // through a recursive bean comparison.
              if (expected instanceof Bundle) {
                if (!BundleUtils.equals((Bundle) expected, (Bundle) actual)) {
                  throw new RuntimeException("Field " + propertyName + " can not be restored correctly; \n" +
                      "expected:\n" + expected + "\nactual:\n" + actual + "\n");
                }
              } else {
                if (!deepEquals(propertyName, expected, actual)) {
                  throw new RuntimeException("Field " + propertyName + " can not be restored correctly; \n" +
                      "expected:\n" + expected + "\nactual:\n" + actual + "\n");

                }
              }
            }
          }
        } else {
          // A null DTO must come back as null, which toBundle and toDto guarantee by passing null
          // through.
          if (result != null) {
            throw new RuntimeException("restored null dto is not null");
          }
        }
      }
    } catch (Exception e) {
      throw new RuntimeException("Debug check failed", e);
    }
  }

  public boolean isNullOrDefault(int componentId) {
    return getComponentAdapterOrThrow(componentId).isNullOrDefault();
  }

  public void setInitialValue(int componentId, Object value) {
    getComponentAdapterOrThrow(componentId).setInitialValue(value);
  }

  /**
   * Null for view-less fields, because those are never entered into componentMapping.
   */
  public Field getFieldOfComponent(int componentId) {
    MappingEntry mappingEntry = componentMapping.get(componentId);
    return mappingEntry != null ? mappingEntry.field : null;
  }

  public Field getFieldOfProperty(String propertyName) {
    MappingEntry mappingEntry = propertyMapping.get(propertyName);
    return mappingEntry != null ? mappingEntry.field : null;
  }

  /**
   * Unlike setCurrentData, this passes true as the adapter's third argument.
   */
  public void setCurrentValue(int componentId, Object currentValue, boolean notify) {
    getComponentAdapterOrThrow(componentId).setCurrentValue(currentValue, notify, true);
  }

  /**
   * Writes straight into the DTO by reflection, with no adapter involved; an unmapped id or a
   * value of the wrong type ends as IllegalArgumentException.
   */
  public void setDtoValue(Dto dto, int componentId, Object value) {
    Field field = getFieldOfComponent(componentId);
    if (field == null) {
      throw new IllegalArgumentException("no field mapped for component: " + componentId);
    }
    try {
      field.set(dto, value);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * The cast is unchecked, so a wrong T fails at the caller's assignment with ClassCastException
   * rather than here.
   */
  public <T> T getDtoValue(Dto dto, int componentId) {
    Field field = getFieldOfComponent(componentId);
    if (field == null) {
      throw new IllegalArgumentException("no field mapped for component: " + componentId);
    }
    try {
      return (T)field.get(dto);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  public void setDtoValue(Dto dto, String propertyName, Object value) {
    Field field = getFieldOfProperty(propertyName);
    if (field == null) {
      throw new IllegalArgumentException("no field mapped for property: " + propertyName);
    }
    try {
      field.set(dto, value);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  public <T> T getDtoValue(Dto dto, String propertyName) {
    Field field = getFieldOfProperty(propertyName);
    if (field == null) {
      throw new IllegalArgumentException("no field mapped for property: " + propertyName);
    }
    try {
      return (T)field.get(dto);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Copies references of mapped fields only, so nested objects end up shared between the two DTOs,
   * and static or final fields are left as they are.
   */
  public void shallowCopy(Dto from, Dto to) {
    for (Map.Entry<Field, MappingEntry> mappingEntry : fieldMapping.entrySet()) {
      Field field = mappingEntry.getKey();
      try {
        field.set(to, field.get(from));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Null both for an unknown id and for a component whose value is null.
   */
  public Object getCurrentValue(int componentId) {
    ComponentAdapter component = getComponentAdapter(componentId);
    return component != null ? component.getCurrentValue() : null;
  }

  public void setInitialValue(String propertyName, Object value) {
    getComponentAdapterOrThrow(propertyName).setInitialValue(value);
  }

  public void setCurrentValue(String propertyName, Object currentValue, boolean notify) {
    getComponentAdapterOrThrow(propertyName).setCurrentValue(currentValue, notify, true);
  }

  public Object getCurrentValue(String propertyName) {
    ComponentAdapter component = getComponentAdapter(propertyName);
    return component != null ? component.getCurrentValue() : null;
  }

  public void reset(int componentId, Object newValue) {
    getComponentAdapterOrThrow(componentId).reset(newValue);
  }

  /**
   * The hint is stored even when no adapter exists yet, so bind can apply it later; resource id 0
   * is treated by bind as "no hint".
   */
  public void setHint(int componentId, int resourceId) {
    hints.put(componentId, resourceId);
    ComponentAdapter component = getComponentAdapter(componentId);
    if (component != null) {
      component.setHint(resourceId);
    }
  }

  public void setHint(int componentId, CharSequence hint) {
    hints.put(componentId, hint);
    ComponentAdapter component = getComponentAdapter(componentId);
    if (component != null) {
      component.setHint(hint);
    }
  }

  /**
   * Writes the editable default byte, the component ids, their state flags, then the default,
   * initial and current DTOs, in the exact order setState reads them. The bytes are copied into
   * the State before the finally block recycles the parcel.
   */
  public State getState() {
    Parcel parcel = Parcel.obtain();
    try {
      if (debug) {
        performDebugChecks();
      }
      parcel.writeByte((byte) (editableByDefault ? 1 : 0));
      int[] componentIdArray = new int[componentMapping.size()];
      int[] stateArray = new int[componentMapping.size()];
      int i = 0;
      for (Map.Entry<Integer, MappingEntry> entry : componentMapping.entrySet()) {
        int componentId = entry.getKey();
        ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
        componentIdArray[i] = componentId;
        stateArray[i] = componentAdapter.getState();
        i++;
      }
      parcel.writeIntArray(componentIdArray);
      parcel.writeIntArray(stateArray);

      // A Parcelable DTO class is written directly; any other is turned into a Bundle through the
      // field mapping, so its field types must have a Bundle accessor, a serializer or a bean
      // form.
      if (Parcelable.class.isAssignableFrom(dtoClass)) {
        parcel.writeParcelable((Parcelable) getDefaultData(), 0);
        parcel.writeParcelable((Parcelable) getInitialData(), 0);
        parcel.writeParcelable((Parcelable) getData(), 0);
      } else {
        try {
          parcel.writeBundle(toBundle(getDefaultData()));
          parcel.writeBundle(toBundle(getInitialData()));
          parcel.writeBundle(toBundle(getData()));
        } catch (Exception e) {
          throw new IllegalStateException("Failed to save state", e);
        }
      }
      if (debug) {
        Log.d(TAG, "state : ");
        printDebugInfo();
      }
      final State state = State.fromParcel(parcel);
      if (debug) {
        Log.d(TAG, "state.dataSize: " + state.dataSize());
      }
      return state;
    } finally {
      parcel.recycle();
    }
  }

  /**
   * A null State is ignored. The DTO values are restored through the adapters first and the state
   * flags afterwards, so the flags are not overwritten by the value updates. Every saved id must
   * be bound in this form, otherwise the restore fails with IllegalStateException.
   */
  public void setState(State state) {
    if(state == null) {
      return;
    }
    Parcel parcel = state.toParcel();
    try {
      editableByDefault = parcel.readByte() != 0;
      int[] componentIdArray = parcel.createIntArray();
      int[] stateArray = parcel.createIntArray();

      Dto defaultData;
      Dto initialData;
      Dto currentData;

      // The DTO classes, and any Parcelables inside them, must be loadable through the class
      // loader of this class.
      ClassLoader classLoader = getClass().getClassLoader();
      if (Parcelable.class.isAssignableFrom(dtoClass)) {
        defaultData = parcel.readParcelable(classLoader);
        initialData = parcel.readParcelable(classLoader);
        currentData = parcel.readParcelable(classLoader);

      } else {
        defaultData = toDto(parcel.readBundle(classLoader), dtoClass);
        initialData = toDto(parcel.readBundle(classLoader), dtoClass);
        currentData = toDto(parcel.readBundle(classLoader), dtoClass);
      }
      // the restored baselines are the form's own too, so a later getState saves them again
      this.defaultData = defaultData;
      this.initialData = initialData;

      for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
        ComponentAdapter componentAdapter = entry.getValue().componentAdapter;
        Field field = entry.getKey();

        Object defaultValue = defaultData != null ? field.get(defaultData) : null;
        Object initialValue = initialData != null ? field.get(initialData) : null;
        Object currentValue = currentData != null ? field.get(currentData) : null;

        if (debug) {
          Log.d(TAG, field.getName() + " :");
          Log.d(TAG, "    defaultValue = " + defaultValue);
          Log.d(TAG, "    initialValue = " + initialValue);
          Log.d(TAG, "    currentValue = " + currentValue);
        }
        componentAdapter.setDefaultValue(defaultValue);
        componentAdapter.setInitialValue(initialValue);
        // Both boolean arguments are false, unlike the single-component setCurrentValue methods.
        componentAdapter.setCurrentValue(currentValue, false, false);
      }
      // The id and state arrays are checked only after the values are applied, so a missing array
      // still leaves the restored values in place before the exception.
      if(componentIdArray == null) {
        throw new IllegalStateException("missing component ids");
      }
      if(stateArray == null) {
        throw new IllegalStateException("missing component states");
      }
      // stateArray is indexed by the same i as componentIdArray, and getState wrote both from one
      // loop.
      for (int i = 0; i < componentIdArray.length; i++) {
        int componentId = componentIdArray[i];
        int componentState = stateArray[i];
        getComponentAdapterOrThrow(componentId).setState(componentState);
      }
    } catch (Exception e) {
      throw new IllegalStateException("Failed to restore state", e);
    } finally {
      parcel.recycle();
    }
  }

  /**
   * For each non-null value whose serializer is an EntitySerializer, the entity is refreshed
   * through the serializer and the adapter is refreshed after it; any exception reaches the
   * caller.
   */
  public void refreshCurrentData() throws Exception {
    for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
      ComponentAdapter componentAdapter = entry.getValue().componentAdapter;

      Object currentValue = componentAdapter.getCurrentValue();
      if (currentValue != null) {
        Serializer serializer = componentAdapter.getSerializer();
        if (serializer instanceof EntitySerializer) {
          EntitySerializer entitySerializer = (EntitySerializer) serializer;
          entitySerializer.refresh(currentValue);
          componentAdapter.refresh();
        }
      }
    }
  }

  /**
   * Null in gives null out, which getState and performDebugChecks rely on for null baselines;
   * other failures are wrapped with a message.
   */
  public Bundle toBundle(Dto input) throws Exception {
    if (input == null) {
      return null;
    }
    try {
      Bundle output = new Bundle();
      dtoToBundle(input, output);
      return output;
    } catch (Exception e) {
      throw new Exception("Failed create bundle from dto", e);
    }
  }

  /**
   * Mirrors toBundle: a null bundle gives null, and clazz must have a no-arg constructor because a
   * fresh instance is filled.
   */
  public Dto toDto(Bundle bundle, Class<Dto> clazz) throws Exception {
    if (bundle == null) {
      return null;
    }
    java.util.Objects.requireNonNull(clazz);
    try {
      Dto target = clazz.newInstance();
      bundleToDto(bundle, target);
      return target;
    } catch (Exception e) {
      throw new Exception("Failed create dto from bundle", e);
    }
  }

  /**
   * Uses the field name as the key, so a field named amount is stored under "amount". Null values
   * are omitted. With the no-op serializer the field type's accessor writes the value, or it
   * becomes a nested Bundle of bean properties; otherwise the serialized value is written by the
   * accessor for its runtime class, and NotSerializableException is thrown when none exists.
   */
  public void dtoToBundle(Dto dto, Bundle bundle) throws IntrospectionException, IllegalAccessException,
      ObjectStreamException {

    for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
      Field field = entry.getKey();
      ComponentAdapter adapter = entry.getValue().componentAdapter;

      String key = field.getName();
      Class<?> javaType = field.getType();
      Object value = field.get(dto);

      BundleAccessor accessor = AccessorMapping.getBundleAccessor(javaType);
      if (value != null) {
        Serializer serializer = adapter.getSerializer();
        if (serializer instanceof NOOPSerializer) {
          // lookup a direct supported type
          if (accessor != null) {
            accessor.write(bundle, key, value);

          } else {
            // fallback to nested bean
            Bundle nestedBundle = new Bundle();
            BeanBundleMapper.beanToBundle(value, Introspector.getBeanInfo(javaType), nestedBundle);
            bundle.putBundle(key, nestedBundle);
          }
        } else {
          Object serial = serializer.serialize(value);
          Class<?> serialType = serial.getClass();
          BundleAccessor serialAccessor = AccessorMapping.getBundleAccessor(serialType);
          if (serialAccessor == null) {
            throw new NotSerializableException("Cannot write serial with type " + serialType + " in " + dto.getClass());
          }
          serialAccessor.write(bundle, key, serial);
        }

      }
    }
  }

  /**
   * Reverses dtoToBundle field by field and assigns every mapped field, so values from the DTO's
   * constructor are overwritten. An absent key gives null for serialized and nested-bean fields,
   * and a nested bean type needs a no-arg constructor.
   */
  public void bundleToDto(Bundle bundle, Dto dto) throws IntrospectionException, IllegalAccessException,
      InstantiationException, ObjectStreamException {

    for (Map.Entry<Field, MappingEntry> entry : fieldMapping.entrySet()) {
      Field field = entry.getKey();
      ComponentAdapter adapter = entry.getValue().componentAdapter;

      String key = field.getName();
      Class<?> type = field.getType();
      Serializer serializer = adapter.getSerializer();

      Object value;
      if (!(serializer instanceof NOOPSerializer)) {
        Object serial = bundle.get(key);
        if (serial != null) {
          value = serializer.deserialize(serial);
        } else {
          value = null;
        }
      } else {
        // lookup a direct supported type
        BundleAccessor accessor = AccessorMapping.getBundleAccessor(type);
        if (accessor != null) {
          value = accessor.read(bundle, key);
        } else {
          Bundle nestedBundle = bundle.getBundle(key);
          if (nestedBundle != null) {
            value = type.newInstance();
            BeanBundleMapper.bundleToBean(nestedBundle,
                Introspector.getBeanInfo(type), value);
          } else {
            value = null;
          }
        }
      }
      field.set(dto, value);

    }
  }

  /**
   * Throws on a null on one side or on differing classes. Types with a Bundle accessor are
   * compared with equals; other values recurse into each readable and writable bean property,
   * extending context to a path such as address.city for the messages.
   */
  private static <T> boolean deepEquals(String context, T value1, T value2) throws Exception {
    if (value1 == null || value2 == null) {
      if (value1 != value2) {
        throw new Exception("Property " + context + ": not equal, expected: " + value1 + ", actual: " + value2);
      }

    } else {
      if (value1.getClass() != value2.getClass()) {
        throw new Exception("Property " + context + ": Mismatching classes, expected: " + value1.getClass() +
            ", actual: " + value2.getClass());
      }

      BeanInfo beanInfo = Introspector.getBeanInfo(value1.getClass());

      if (AccessorMapping.getBundleAccessor(value1.getClass()) != null) {

        if (!Objects.nullSafeEquals(value1, value2)) {
          throw new Exception("Property " + context + ": not equal, expected: " + value1 + ", actual: " + value2);
        }
      } else {
        for (PropertyDescriptor descriptor : beanInfo.getProperties()) {

          if (!descriptor.isReadable() || !descriptor.isWriteable()) {
            continue;
          }
          if (!deepEquals(context + "." + descriptor.getPropertyName(), descriptor.getPropertyValue(value1), descriptor.getPropertyValue(value2))) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Prefixes the declaring class's name, so field total of class a.b.Order gives "a.b.Order.total"
   * in the reflection logs.
   */
  private static String getFieldName(Field field) {
    return field.getDeclaringClass().getName() + "." + field.getName();
  }

  /**
   * Adapter for values that are not bound to any view.
   */
  private static class PropertyComponentAdapter<Type> extends BasicComponentAdapter<View, Type, Type> {

    /**
     * Used for BindProperty fields, for unannotated fields and as the fallback when no view or no
     * view-based adapter is available; values change only through the programmatic setters.
     */
    public PropertyComponentAdapter(Converter<Type, Type> converter, Serializer<Type, Object> serializer) {
      super(converter, serializer);
    }

    @Override
    protected Type getInput() {
      // There is no view to read from, so the adapter never produces input of its own.
      return null;
    }

    @Override
    public boolean isEditable() {
      // Always false, whatever setEditable passes in, since onEditableSet does nothing.
      return false;
    }

    @Override
    protected void onAdapterAttached(View view) {
    }

    @Override
    protected void onAdapterDetached(View view) {
    }

    @Override
    protected void onConverterChanged(Converter converter) {
    }

    @Override
    public void onEditableSet(boolean editable) {
    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {
    }

    @Override
    protected void onInputSet(Type value, boolean notify) {
    }
  }

}
