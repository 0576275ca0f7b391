/*
 * Records usage events as string lists and uploads them in disk-backed batches. sendAction
 * flattens an action and its name/value parameters into one list, and addAnalyticsItem hands it to
 * the service or holds it until a service exists. AnalyticsService appends each event to the
 * current batch, saves that batch, and moves it to the send queue once it is full or idle. Batches
 * are uploaded one at a time, head first, and a batch leaves the queue only when the server
 * reports success.
 */
package com.dorvira.utils;

import android.os.Handler;

import com.dorvira.network.RequestClientKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Analytics {
	//共用
	public static final String gAd = "ad";		//广告
	public static final String gWallpaper = "wallpaper";
	public static final String gShare = "share";
	public static final String gDownload = "download";
	public static final String gCrash = "crash";
	public static final String gWelcome = "welcome";
	
	//广告
	public static final String aBanner = "banner";		//广告条
	public static final String aNoticeShow = "notice_show";		//通知栏 展示
	public static final String aNoticeClick = "notice_click";		//通知栏 点击
	
	//下载
	public static final String aDownloadException = "download_exception";
	
	//通用
	public static final String aStart = "start"; //启动
	public static final String aDebug = "debug";
	public static final String aRegister = "register"; //注册
	public static final String aPlay = "play"; //播放
	public static final String aPlaySucc = "play_succ"; //播放成功
	public static final String aPlayError = "play_error"; //播放异常
	
	RequestClientKV gKV;
	AnalyticsInf mAnalyticsInf;
	
	public static interface AnalyticsInf
	{
		public void addAnalyticsItem(ArrayList<String> action);
	}
	
	class AnalyticsService implements AnalyticsInf
	{
		/**
		 * The Handler is created while the service is constructed, so it posts to that thread's
		 * Looper; that thread must have a Looper, and every timer tick runs tryToSend there.
		 */
		private Handler mHandler = new Handler();
		AnalyticsList mCurList;
		ArrayList<AnalyticsList> mSendQueue = new ArrayList<AnalyticsList>();
		/**
		 * Non-null while an upload is outstanding; onResult clears it, and only then can tryToSend
		 * start another upload.
		 */
		RequestClientKV mRequest;
		File mLogDir;
		
		Timer mTimer = new Timer(true);

		public AnalyticsService() {
			super();
			// A daemon timer runs tryToSend after one minute and then every minute, so idle-ready
			// batches and failed uploads are retried without new events.
			mTimer.schedule(new TimerTask() {
		        public void run() 
		        {
		        	mHandler.post(new Runnable() {
						@Override
						public void run() {
							tryToSend();
						}
		        	});
		        }
		        }, 60*1000, 60*1000);
			
			mLogDir = new File(RunTime.Get("gPathLog"));
			// Batches saved by an earlier run are reloaded with their saved log ID; a file that
			// loads empty or fails to load is deleted.
			File [] files = mLogDir.listFiles();
			if(files != null)
			{
				for(File file : files)
				{
					AnalyticsList acl = new AnalyticsList();
					acl.load(mLogDir, file.getName());
					if(acl.size() == 0)
					{
						acl.delete(mLogDir);
					}
					else{
						mSendQueue.add(acl);
					}
				}
			
			}
		}
		
		void sendToServer(final AnalyticsList ana)
		{
			String data;
			// If building the JSON throws, nothing is sent and the batch stays at the queue head.
			try{
				JSONArray jarr = new JSONArray();
				// Example: ["play", "wifi", "1000", "id", "5"] becomes {action_code: play,
				// network_type: wifi, log_time: 1000, log_content: {id: 5}}; a three-entry item
				// gets no log_content.
				for(ArrayList<String> aItem : ana)
				{
					JSONObject jobj = new JSONObject();
					jobj.put("action_code", aItem.get(0));
					jobj.put("network_type", aItem.get(1));
					jobj.put("log_time", aItem.get(2));
					if(aItem.size() > 3)
					{
						JSONObject params = new JSONObject();
						for(int i = 3; i < aItem.size(); i += 2)
						{
							params.put(aItem.get(i), aItem.get(i+1));
						}
						jobj.put("log_content", params);
					}
					
					jarr.put(jobj);
				}
				data = jarr.toString();
			}catch(Exception e){return;}
			
			mRequest = new RequestClientKV();
			mRequest.mParams.add("request_time", String.valueOf(System.currentTimeMillis() / 1000));
			mRequest.mParams.add("log_id", ana.mLogID);
			mRequest.mParams.addEncrypt("log_data", data);
			mRequest.init("analytics_log", 0, 
					new RequestClientKV.RequestClientListener(){
						@Override
						public boolean onResult(String resp) {
							mRequest = null;
							// On failure the batch and its file stay first in the queue for the
							// next tick.
							if(RequestClientKV.IsSuccess(resp))
							{
								ana.delete(mLogDir);
								synchronized (mSendQueue) {
									mSendQueue.remove(ana);
								}
								tryToSend();
							}
							return false;
						}
					}
					);
			mRequest.requestPostLog();
		}

		@Override
		public synchronized void addAnalyticsItem(ArrayList<String> action) {
			if(mCurList == null)
			{
				mCurList = new AnalyticsList();
				mCurList.mLogID = DeviceUuidFactory.GetGUID();
			}
			
			mCurList.add(action);
			// The whole batch is rewritten after each event, so unsent events survive a restart.
			mCurList.save(mLogDir);
			tryToSend();
		}
		
		synchronized void tryToSend()
		{
			// Ready means more than 10 events or over 120 seconds since the last add; with 200
			// batches queued, a ready batch is not queued, but its file stays in the log
			// directory.
			if(mCurList != null && mCurList.isWillSend())
			{
				synchronized (mSendQueue) {
					if(mSendQueue.size() < 200)
					{
						mSendQueue.add(mCurList);
					}
				}
				
				mCurList = null; //重新生成一个新的存
			}
			
			if(mRequest == null && RunTime.isNetworkConnectioned())
			{
				synchronized (mSendQueue) {
					if(mSendQueue.size() != 0)
						sendToServer(mSendQueue.get(0));
				}
			}
			
		}
	}

	
	private Analytics() {
		super();
	}

	static Analytics gInstance;

	public static Analytics Instance()
	{
		if(gInstance == null)
		{
			gInstance = new Analytics();
		}
		return gInstance;
	}
	
	public void setAnalyticsService(AnalyticsInf analytics)
	{
		if(mAnalyticsInf == null)
			mAnalyticsInf = analytics;
	}
	
	
	ArrayList<ArrayList<String>> mTempList;
	/**
	 * The disk-backed service is built only if none was set; setAnalyticsService likewise keeps
	 * only the first one.
	 */
	public void createAnalyticsService()
	{
		if(mAnalyticsInf == null)
		{
			mAnalyticsInf = new AnalyticsService(); 
			gKV = new RequestClientKV();
		}
	}
	
		
	public void sendAction(String action, Object...params)
	{
		sendActionX(action, params);
	}
	
	synchronized void sendActionX(String action, Object... params)
	{
		if(RunTime.GetBoolean("ane", true))
		{
			try{
				ArrayList<String> aItem = new ArrayList<String>();
				aItem.add(action);
				aItem.add(RunTime.Get("network_type"));
				aItem.add(String.valueOf(System.currentTimeMillis()/1000));
				// A NameValueList adds its pairs in order; a String is a name followed by its
				// value, stored as "null" when null or by toString, so ("id", 5) adds "id", "5".
				// Any other type drops the event.
				for(int i = 0; i < params.length; i++)
				{
					Object nObject = params[i];
					if (nObject instanceof NameValueList)
					{
						for (NameValue nv : (NameValueList)nObject)
						{
							aItem.add(nv.name);
							aItem.add(nv.value);
						}
					}
					else if (nObject instanceof String) {
						Object vObject = params[i+1];
						if (vObject == null) {
							vObject = "null";
						}
	
						aItem.add((String)nObject);
						if (vObject instanceof String) {
							aItem.add((String)vObject);
						} else {
							aItem.add(vObject.toString());
						}
	
						i += 1;
					}
					else
					{
						return;
					}
				}
				
				addAnalyticsItem(aItem);
			}catch(Exception ex){}
		}
	}
	
	/**
	 * Until a service exists, events collect in mTempList; the first call afterwards replays them
	 * in order before the new event.
	 */
	public void addAnalyticsItem(ArrayList<String> action)
	{
		if(mAnalyticsInf == null)
		{
			if(mTempList == null)
				mTempList = new ArrayList<ArrayList<String>>();
			
			mTempList.add(action);
		}
		else
		{
			if(mTempList != null)
			{
				for(ArrayList<String> item : mTempList)
				{
					mAnalyticsInf.addAnalyticsItem(item);
				}
				mTempList = null;
			}
			
			mAnalyticsInf.addAnalyticsItem(action);
		}
	}
}
