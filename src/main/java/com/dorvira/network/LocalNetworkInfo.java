/*
 * Reports whether any network is up and gives the active connection type as a short label. The
 * ConnectivityManager is fetched once, by the first instance built, and kept in a static field
 * that every later instance shares. getNetworkType maps the active network's type to a label. For
 * mobile types it passes the work to getNetworkSubType, which maps the radio subtype.
 */
package com.dorvira.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class LocalNetworkInfo {
	/**
	 * Static, so once it is set, the Context passed to later constructors is ignored.
	 */
	static ConnectivityManager mConnectMgr = null;

	public LocalNetworkInfo(Context context) {
		if (mConnectMgr == null) {
			mConnectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}

	/**
	 * Returns true as soon as any network is connected or connecting, not only the active one. A
	 * null array, or no network in those states, gives false.
	 */
	public boolean isNetworkAvailable() {
		final NetworkInfo[] infos = mConnectMgr.getAllNetworkInfo();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED
						|| infos[i].getState() == NetworkInfo.State.CONNECTING) {
					return true;
				}
			}
		}

		return false;
	}

	public String getNetworkType() {
		final NetworkInfo info = mConnectMgr.getActiveNetworkInfo();

		// With no active network the result is "Disconnect", not an empty label.
		if (info == null) {
			return "Disconnect";
		}

		String type = "";

		switch (info.getType()) {

		case ConnectivityManager.TYPE_ETHERNET:
			type = "ETHERNET";
			break;

		case ConnectivityManager.TYPE_BLUETOOTH:
			type = "BLUETOOTH";
			break;

		case ConnectivityManager.TYPE_DUMMY:
			type = "DUMMY";
			break;

		// All mobile variants share this branch, so a mobile connection running over LTE reports
		// "LTE", not a mobile label.
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			type = getNetworkSubType(info);
			break;

		case ConnectivityManager.TYPE_WIFI:
			type = "WIFI";
			break;

		case ConnectivityManager.TYPE_WIMAX:
			type = "WIMAX";
			break;

		default:
			type = "OTHER";
			break;
		}

		return type;
	}

	/**
	 * InlinedApi is suppressed because these TelephonyManager constants are inlined at compile
	 * time. Each label is the constant's name with underscores removed.
	 */
	@SuppressLint("InlinedApi")
	private String getNetworkSubType(NetworkInfo info) {
		String type = "";

		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			type = "1xRTT";

			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			type = "CDMA";

			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			type = "EDGE";

			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			type = "EHRPD";

			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			type = "EVDO0";

			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			type = "EVDOA";

			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			type = "EVDOB";

			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			type = "GPRS";

			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			type = "HSDPA";

			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			type = "HSPA";

			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			type = "HSPAP";

			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			type = "HSUPA";

			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			type = "IDEN";

			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			type = "LTE";

			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			type = "UMTS";

			break;
		// Any subtype not listed above gives "UNKNOWN".
		default:
			type = "UNKNOWN";
			break;
		}

		return type;
	}
}
