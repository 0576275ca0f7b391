/*
 * Sends signed key-value requests to an address that RunTime looks up from the request type, with
 * an optional file cache in front. Callers construct it, call init, add to mParams, then call
 * request, requestNotThread or requestPostLog. A cache hit goes to the listener at once on the
 * calling thread. Otherwise a worker thread runs the HTTP call, stores the body in mRes and posts
 * this object to gHandler, whose callback hands the body to the listener and caches it if the
 * listener returns true.
 */
package com.dorvira.network;

import android.os.Handler;
import android.os.Message;

import com.dorvira.utils.DeviceUuidFactory;
import com.dorvira.utils.Md5;
import com.dorvira.utils.NameValue;
import com.dorvira.utils.NameValueList;
import com.dorvira.utils.RunTime;
import com.dorvira.utils.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestClientKV {
	
	/**
	 * onResult receives the body, which is null after a failed call; returning false stops a fresh
	 * body being cached and deletes a cached one it was given.
	 */
	public static interface RequestClientListener {
		public boolean onResult(String res);
	}

	/**
	 * Created without a Looper, so it binds to the thread that first loads this class; each
	 * message carries the finished request itself as obj.
	 */
	private static final Handler gHandler = new Handler() {
		public void handleMessage(Message msg) {
			RequestClientKV req = (RequestClientKV) msg.obj;
			req.onCallbackInMainThread();
		}
	};
	
	/**
	 * Orders parameters by name for signing; a null entry compares equal to everything.
	 */
	static final Comparator<NameValue> gComparator = new Comparator<NameValue>() {
		public int compare(NameValue s1, NameValue s2) {
			if (s1 == null || s2 == null)
				return 0;
			return s1.name.compareTo(s2.name);
		}
	};

	private String mRes;
	/**
	 * Cache lifetime given to init; zero or less turns off both the cache lookup and the cache
	 * write.
	 */
	private long mExpire;
	private String mReqType;
	private FileCache mFileCache;
	/**
	 * Cache key, the decimal String.hashCode of mReqType plus the caller's parameters; stays null
	 * when caching is off, which blocks the write in onCallbackInMainThread.
	 */
	private String mHash;
	private RequestClientListener mListener;

	/**
	 * Public so tasks can add parameters between init and request; the HTTP methods append uuid,
	 * run-event fields and sign and sort the list in place, so it changes once sent.
	 */
	public NameValueList mParams;
	
	public RequestClientKV() {
		mParams = new NameValueList();
	}

	public void init(String reqType, int expire,
			final RequestClientListener listener) {
		mReqType = reqType;
		mFileCache = FileCache.getInstance();
		mListener = listener;
		mExpire = expire;
	}

	/**
	 * Always takes the POST path.
	 */
	public void request() {
		requestPost();
	}
	@SuppressWarnings("unused")
	private void requestGet() {
		if (mExpire > 0) {
			// The key is built before uuid and sign are added, so it depends only on the request
			// type and the caller's parameters.
			String hashData = mReqType + mParams.toString();
			mHash = String.valueOf(hashData.hashCode());

			// The age limit passed is mExpire times 3600, so an expire of 1 becomes 3600.
			String resp = mFileCache.getFileToString(mHash, mExpire * 60 * 60);
			if (resp != null) {
				// A hit goes to the listener synchronously with no network call; if the listener
				// rejects it, the cached file is removed.
				if (null != mListener && mListener.onResult(resp) == false) {
					mFileCache.deleteFile(mHash);
				}
				return;
			}
		}

		Thread thd = new Thread(new Runnable() {
			@Override
			public void run() {
				httpGetRequest();
			}
		});
		thd.start();
	}

	/**
	 * A cache hit is returned without calling the listener, and a miss runs the POST on the
	 * calling thread and returns mRes, null on failure. The POST still posts its message, so the
	 * listener also runs later through gHandler.
	 */
	public String requestNotThread() {
		if (mExpire > 0) {
			String hashData = mReqType + mParams.toString();
			mHash = String.valueOf(hashData.hashCode());

			String resp = mFileCache.getFileToString(mHash, mExpire * 60 * 60);
			if (resp != null) {
				return resp;
			}
		}
		
		httpPostRequest();
		return mRes;
	}
	
	private void requestPost() {
		if (mExpire > 0) {
			String hashData = mReqType + mParams.toString();
			mHash = String.valueOf(hashData.hashCode());

			String resp = mFileCache.getFileToString(mHash, mExpire * 60 * 60);
			if (resp != null) {
				if (null != mListener && mListener.onResult(resp) == false) {
					mFileCache.deleteFile(mHash);
				}
				return;
			}
		}

		Thread thd = new Thread(new Runnable() {
			@Override
			public void run() {
				httpPostRequest();
			}
		});
		thd.start();
	}

	/**
	 * A missing listener counts as acceptance, so the body is cached whenever it is non-null and a
	 * key was set.
	 */
	void onCallbackInMainThread() {
		boolean isCache = true;
		if (null != mListener){
			isCache = mListener.onResult(mRes);
		}
		
		if (mRes != null && mHash != null && isCache) {
			mFileCache.writeFile(mHash, mRes);
		}
	}

	private void httpGetRequest() {
		// Order matters: extra fields are added, the list is sorted and signed over raw values,
		// then values are encoded and sign is set last, so sign is not part of its own hash.
		mParams.add("uuid", DeviceUuidFactory.GetGUID());
		mParams.putRunEvent("clientid", "appver", "network_type", "appid");
		
		String sign = makeSign();
		mParams.encodeAllValues();
		mParams.setValue("sign", sign);

		String baseUrl = RunTime.Get(mReqType);
		String requestLine = baseUrl + "?" + mParams.toUrlGetParams();

		HttpGet httpget = null;
		try {
			httpget = new HttpGet(requestLine);
			HttpResponse response = HttpClientWrapper.getHttpClient().execute(
					httpget);

			// On a non-200 status or an exception mRes keeps its previous value, and the message
			// is still sent.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				mRes = HttpClientWrapper.readInputStreamAsString(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		msg.obj = this;
		gHandler.sendMessage(msg);
	}

	/**
	 * Sorts mParams in place, so the sent order is also by name, and returns the MD5 of the
	 * parameter string with a fixed suffix appended.
	 */
	String makeSign() {
		Collections.sort(mParams, gComparator);
		
        return Md5.md5(mParams.toString() + "&YOUR_SIGN_SECRET");
    }

	private void httpPostRequest() {
		// Starts null so any failure or non-200 status reaches the listener as a null body.
		String res = null; 

		try{
			mParams.add("uuid", DeviceUuidFactory.GetGUID());
			// Unlike the GET and log paths, this one also sends osver.
			mParams.putRunEvent("clientid", "appver", "network_type",
					"appid","osver");
			
			String sign = makeSign();
			mParams.encodeAllValues();
			mParams.setValue("sign", sign);
			
			String requestLine = RunTime.Get(mReqType);
			
			StringEntity formParametersEntity = new StringEntity(
					mParams.toString(), "UTF-8");
			formParametersEntity
					.setContentType("application/x-www-form-urlencoded");
			
			HttpPost httpPost = new HttpPost(requestLine);
			httpPost.setHeader("Accept-Encoding", "gzip");
			httpPost.setEntity(formParametersEntity);
			// With expect-continue off the body goes out at once instead of waiting for a 100
			// Continue reply.
			httpPost.getParams().setBooleanParameter(
							"http.protocol.expect-continue", false);

			HttpResponse response = HttpClientWrapper.getHttpClient().execute(
					httpPost);
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				
				
                // 判断是否压缩 
                BufferedInputStream bis = new BufferedInputStream(is); 
                // The mark lets reset rewind past the two sniffed bytes so the reader sees the
                // whole stream; a one-byte body leaves header[1] zero, cannot match, and is read
                // uncompressed.
                bis.mark(2); 
                // 取前两个字节 
                byte[] header = new byte[2]; 
                int result = bis.read(header); 
                // reset输入流到开始位置 
                bis.reset(); 
                // 判断是否是GZIP格式 
                int headerData = header[0] & 0xff | (header[1] & 0xff) << 8; 
                // Gzip 流 的前两个字节是 0x1f、0x8b（按低位在前读取为 0x8b1f） 
                if (result != -1 && headerData == 0x8b1f) { 
                	is = new GZIPInputStream(bis);
                }else{
                	is = bis;
                }
                
				res = HttpClientWrapper.readInputStreamAsString(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		mRes = res;
		msg.obj = this;
		gHandler.sendMessage(msg);
	}

	@Override
	public String toString() {
		return "[" + mReqType + "]" + mParams.toString();
	}
	
	/**
	 * Returns the parsed object only when its status field parses to 1; invalid JSON or a missing
	 * status yields null.
	 */
	public static JSONObject GetJsonObject(String resp) {
		try {
			JSONObject json = new JSONObject(resp);
			int status = Utils.ParseInt(json.getString("status"), 0);
			if (status == 1) {
				return json;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * True only when resultCode is the string 0000; a missing key or invalid JSON prints the stack
	 * trace and gives false.
	 */
	public static boolean IsSuccess(String resp)
	{
		try {
			JSONObject json = new JSONObject(resp);
			String resultCode = json.getString("resultCode");
			if (resultCode.equals("0000")) {
				return true;
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	
	
	public void requestPostLog() {
		if (mExpire > 0) {
			String hashData = mReqType + mParams.toString();
			mHash = String.valueOf(hashData.hashCode());

			String resp = mFileCache.getFileToString(mHash, mExpire * 60 * 60);
			if (resp != null) {
				if (null != mListener && mListener.onResult(resp) == false) {
					mFileCache.deleteFile(mHash);
				}
				return;
			}
		}

		Thread thd = new Thread(new Runnable() {
			@Override
			public void run() {
				httpPostRequestLog();
			}
		});
		thd.start();
	}
	/**
	 * Differs from httpPostRequest: no osver field, no Accept-Encoding header and no gzip check,
	 * and signing happens before the try block.
	 */
	private void httpPostRequestLog() {
		mParams.add("uuid", DeviceUuidFactory.GetGUID());
		mParams.putRunEvent("clientid", "appver",
				"network_type", "appid");
		
		String sign = makeSign();
		mParams.encodeAllValues();
		mParams.setValue("sign", sign);
		
		String requestLine = RunTime.Get(mReqType);
		
		HttpPost httpPost = null;
		String res = null; 
		try {
			httpPost = new HttpPost(requestLine);
			
			StringEntity formParametersEntity = new StringEntity(
					mParams.toString(), "UTF-8");
			formParametersEntity
					.setContentType("application/x-www-form-urlencoded");
			httpPost.setEntity(formParametersEntity);
			httpPost.getParams().setBooleanParameter(
							"http.protocol.expect-continue", false);

			HttpResponse response = HttpClientWrapper.getHttpClient().execute(
					httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				res = HttpClientWrapper.readInputStreamAsString(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		mRes = res;
		msg.obj = this;
		gHandler.sendMessage(msg);
	}
}
