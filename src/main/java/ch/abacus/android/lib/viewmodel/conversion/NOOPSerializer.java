/*
 * Serializer that returns the value unchanged both ways, for when stored and live forms share one
 * type.
 */
package ch.abacus.android.lib.viewmodel.conversion;

import ch.abacus.android.lib.viewmodel.serialization.Serializer;

public class NOOPSerializer<Type> implements Serializer<Type, Type>
{
    @Override
    public Type deserialize(Type input) {
        return input;
    }

    @Override
    public Type serialize(Type output) {
        return output;
    }
}
