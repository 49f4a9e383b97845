/*
 * Extends a serializer with an entity id lookup and a refresh hook.
 */
package ch.abacus.android.lib.viewmodel.serialization;

public interface EntitySerializer<Type, SerializedType> extends Serializer<Type, SerializedType> {

    Comparable<?> getId(Type entity);

    void refresh(Type entity);
}
