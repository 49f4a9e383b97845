/*
 * A descriptor factory calls this to have any throwable described by the whole factory chain.
 */
package ch.abacus.android.lib.message;

/**
 * The chain of error descriptor factories; a factory hands a throwable it does not describe
 * itself (e.g. the cause of a wrapper) back through the whole chain.
 */
public interface ErrorDescriptorFactoryContext {

    ErrorDescriptor forThrowable(Throwable throwable);
}
