// Stand-in for moe.banana.jsonapi2.HasOne (jsonapi2, not served): a to-one relationship, resolved in a Document.
package moe.banana.jsonapi2;

import java.io.Serializable;

public class HasOne<T extends Resource> implements Serializable {
	private final ResourceIdentifier linkage;

	public HasOne(ResourceIdentifier linkage) {
		this.linkage = linkage;
	}

	public ResourceIdentifier get() {
		return linkage;
	}

	/** The related resource found in the document (its data or included), or null. */
	@SuppressWarnings("unchecked")
	public T get(Document<?> document) {
		return linkage == null || document == null ? null : (T) document.find(linkage);
	}
}
