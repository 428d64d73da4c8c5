// Stand-in for moe.banana.jsonapi2.ResourceAdapterFactory (jsonapi2, not served): Moshi adapters reading JSON:API
// documents of the resource classes added to it. A resource's attributes and relationships are bound to the fields of
// its class by Moshi's own class adapter (names from @Json); relationships become HasOne/HasMany linkages.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResourceAdapterFactory implements JsonAdapter.Factory {
	private final Map<String, Class<? extends Resource>> types;

	private ResourceAdapterFactory(Map<String, Class<? extends Resource>> types) {
		this.types = types;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private final Map<String, Class<? extends Resource>> types = new HashMap<>();

		public Builder add(Class<? extends Resource> type) {
			JsonApi api = type.getAnnotation(JsonApi.class);
			if (api == null) {
				throw new IllegalArgumentException(type.getName() + " has no @JsonApi type");
			}
			types.put(api.type(), type);
			return this;
		}

		public ResourceAdapterFactory build() {
			return new ResourceAdapterFactory(new HashMap<>(types));
		}
	}

	@Override
	public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
		if (!annotations.isEmpty()) {
			return null;
		}
		Class<?> raw = Types.getRawType(type);
		if (raw == Document.class) {
			return new DocumentAdapter(moshi);
		}
		if (raw == HasOne.class) {
			return new ReadOnlyAdapter<Object>() {
				@Override
				public Object read(Object value) {
					Object data = object(value, "relationship").get("data");
					return new HasOne<>(data == null ? null : identifier(data));
				}
			}.nullSafe();
		}
		if (raw == HasMany.class) {
			return new ReadOnlyAdapter<Object>() {
				@Override
				public Object read(Object value) {
					Object data = object(value, "relationship").get("data");
					List<ResourceIdentifier> linkage = new ArrayList<>();
					if (data != null) {
						if (!(data instanceof List)) {
							throw new JsonDataException("to-many relationship data is not an array");
						}
						for (Object item : (List<?>) data) {
							linkage.add(identifier(item));
						}
					}
					return new HasMany<>(linkage);
				}
			}.nullSafe();
		}
		if (raw == ResourceIdentifier.class) {
			return new ReadOnlyAdapter<Object>() {
				@Override
				public Object read(Object value) {
					return identifier(value);
				}
			}.nullSafe();
		}
		if (Resource.class.isAssignableFrom(raw) && types.containsValue(raw)) {
			JsonAdapter<Object> fields = moshi.nextAdapter(this, type, annotations);
			return new ReadOnlyAdapter<Object>() {
				@Override
				public Object read(Object value) {
					return fields.fromJsonValue(flatten(object(value, "resource")));
				}
			}.nullSafe();
		}
		return null;
	}

	/** A resource object's id, type, attributes and relationships as one object, the shape of its class's fields. */
	private static Map<String, Object> flatten(Map<String, Object> resource) {
		Map<String, Object> fields = new LinkedHashMap<>();
		Object attributes = resource.get("attributes");
		if (attributes != null) {
			fields.putAll(object(attributes, "attributes"));
		}
		Object relationships = resource.get("relationships");
		if (relationships != null) {
			fields.putAll(object(relationships, "relationships"));
		}
		fields.put("type", resource.get("type"));
		fields.put("id", resource.get("id"));
		return fields;
	}

	private static ResourceIdentifier identifier(Object value) {
		Map<String, Object> map = object(value, "resource identifier");
		if (!(map.get("type") instanceof String) || !(map.get("id") instanceof String)) {
			throw new JsonDataException("resource identifier without type or id: " + map);
		}
		return new ResourceIdentifier((String) map.get("type"), (String) map.get("id"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> object(Object value, String what) {
		if (!(value instanceof Map)) {
			throw new JsonDataException("JSON:API " + what + " is not an object: " + value);
		}
		return (Map<String, Object>) value;
	}

	private final class DocumentAdapter extends ReadOnlyAdapter<Document<Resource>> {
		private final Moshi moshi;

		DocumentAdapter(Moshi moshi) {
			this.moshi = moshi;
		}

		@Override
		public Document<Resource> read(Object value) {
			Map<String, Object> top = object(value, "document");
			Document<Resource> document = new Document<>();
			Object data = top.get("data");
			if (data instanceof List) {
				for (Object item : (List<?>) data) {
					document.add(resource(item, true));
				}
			} else if (data != null) {
				document.add(resource(data, true));
			}
			Object included = top.get("included");
			if (included instanceof List) {
				for (Object item : (List<?>) included) {
					Resource resource = resource(item, false);
					if (resource != null) {
						document.include(resource);
					}
				}
			}
			return document;
		}

		/** The resource of a registered type; a primary resource of an unknown type is an error, an included one is skipped. */
		private Resource resource(Object value, boolean primary) {
			Object type = object(value, "resource").get("type");
			Class<? extends Resource> cls = types.get(type);
			if (cls == null) {
				if (primary) {
					throw new JsonDataException("unknown JSON:API resource type: " + type);
				}
				return null;
			}
			return moshi.adapter(cls).fromJsonValue(value);
		}
	}

	/** Adapters reading a whole JSON value; the project only reads JSON:API, it never writes it. */
	private abstract static class ReadOnlyAdapter<T> extends JsonAdapter<T> {
		@Override
		public T fromJson(JsonReader reader) throws IOException {
			return read(reader.readJsonValue());
		}

		abstract T read(Object value);

		@Override
		public void toJson(JsonWriter writer, T value) {
			// Throws on every write, unlike the library, whose adapters also serialize documents
			// and resources to JSON:API.
			throw new UnsupportedOperationException("writing JSON:API documents is not supported");
		}
	}
}
