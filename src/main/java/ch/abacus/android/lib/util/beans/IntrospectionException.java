/*
 * Checked exception thrown by Introspector when a property's getter and setters disagree on type.
 */
package ch.abacus.android.lib.util.beans;

/**
 * Thrown when the properties of a bean class cannot be determined.
 */
public class IntrospectionException extends Exception {

    public IntrospectionException(String message) {
        super(message);
    }
}
