/*
 * Starts gallery list and gallery index requests through RequestClientKV and parses the listener's
 * body into response objects with Gson.
 */
package com.dorvira.task;

import com.dorvira.network.RequestClientKV;
import com.dorvira.task.resp.GalleryIndexResponse;
import com.dorvira.task.resp.GalleryListResponse;
import com.google.gson.Gson;

public class GalleryTask {

	public static void gallerylist(String ddate,String edate,int page
			,int pageSize,RequestClientKV.RequestClientListener listener) {
		RequestClientKV clientkv;
		try {
			clientkv = new RequestClientKV();
			// Uncached, so every page is fetched anew; page and page_size go out as request
			// parameters.
			clientkv.init("gallery_list", 0, listener); 
			clientkv.mParams.add("ddate",ddate);
			clientkv.mParams.add("edate",edate);
			clientkv.mParams.add("page",page);
			clientkv.mParams.add("page_size",pageSize);
			clientkv.request();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static GalleryListResponse gallerylistResp(String resp){
		return new Gson().fromJson(resp, GalleryListResponse.class);
	}
	
	public static void galleryindex(String ddate,
			RequestClientKV.RequestClientListener listener) {
		RequestClientKV clientkv;
		try {
			clientkv = new RequestClientKV();
			// An expire of 1 turns caching on: repeat calls with the same ddate are served from
			// the file cache within an age limit of 3600, and the listener decides whether a fresh
			// body is stored.
			clientkv.init("gallery_index", 1, listener); 
			clientkv.mParams.add("ddate",ddate);
			
			clientkv.request();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static GalleryIndexResponse galleryindexResp(String resp){
		return new Gson().fromJson(resp, GalleryIndexResponse.class);
	}
	
}
