/*
 * Gson target for a gallery list reply; response holds the inner list object.
 */
package com.dorvira.task.resp;

public class GalleryListResponse extends Response {

	private GalleryListInnerResponse response;

	public GalleryListInnerResponse getResponse() {
		return response;
	}

	public void setResponse(GalleryListInnerResponse value) {
		this.response = value;
	}
}
