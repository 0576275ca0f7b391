/*
 * Holds one issue's id, slogan, image path and start time. getFullUrl joins the relative url onto
 * the "imgbase" address that RunTime.Init builds from the server host, so it needs Init to have
 * run.
 */
package com.dorvira.model;

import com.dorvira.utils.RunTime;

import java.io.Serializable;

/**
 * 一期壁纸和文案，Gson按字段名填充
 */
public class Gallery implements IModel, Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String slogan;
	private String url;
	private String begin_time;

	public String getId() {
		return id;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getBeginTime() {
		return begin_time;
	}

	public String getFullUrl() {
		return RunTime.Get("imgbase") + url;
	}
}
