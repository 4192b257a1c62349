package com.eltenix.plapi.utils;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;

/**
 * Stores a String[] as one JSON text, e.g. {"3/2015", "4/2015"} as ["3/2015","4/2015"]. Null
 * stays null both ways.
 */
public class StringArraySerializer extends TypeSerializer {
    private static final Gson GSON = new Gson();

    @Override
    public Class<?> getDeserializedType() {
        return String[].class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Object serialize(Object data) {
        if (data == null)
            return null;

        return GSON.toJson(data, String[].class);
    }

    @Override
    public Object deserialize(Object data) {
        if (data == null)
            return null;

        return GSON.fromJson((String) data, String[].class);
    }
}
