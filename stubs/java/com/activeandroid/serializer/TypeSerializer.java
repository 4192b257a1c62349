// Replacement for ActiveAndroid's TypeSerializer (the ORM is not served by any registry): converts a field type the database cannot hold to one it can.
package com.activeandroid.serializer;

/**
 * Fields of the deserialized type are stored in a column of the serialized type (String, a
 * number type or Boolean). Subclasses are named in the AA_SERIALIZERS meta-data.
 */
public abstract class TypeSerializer {
	public abstract Class<?> getDeserializedType();

	public abstract Class<?> getSerializedType();

	public abstract Object serialize(Object data);

	public abstract Object deserialize(Object data);
}
