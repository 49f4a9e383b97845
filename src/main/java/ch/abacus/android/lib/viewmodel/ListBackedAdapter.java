/*
 * Adapter contract over a list: setData shows a copy, setDataByRef shares the caller's list, and
 * getElements reads back what is currently shown.
 */
package ch.abacus.android.lib.viewmodel;

import java.util.List;

/**
 * An adapter showing the elements of a list.
 *
 * @param <Element> element type
 */
public interface ListBackedAdapter<Element> {

    List<Element> getElements();

    /**
     * Shows a copy of the given elements.
     */
    void setData(List<Element> data);

    /**
     * Shows the given list itself; later changes to it need a notification.
     */
    void setDataByRef(List<Element> data);
}
