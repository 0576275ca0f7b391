/*
 * Keeps an ordered list of name/value pairs that may repeat. Its methods fill it from JSON,
 * form-encoded text or runtime values, look up or replace the first pair with a given name, and
 * render it as a query string or path.
 */
package com.dorvira.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NameValueList extends ArrayList<NameValue> {
	
	private static final long serialVersionUID = -6631846409206270206L;
	
	public void add(String key, String val)
	{
		add(new NameValue(key,val));
	}

	/**
	 * Removes only the first pair with that name.
	 */
	public void remove(String key)
	{
		NameValue nv = findNV(key);
		super.remove(nv);
	}

	
	/**
	 * Stores XEncode.Encode's output; if encoding throws, no pair is added.
	 */
	public void addEncrypt(String key, String val)
	{
		try{
			add(key, XEncode.Encode(val));
		}catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
	}
	
	/**
	 * Values are URL-encoded as UTF-8, so "a b" becomes "a+b".
	 */
	public void addUrlEncode(String key, String val)
	{
		try {
			val = URLEncoder.encode(val, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		
		add(new NameValue(key,val));
	}
	
	/**
	 * Encodes values in place, skipping pairs whose name or value is null.
	 */
	public void encodeAllValues() {
		try {
			Iterator<NameValue> itW = iterator();
			while (itW.hasNext()) {
				NameValue kv = itW.next();
				if ((kv.value != null) && (kv.name != null)) {
					kv.value = URLEncoder.encode(kv.value, "utf-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void add(String key, int val)
	{
		add(key, String.valueOf(val));
	}
	
	/**
	 * Replaces the first pair with that name, or appends one if none exists, which is the same as
	 * put.
	 */
	public void setValue(String key, String val)
	{
		NameValue nv = findNV(key);
		
		if(nv == null)
		{
			add(key, val);
		}
		else
		{
			nv.value = val;
		}
	}
	
	public void setValue(String key, long val)
	{
		setValue(key, String.valueOf(val));
	}
	
	public void addByJsonStr(String str)
	{
		JSONObject json;
		try {
			json = new JSONObject(str);
			addByJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Each key is read with getString; a key that getString rejects is skipped.
	 */
	public void addByJson(JSONObject json)
	{
		for (Iterator iterator = json.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			try {
				String val = json.getString(key);
				add(key,val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	
	public int getValueInt(String name, int defVal)
	{
		String v = getValue(name);
		if(v != null)
		{
			return Utils.ParseInt(v, defVal);
		}
		return defVal;
	}
	
	public long getValueLong(String name, long defVal)
	{
		String v = getValue(name);
		if(v != null)
		{
			return Utils.ParseLong(v, defVal);
		}
		return defVal;
	}
	
	public String getValue(String name)
	{
		NameValue nv = findNV(name);
		if(nv != null)
			return nv.value;
		
		return null;
	}
	
	/**
	 * Parses form-encoded text, so "a=1&b=2" adds (a, 1) and (b, 2).
	 */
	public void fromPostStr(String str)
	{
		List<NameValuePair> aps = new ArrayList<NameValuePair>() ;
        URLEncodedUtils.parse(aps, new Scanner(str), null);
        for(NameValuePair ap : aps)
        {
        	add(new NameValue(ap.getName(), ap.getValue()));
        }
	}
	
	/**
	 * If the entity cannot be read, nothing is added.
	 */
	public void fromHttpEntity(HttpEntity  entity)
	{
		List<NameValuePair> aps = null;
		try {
			aps = URLEncodedUtils.parse(entity);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
        for(NameValuePair ap : aps)
        {
        	add(new NameValue(ap.getName(), ap.getValue()));
        }
	}
	
	public void put(String key,String val)
	{
		NameValue nv = findNV(key);
		if(nv != null)
		{
			nv.value = val;
		}
		else
		{
			add(key, val);
		}
	}
	
	/**
	 * Uses add rather than put, so a name already present gets a second pair; keys with no runtime
	 * value are left out.
	 */
	public void putRunEvent(String ...keys)
	{
		for(String key : keys)
		{
			String val = RunTime.Get(key);
			if(val != null)
				add(key, val);
		}
	}
	
	/**
	 * Returns the first match or null; each stored name must be non-null for equals.
	 */
	NameValue findNV(String key)
	{
		for(NameValue kv : this)
		{
			if(kv.name.equals(key))
			{
				return kv;
			}
		}
		return null;
	}
	
	/**
	 * Renders pairs as a path, e.g. "/a/1/b/2", without encoding.
	 */
	public String toGetBodyK()
	{
		if(size() != 0)
		{
			StringBuilder sb = new StringBuilder();
			Iterator<NameValue> it = iterator();
			while (it.hasNext()) {
				NameValue kv = it.next();
				
				sb.append("/");
				sb.append(kv.name);
				sb.append("/");
				sb.append(kv.value);
			}
			
			return sb.toString();
		}
		return "";
	}
	
	public String toUrlGetParams()
	{
		return toString();
	}
	
	public String toString()
	{
		if(size() != 0)
		{
			StringBuilder sb = new StringBuilder();
			Iterator<NameValue> it = iterator();
			while (it.hasNext()) {
				NameValue kv = it.next();
				
				sb.append(kv.name);
				sb.append("=");
				sb.append(kv.value);
				sb.append("&");
			}
			
			// Drops the trailing "&", so (a, 1), (b, 2) gives "a=1&b=2".
			sb.setLength(sb.length() - 1);
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * pairSeparator is a regular expression for split. Each pair splits at the first
	 * keyValueSeparator, and the value starts one character after it. So "a=b=c;d" with ";" and
	 * "=" gives (a, "b=c") and (d, null).
	 */
	public void fromStr(String str, String pairSeparator, String keyValueSeparator)
	{
		String [] params = str.split(pairSeparator);
		
		for(String kv : params)
		{
			int i = kv.indexOf(keyValueSeparator);
			if(i < 0)
			{
				add(kv, null);
			}
			else
			{
				add(kv.substring(0, i), kv.substring(i+1));
			}
		}

	}
}
