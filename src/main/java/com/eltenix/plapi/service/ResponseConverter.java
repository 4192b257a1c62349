/*
 * Retrofit Gson converter that reads the response body as text, unwraps the value under a
 * configured root key, maps it onto the requested type and, unless told otherwise, inserts the
 * resulting models into the ActiveAndroid database in one transaction. Subclasses reuse the
 * protected Gson, context and storage flag. createDefaultResponseGson builds the Gson used by the
 * short constructors, with number fields going through DoubleDeserializer.
 */
package com.eltenix.plapi.service;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.eltenix.plapi.models.APIModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/*
Custom RETROFIT converter

- obtain JSON nested in "key" field
- Override the deserializer so Retrofit can hydrate our data model
 */
public class ResponseConverter extends GsonConverter {

    protected Context context;
    protected Gson gson;
    protected String rootKey;
    /**
     * Checked after parsing; when true, fromBody inserts any APIModel result before returning it.
     */
    protected boolean storeResponseInDB;

    /**
     * No Context is set, storage is on, and a new default Gson is built for each converter.
     */
    public ResponseConverter(String rootKey) {
        this(null, createDefaultResponseGson(), true, rootKey);
    }

    public ResponseConverter(String rootKey, Gson gson) {
        this(null, gson, true, rootKey);
    }

    public ResponseConverter(Context context, Gson gson, boolean storeResponseInDB, String rootKey) {
        super(gson);
        this.context = context;
        this.rootKey = rootKey;
        this.gson = gson;
        this.storeResponseInDB = storeResponseInDB;
    }

    public ResponseConverter(Context context, String rootKey, Gson gson, boolean storeResponseInDB, String charset) {
        super(gson, charset);
        this.context = context;
        this.rootKey = rootKey;
        this.gson = gson;
        this.storeResponseInDB = storeResponseInDB;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        Object convertedObject = null;
        try {
            InputStream is = body.in();
            String bodyString = fromStream(is);
            is.close();
            // A body whose top level is not a JSON object fails here and becomes a
            // ConversionException.
            JSONObject jObj = new JSONObject(bodyString);
            JSONArray jArr = null;

            if (rootKey != null) {

                try {
                    // With rootKey "user", a body {"user":{...}} is narrowed to the inner object;
                    // if the key holds an array, the JSONException path keeps the outer object in
                    // jObj and takes the array instead. A missing key makes getJSONArray throw as
                    // well, and that reaches the outer catch.
                    jObj = jObj.getJSONObject(rootKey);
                } catch(JSONException e) {
                    // the root key holds an array instead of an object
                    jArr = jObj.getJSONArray(rootKey);
                }
                catch (Exception e)
                {
                    throw new ConversionException(e);
                }
            }

            if (jObj != null) {
                if (jArr == null)
                    convertedObject = gson.fromJson(jObj.toString(), type);
                else
                    convertedObject = gson.fromJson(jArr.toString(), type);

                // Only a single APIModel, or a list whose first element is an APIModel, is
                // inserted; every other result is returned without storing. For a list the cast is
                // applied to every element, so a list with a non-APIModel after the first element
                // ends in a ConversionException.
                if (storeResponseInDB) {
                    ActiveAndroid.beginTransaction();
                    try {
                        if (convertedObject instanceof APIModel) {
                            APIModel c = (APIModel) convertedObject;
                            c.insert(true, false);
                        } else if (convertedObject instanceof List) {
                            List objects = (List) convertedObject;
                            if (objects.size() > 0) {
                                if (objects.get(0) instanceof APIModel) {
                                    for (int i = 0; i < objects.size(); i++) {
                                        APIModel s = (APIModel) objects.get(i);
                                        s.insert(true, false);
                                    }
                                }
                            }
                        }

                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }
            }


        } catch (Exception e) {
            throw new ConversionException(e);
        }

        return convertedObject;
    }

    @Override
    public TypedOutput toBody(Object object) {
        return super.toBody(object);
    }

    /**
     * Reads with the platform default charset; line breaks become the system separator and one is
     * added after the last line, which leaves JSON parsing unaffected.
     */
    public static String fromStream(final InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }

        return out.toString();
    }

    public static Gson createDefaultResponseGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .registerTypeAdapter(Number.class, new DoubleDeserializer())
                .registerTypeAdapter(Double.class, new DoubleDeserializer())
                .excludeFieldsWithoutExposeAnnotation() // If a model class fails to serialize/deserialize, ensure its field is annotated with '@Expose'
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create();
    }

    /*
    Override the deserializer for number fields because the API may present Double data in double-quotes;
    parsing numbers here yields a Double either way.
    */
    private static class DoubleDeserializer implements JsonDeserializer<Number> {

        @Override
        public Number deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            Number number;

            try {
                // getAsDouble already parses a quoted value, so both 12.5 and "12.5" give 12.5; a
                // quoted value that is not a number throws NumberFormatException, which passes out
                // of this method.
                number = json.getAsDouble();
            }
            catch (JsonParseException e) {
                String stringFieldContents = json.getAsString();
                number = Double.valueOf(stringFieldContents);
            }

            return number;

        }
    }

}
