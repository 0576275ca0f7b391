/*
 * Starts the version and ad requests through RequestClientKV with caching off, and parses the body
 * handed to the listener into response objects with Gson.
 */
package com.dorvira.task;

import com.dorvira.network.RequestClientKV;
import com.dorvira.task.resp.AdResponse;
import com.dorvira.task.resp.VersionResponse;
import com.google.gson.Gson;

public class AppTask {
	public static void version(int typeId,String appId,
			RequestClientKV.RequestClientListener listener) {
		RequestClientKV clientkv;
		try {
			clientkv = new RequestClientKV();
			// An expire of 0 means the cache is neither read nor written, so every call goes to
			// the network.
			clientkv.init("version_get", 0, listener); 
			clientkv.mParams.add("type_id",typeId);
			clientkv.mParams.add("app_id",appId);
			clientkv.request();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gson returns null for a null body, which the listener gets after a failed call.
	 */
	public static VersionResponse versionResp(String resp){
		return new Gson().fromJson(resp, VersionResponse.class);
	}
	
	public static void ad(int position, 
			RequestClientKV.RequestClientListener listener) {
		RequestClientKV clientkv;
		try {
			clientkv = new RequestClientKV();
			clientkv.init("ad_get", 0, listener);
			clientkv.mParams.add("position", position);
			clientkv.request();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static AdResponse AdResp(String resp){
		return new Gson().fromJson(resp, AdResponse.class);
	}
	
}
