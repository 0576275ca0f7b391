/*
 * Gson target for a gallery index reply, with its Gallery under response.
 */
package com.dorvira.task.resp;

import com.dorvira.model.Gallery;

public class GalleryIndexResponse extends Response {

	private Gallery response;

	public Gallery getResponse() {
		return response;
	}

	public void setResponse(Gallery value) {
		this.response = value;
	}
}
