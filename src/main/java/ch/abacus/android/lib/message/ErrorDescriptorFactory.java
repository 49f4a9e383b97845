package ch.abacus.android.lib.message;

/**
 * Implementations may return null when they do not recognize the throwable, according to the
 * "attempt" wording.
 */
public interface ErrorDescriptorFactory {
    /**
     * Attempt to create an error description for the given throwable.
     */
    ErrorDescriptor forThrowable(ErrorDescriptorFactoryContext factoryContext, Throwable throwable);
}
