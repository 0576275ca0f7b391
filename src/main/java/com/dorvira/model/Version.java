/*
 * Holds a version's name, code, introduction, download path, passageway and fforce value as plain
 * getters and setters. getFullUrl joins the runtime "dlbase" value with the stored path.
 */
package com.dorvira.model;

import com.dorvira.utils.RunTime;

public class Version implements IModel {
	private String version_name;

	private String url;

	private int version_code;

	private String version_introduction;

	private String passageway;

	private int fforce;
	
	public String getVersionName() {
		return version_name;
	}

	public void setVersionName(String version_name) {
		this.version_name = version_name;
	}

	/**
	 * Plain string concatenation, so a null url gives the base followed by "null".
	 */
	public String getFullUrl() {
		return RunTime.Get("dlbase") + getUrl();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersionCode() {
		return version_code;
	}

	public void setVersionCode(int version_code) {
		this.version_code = version_code;
	}

	public String getVersionIntroduction() {
		return version_introduction;
	}

	public void setVersionIntroduction(String version_introduction) {
		this.version_introduction = version_introduction;
	}

	public String getPassageWay() {
		return passageway;
	}

	public void setPassageWay(String passageWay) {
		this.passageway = passageWay;
	}

	public int getFforce() {
		return fforce;
	}

	public void setFforce(int fforce) {
		this.fforce = fforce;
	}
}
