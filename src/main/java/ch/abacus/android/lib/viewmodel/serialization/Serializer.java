/*
 * Converts items to a serialized form and back; either direction may throw ObjectStreamException.
 */
package ch.abacus.android.lib.viewmodel.serialization;

import java.io.ObjectStreamException;

public interface Serializer<Type, SerializedType> {

    SerializedType serialize(Type item) throws ObjectStreamException;
    
    Type deserialize(SerializedType data) throws ObjectStreamException;
}
