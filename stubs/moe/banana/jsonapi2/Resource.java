// Stand-in for moe.banana.jsonapi2.Resource (jsonapi2, not served): a JSON:API resource object; its attributes and
// relationships are the fields of the subclass, and its context is the Document it was read in.
package moe.banana.jsonapi2;

public abstract class Resource extends ResourceIdentifier {
	private transient Document<?> context;

	public Resource() {
		JsonApi api = getClass().getAnnotation(JsonApi.class);
		if (api != null) {
			setType(api.type());
		}
	}

	public Document<?> getContext() {
		return context;
	}

	public void setContext(Document<?> context) {
		this.context = context;
	}
}
