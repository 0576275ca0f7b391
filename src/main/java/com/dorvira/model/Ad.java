/*
 * Holds one ad's image name, link and position. getFullImage prefixes the image name with the
 * runtime "imgbase" value.
 */
package com.dorvira.model;

import com.dorvira.utils.RunTime;

public class Ad implements IModel {
	private String image;

	private String url;

	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getFullImage() {
		return RunTime.Get("imgbase") + image ;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
