/*
 * Gson target for a version reply, with its Version held under response.
 */
package com.dorvira.task.resp;

import com.dorvira.model.Version;

public class VersionResponse extends Response {

	private Version response;

	public Version getResponse() {
		return response;
	}

	public void setResponse(Version value) {
		this.response = value;
	}
}
