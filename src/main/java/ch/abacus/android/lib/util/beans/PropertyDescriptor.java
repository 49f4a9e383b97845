/*
 * Holds a property's name, type and accessor methods and calls those methods reflectively; a
 * missing accessor makes the matching call throw instead of doing nothing.
 */
package ch.abacus.android.lib.util.beans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A bean property given by a public getter ({@code getX}/{@code isX}) and/or setter
 * ({@code setX}).
 */
public class PropertyDescriptor {

    private final String propertyName;
    private final Class<?> propertyType;
    private final Method readMethod;
    private final Method writeMethod;

    /**
     * Either method may be null; Introspector always passes at least one of them.
     */
    PropertyDescriptor(String propertyName, Class<?> propertyType, Method readMethod, Method writeMethod) {
        this.propertyName = propertyName;
        this.propertyType = propertyType;
        this.readMethod = readMethod;
        this.writeMethod = writeMethod;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public boolean isReadable() {
        return readMethod != null;
    }

    public boolean isWriteable() {
        return writeMethod != null;
    }

    public Object getPropertyValue(Object bean) {
        return invoke(readMethod, bean);
    }

    public void setPropertyValue(Object bean, Object value) {
        invoke(writeMethod, bean, value);
    }

    private Object invoke(Method method, Object bean, Object... args) {
        // An empty argument array means a read, so the message names the missing direction.
        if (method == null) {
            throw new UnsupportedOperationException("property " + propertyName + " is not "
                    + (args.length == 0 ? "readable" : "writeable"));
        }
        try {
            // Passing null for a primitive parameter fails inside invoke with
            // IllegalArgumentException, which propagates from here as is.
            return method.invoke(bean, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unwrapping the cause makes the getter's or setter's own exception the cause of the
            // rethrow.
            throw new IllegalStateException("property " + propertyName, e.getCause());
        }
    }
}
