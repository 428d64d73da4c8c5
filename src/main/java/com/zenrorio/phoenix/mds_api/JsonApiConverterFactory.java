/*
 * Retrofit asks responseBodyConverter for each return type. For Document, the body is parsed with
 * a Moshi adapter for Document<Resource>. For an array type, the body is parsed the same way and
 * the document's primary resources are copied into a new array of the declared element type. For
 * any other type the method returns null, so Retrofit tries the next converter factory. Both
 * converters go through read, which closes the body whether parsing succeeds or throws.
 */
package com.zenrorio.phoenix.mds_api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.Resource;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Reads MDS API responses, JSON:API documents, as a Document or as an array of its primary resources. */
public class JsonApiConverterFactory extends Converter.Factory {
    private final Moshi moshi;

    private JsonApiConverterFactory(Moshi moshi) {
        this.moshi = moshi;
    }

    public static JsonApiConverterFactory create(Moshi moshi) {
        return new JsonApiConverterFactory(moshi);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Class<?> raw = Types.getRawType(type);
        JsonAdapter<Document<Resource>> adapter = moshi.adapter(Types.newParameterizedType(Document.class, Resource.class));
        if (raw == Document.class) {
            return body -> read(adapter, body);
        }
        if (raw.isArray()) {
            Class<?> component = raw.getComponentType();
            return body -> {
                Document<Resource> document = read(adapter, body);
                // Array.newInstance builds an array of the declared element type: a return type
                // Foo[] gives a Foo[] with document.size() slots, and Array.set throws
                // IllegalArgumentException for a resource that is not a Foo.
                Object array = Array.newInstance(component, document.size());
                for (int i = 0; i < document.size(); i++) {
                    Array.set(array, i, document.get(i));
                }
                return array;
            };
        }
        return null;
    }

    private static Document<Resource> read(JsonAdapter<Document<Resource>> adapter, ResponseBody body) throws IOException {
        try {
            // body.source() streams the response into the adapter without first copying it into a
            // string.
            return adapter.fromJson(body.source());
        } finally {
            // Closing in finally releases the response even when parsing throws.
            body.close();
        }
    }
}
