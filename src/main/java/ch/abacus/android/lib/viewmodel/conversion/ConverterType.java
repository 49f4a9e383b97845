/*
 * Value kinds a converter can report; an edit field picks its input type and keyboard from them.
 */
package ch.abacus.android.lib.viewmodel.conversion;

/**
 * Kind of value a converter produces; it selects the input type and the on-screen keyboard of an
 * edit field.
 */
public enum ConverterType {
    NOOP,
    TEXT,
    TEXT_PASSWORD,
    SIGNED_INTEGER,
    UNSIGNED_INTEGER,
    SIGNED_DECIMAL,
    UNSIGNED_DECIMAL,
    TEMPORAL,
    SELECTION
}
