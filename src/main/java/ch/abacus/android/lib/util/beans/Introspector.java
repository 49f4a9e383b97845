/*
 * Scans the public instance methods of a class into getter and setter maps keyed by property name,
 * then pairs them into property descriptors. Names follow the JavaBeans capitalisation rule, and
 * tree maps keep them sorted. The finished BeanInfo is cached weakly per class behind one lock, so
 * each class is introspected once while it stays referenced.
 */
package ch.abacus.android.lib.util.beans;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Finds the properties of bean classes from their public instance getters and setters, the
 * JavaBeans way; results are cached per class.
 */
public class Introspector {

    /**
     * Weak keys let a class that is no longer referenced drop out of the cache together with its
     * entry.
     */
    private static final Map<Class<?>, BeanInfo> cache = new WeakHashMap<>();

    /**
     * @throws IntrospectionException if a getter and a setter of one property disagree on its type
     */
    public static BeanInfo getBeanInfo(Class<?> beanClass) throws IntrospectionException {
        // WeakHashMap is not thread-safe, so the lookup, the introspection and the insert all
        // happen under this lock.
        synchronized (cache) {
            BeanInfo beanInfo = cache.get(beanClass);
            if (beanInfo == null) {
                beanInfo = introspect(beanClass);
                cache.put(beanClass, beanInfo);
            }
            return beanInfo;
        }
    }

    private static BeanInfo introspect(Class<?> beanClass) throws IntrospectionException {
        Map<String, Method> getters = new TreeMap<>();
        Map<String, List<Method>> setters = new TreeMap<>();
        for (Method method : beanClass.getMethods()) {
            int modifiers = method.getModifiers();
            // Skipping Object's methods keeps getClass from turning into a property named class.
            if (Modifier.isStatic(modifiers) || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = method.getName();
            Class<?>[] params = method.getParameterTypes();
            Class<?> returnType = method.getReturnType();
            // The length check rejects a method named just get; isX getters count only for
            // primitive boolean, so a Boolean isX method is ignored.
            if (params.length == 0 && name.startsWith("get") && name.length() > 3 && returnType != void.class) {
                getters.put(decapitalize(name.substring(3)), method);
            } else if (params.length == 0 && name.startsWith("is") && name.length() > 2 && returnType == boolean.class) {
                getters.put(decapitalize(name.substring(2)), method);
            } else if (params.length == 1 && name.startsWith("set") && name.length() > 3 && returnType == void.class) {
                String property = decapitalize(name.substring(3));
                if (!setters.containsKey(property)) {
                    setters.put(property, new ArrayList<Method>());
                }
                setters.get(property).add(method);
            }
        }

        TreeMap<String, PropertyDescriptor> properties = new TreeMap<>();
        for (Map.Entry<String, Method> entry : getters.entrySet()) {
            String name = entry.getKey();
            Method getter = entry.getValue();
            // Removing the matched setters leaves only write-only candidates in the map for the
            // loop below.
            List<Method> candidates = setters.remove(name);
            Method setter = null;
            if (candidates != null) {
                for (Method candidate : candidates) {
                    // Only an exact type match counts: if getX returns String, a setX(Object) does
                    // not pair, and the property fails with the exception below.
                    if (candidate.getParameterTypes()[0] == getter.getReturnType()) {
                        setter = candidate;
                    }
                }
                if (setter == null) {
                    throw new IntrospectionException("type mismatch of property " + name + " in " + beanClass.getName());
                }
            }
            properties.put(name, new PropertyDescriptor(name, getter.getReturnType(), getter, setter));
        }
        // write-only properties; overloaded setters without a getter are ambiguous and left out
        for (Map.Entry<String, List<Method>> entry : setters.entrySet()) {
            if (entry.getValue().size() == 1) {
                Method setter = entry.getValue().get(0);
                properties.put(entry.getKey(), new PropertyDescriptor(entry.getKey(), setter.getParameterTypes()[0], null, setter));
            }
        }
        return new BeanInfo(new ArrayList<>(properties.values()));
    }

    /**
     * "Name" gives "name", "URL" stays "URL" (JavaBeans rule).
     */
    private static String decapitalize(String name) {
        // Callers pass only names longer than their prefix, so charAt(0) always exists; "X" from
        // getX becomes "x".
        if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
