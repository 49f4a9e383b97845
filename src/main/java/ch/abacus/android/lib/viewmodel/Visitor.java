package ch.abacus.android.lib.viewmodel;

/**
 * Visits elements one by one.
 *
 * @param <Element> element type
 */
public interface Visitor<Element> {

    /**
     * @return true to stop at this element
     */
    boolean visit(Element element);
}
