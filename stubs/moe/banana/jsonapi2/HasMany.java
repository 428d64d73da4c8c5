// Stand-in for moe.banana.jsonapi2.HasMany (jsonapi2, not served): a to-many relationship, resolved in a Document.
package moe.banana.jsonapi2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HasMany<T extends Resource> implements Serializable {
	private final ArrayList<ResourceIdentifier> linkage;

	public HasMany(List<ResourceIdentifier> linkage) {
		this.linkage = new ArrayList<>(linkage);
	}

	public List<ResourceIdentifier> get() {
		return linkage;
	}

	/** The related resources found in the document, in linkage order; null where one is not in the document. */
	@SuppressWarnings("unchecked")
	public List<T> get(Document<?> document) {
		List<T> result = new ArrayList<>(linkage.size());
		for (ResourceIdentifier identifier : linkage) {
			result.add(document == null ? null : (T) document.find(identifier));
		}
		return result;
	}
}
