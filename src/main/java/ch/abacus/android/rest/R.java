package ch.abacus.android.rest;

/**
 * Resources
 */
public final class R {
    /**
     * private constructor
     */
    private R() {
        // nop.
    }
}
