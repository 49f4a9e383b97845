/*
 * Declares an empty class with no properties or behaviour.
 */
package ch.abacus.android.deepscan.models

/**
 * As a plain class, two instances are equal only when they are the same object.
 */
class MonoString
