/*
 * Read-only holder of a reply's result code and message; both stay null unless filled by name.
 */
package com.dorvira.task.resp;

/**
 * 所有接口返回的公共部分，"0000"为成功
 */
public class Response {
	private String resultCode;
	private String msg;

	public String getResultCode() {
		return resultCode;
	}

	public String getMsg() {
		return msg;
	}
}
