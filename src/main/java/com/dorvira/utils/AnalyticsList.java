/*
 * Holds one upload batch of event lists and saves the whole list, with its log ID, to a file named
 * by its creation time in milliseconds. The last-add time decides when the batch is due to be
 * sent.
 */
package com.dorvira.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

//Log_Data后的数据是一个日志数组
class AnalyticsList extends ArrayList<ArrayList<String>> implements Serializable
{
	private static final long serialVersionUID = -6944937163722293767L;
	
	public static final int gMiniSendCount = 10; //累积10条以上发送
	public static final int gMiniSendTime = 2*60; //2*60秒间隔最小发送
	
	long mLastTime = System.currentTimeMillis()/1000;
	String mFileName = String.valueOf(System.currentTimeMillis());
	public String mLogID;
	
	/**
	 * The absolute value keeps the age positive even if the clock moves backwards.
	 */
	long getLastPasstime()
	{
		long pass = mLastTime-System.currentTimeMillis()/1000;
		if(pass < 0)
			pass = -pass;
		
		return pass;
	}
	
	/**
	 * Example: with 11 events, size 11 > 10 makes it due at once; with 3, it waits until more than
	 * 120 seconds pass without an add.
	 */
	boolean isWillSend()
	{
		return getLastPasstime() > gMiniSendTime || size() > gMiniSendCount;
	}
	
	@Override
	public boolean add(ArrayList<String> action) {
		mLastTime = System.currentTimeMillis()/1000;
		
		super.add(action);
		return true;
	}
	
	public boolean addAll(AnalyticsList ls) {
		mLastTime = System.currentTimeMillis()/1000;
		
		super.addAll(ls);
		return true;
	}
	
	void save(File logDir){
		
		File file = new File(logDir, mFileName);
		try {
			FileOutputStream fos= new FileOutputStream(file) ;
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void load(File logDir, String name)
	{
		// The file name is taken over so delete removes the file that was read; only the items and
		// mLogID are copied, and addAll resets the age to now.
		mFileName = name;
		
		File file = new File(logDir, mFileName);
		try (FileInputStream fis = new FileInputStream(file)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			AnalyticsList list =(AnalyticsList) ois.readObject();
			addAll(list);
			mLogID = list.mLogID;
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void delete(File logDir)
	{
		File file = new File(logDir, mFileName);
		file.delete();
	}
}
