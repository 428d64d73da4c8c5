// Stand-in for moe.banana.jsonapi2.ResourceIdentifier (jsonapi2, not served): the type and id of a JSON:API resource.
package moe.banana.jsonapi2;

import java.io.Serializable;

public class ResourceIdentifier implements Serializable {
	private String type;
	private String id;

	public ResourceIdentifier() {
	}

	public ResourceIdentifier(String type, String id) {
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
