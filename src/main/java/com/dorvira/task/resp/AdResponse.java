/*
 * Gson target for an ad reply, holding the Ad under response.
 */
package com.dorvira.task.resp;

import com.dorvira.model.Ad;

public class AdResponse extends Response {

	private Ad response;

	public Ad getResponse() {
		return response;
	}

	public void setResponse(Ad value) {
		this.response = value;
	}
}
