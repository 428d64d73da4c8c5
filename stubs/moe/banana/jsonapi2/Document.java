// Stand-in for moe.banana.jsonapi2.Document (jsonapi2, not served): a JSON:API document, its primary data (one
// resource or an array) and its included resources.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Document<T extends Resource> implements Iterable<T> {
	private final List<T> data = new ArrayList<>();
	private final List<Resource> included = new ArrayList<>();

	public void add(T resource) {
		resource.setContext(this);
		data.add(resource);
	}

	public void include(Resource resource) {
		resource.setContext(this);
		included.add(resource);
	}

	/** The primary resource of a single-resource document (the first of an array), or null. */
	public T get() {
		return data.isEmpty() ? null : data.get(0);
	}

	public T get(int index) {
		return data.get(index);
	}

	public int size() {
		return data.size();
	}

	@Override
	public Iterator<T> iterator() {
		return data.iterator();
	}

	public List<Resource> getIncluded() {
		return included;
	}

	/** The resource of this identifier among the primary data and the included resources, or null. */
	public Resource find(ResourceIdentifier identifier) {
		for (Resource resource : data) {
			if (same(resource, identifier)) {
				return resource;
			}
		}
		for (Resource resource : included) {
			if (same(resource, identifier)) {
				return resource;
			}
		}
		return null;
	}

	private static boolean same(ResourceIdentifier a, ResourceIdentifier b) {
		return a.getType() != null && a.getType().equals(b.getType()) && a.getId() != null && a.getId().equals(b.getId());
	}
}
