/*
 * Decides whether the app may use the current network. getNetworkStatus asks the system
 * ConnectivityManager for the connection type (mobile, Wi-Fi or none). getAccessToCurrentNetwork
 * then probes reachability: it first sends HTTP GET requests to fixed public sites and, if those
 * fail, falls back to a shell ping. getNetworkAccess folds the type and the probe result into one
 * EAppNetworkAccess value. AppNetworkAccess holds a per-network allow/reject/unknown pair that can
 * be merged and marshalled, and the isAppAble methods compare that pair with the live network
 * type. Running ping processes and a global can-ping flag are static, so another thread can kill
 * pings or turn pinging off.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.yy.pushsvc.jni.Marshallable;
import com.yy.pushsvc.util.PushLog.ELogLevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkAccessUtil {

	private final static String TAG = "NetworkAccessUtil";

	/**
	 * 3 * 10000 is 30000 ms, i.e. 30 seconds.
	 */
	private final static int mPingTimeout = 3 * 10000;// ms

	/**
	 * Each process started by ping is appended here and stays until stopPingProcess destroys it
	 * and swaps in a new list; the list is shared by all callers.
	 */
	private static ArrayList<Process> mPingProcessList = new ArrayList<Process>();

	/**
	 * Read by ping before it starts a process; after notAbleToPing clears it, no code shown sets
	 * it back to true.
	 */
	private static Boolean mCanPing = true;

	/**
	 * Access state for Wi-Fi and mobile, each starting as UNKNOWN and sent over the wire as two
	 * ints.
	 */
	public static class AppNetworkAccess extends Marshallable {
		public ENetworkAccess mWifiAccess = ENetworkAccess.UNKNOWN;
		public ENetworkAccess mMobileAccess = ENetworkAccess.UNKNOWN;

		/**
		 * Sets only the field for the given network type, so UNAVAILABLE leaves both UNKNOWN; e.g.
		 * (REJECT, MOBILE) gives wifi UNKNOWN, mobile REJECT.
		 */
		public AppNetworkAccess(ENetworkAccess access, ENetworkStatus status) {
			switch (status) {
			case WIFI:
				mWifiAccess = access;
				break;
			case MOBILE:
				mMobileAccess = access;
				break;
			default:
				break;
			}
		}

		/**
		 * Single-network values touch only their own field and leave the other at its UNKNOWN
		 * default; the NETWORK_ values set both.
		 */
		public AppNetworkAccess(EAppNetworkAccess access) {
			switch (access) {
			case ACCESS_WIFI:
				mWifiAccess = ENetworkAccess.ACCESS;
				break;
			case ACCESS_MOBILE:
				mMobileAccess = ENetworkAccess.ACCESS;
				break;
			case ACCESS_NETWORK:
				mWifiAccess = ENetworkAccess.ACCESS;
				mMobileAccess = ENetworkAccess.ACCESS;
				break;
			case REJECT_WIFI:
				mWifiAccess = ENetworkAccess.REJECT;
				break;
			case REJECT_MOBILE:
				mMobileAccess = ENetworkAccess.REJECT;
				break;
			case REJECT_NETWORK:
				mWifiAccess = ENetworkAccess.REJECT;
				mMobileAccess = ENetworkAccess.REJECT;
				break;
			case NETWORK_UNAVAILABLE:
				mWifiAccess = ENetworkAccess.UNKNOWN;
				mMobileAccess = ENetworkAccess.UNKNOWN;
				break;
			case WIFI_UNKNOWN:
				mWifiAccess = ENetworkAccess.UNKNOWN;
				break;
			case MOBILE_UNKNOWN:
				mMobileAccess = ENetworkAccess.UNKNOWN;
				break;
			case NETWORK_UNKNOWN:
				mWifiAccess = ENetworkAccess.UNKNOWN;
				mMobileAccess = ENetworkAccess.UNKNOWN;
				break;
			default:
				mWifiAccess = ENetworkAccess.UNKNOWN;
				mMobileAccess = ENetworkAccess.UNKNOWN;
				break;
			}
		}

		public AppNetworkAccess() {
		}

		/**
		 * Merges another pair into this one: only ACCESS or REJECT overwrite, so an UNKNOWN in the
		 * new value keeps the old answer. Example: this wifi ACCESS/mobile REJECT merged with wifi
		 * UNKNOWN/mobile ACCESS becomes wifi ACCESS/mobile ACCESS.
		 */
		public void addNewNetworkAccess(AppNetworkAccess newNetworkAccess) {
			// wifi
			if (newNetworkAccess.mWifiAccess == ENetworkAccess.ACCESS
					|| newNetworkAccess.mWifiAccess == ENetworkAccess.REJECT) {
				mWifiAccess = newNetworkAccess.mWifiAccess;
			}

			// mobile
			if (newNetworkAccess.mMobileAccess == ENetworkAccess.ACCESS
					|| newNetworkAccess.mMobileAccess == ENetworkAccess.REJECT) {
				mMobileAccess = newNetworkAccess.mMobileAccess;
			}
		}

		@Override
		public String toString() {
			return "[AppNetworkAccess]: wifi(" + mWifiAccess + "), mobile("
					+ mMobileAccess + ")";
		}

		/**
		 * Values travel as enum ordinals, wifi first and then mobile, so reordering the
		 * ENetworkAccess constants changes the encoded numbers. Both unmarshall overloads read
		 * back in the same order.
		 */
		@Override
		public byte[] marshall() {
			pushInt(mWifiAccess.ordinal());
			pushInt(mMobileAccess.ordinal());
			return super.marshall();
		}

		@Override
		public void marshall(ByteBuffer buf) {
			super.marshall(buf);
			pushInt(mWifiAccess.ordinal());
			pushInt(mMobileAccess.ordinal());
		}

		@Override
		public void unmarshall(ByteBuffer buf) {
			super.unmarshall(buf);
			// values()[n] throws ArrayIndexOutOfBoundsException if the popped int is outside 0..2.
			mWifiAccess = ENetworkAccess.values()[popInt()];
			mMobileAccess = ENetworkAccess.values()[popInt()];
		}

		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			mWifiAccess = ENetworkAccess.values()[popInt()];
			mMobileAccess = ENetworkAccess.values()[popInt()];
		}
	}

	public enum EAppNetworkAccess {
		ACCESS_WIFI, // 允许连接wifi
		ACCESS_MOBILE, // 允许连接移动网络
		ACCESS_NETWORK, // 允许连接任何网络
		REJECT_WIFI, // 网络可用 wifi 禁止连接
		REJECT_MOBILE, // 网络可用 移动网络 禁止连接
		REJECT_NETWORK, // 网络可用 任何网络 禁止连接
		WIFI_UNKNOWN, // 网络可用 wifi 可以连接状态未知
		MOBILE_UNKNOWN, // 网络可用 移动网络 可以连接状态未知
		NETWORK_UNKNOWN, // 网络可用 任何网络 可以连接状态未知
		NETWORK_UNAVAILABLE, // 网络不可用，无法判断是否禁止连接
	}

	public enum ENetworkStatus {
		WIFI, MOBILE, UNAVAILABLE
	}

	public enum ENetworkAccess {
		ACCESS, // 允许连接
		REJECT, // 网络可用 禁止连接
		UNKNOWN // 网络可用 可以连接状态未知 或者网络不可用
	}

	/**
	 * Returns ACCESS only when the current type's stored value is ACCESS, and UNKNOWN when there
	 * is no connection. Any other case gives REJECT, including a stored UNKNOWN for the current
	 * type.
	 */
	public static ENetworkAccess isAppAbleToAccessNetwork(Context ctx,
			AppNetworkAccess enableAccessNetwork, ENetworkStatus networkStatus) {

		ENetworkStatus curNetworkStatus = getNetworkStatus(ctx);

		// 当前处于可以连接的网络状态
		if (curNetworkStatus == ENetworkStatus.MOBILE
				&& enableAccessNetwork.mMobileAccess == ENetworkAccess.ACCESS) {
			return ENetworkAccess.ACCESS;
		} else if (curNetworkStatus == ENetworkStatus.WIFI
				&& enableAccessNetwork.mWifiAccess == ENetworkAccess.ACCESS) {
			return ENetworkAccess.ACCESS;
		} else if (curNetworkStatus == ENetworkStatus.UNAVAILABLE) {
			return ENetworkAccess.UNKNOWN;
		}
		return ENetworkAccess.REJECT;
	}

	/**
	 * Unlike isAppAbleToAccessNetwork, a stored UNKNOWN for the current type yields UNKNOWN, so
	 * REJECT comes only from a stored REJECT.
	 */
	public static ENetworkAccess isAppAbleToAccessCurrentNetwork(Context ctx,
			AppNetworkAccess enableAccessNetwork) {

		ENetworkStatus curNetworkStatus = getNetworkStatus(ctx);

		PushLog.inst().log(
				ELogLevel.INFO,
				"NetworkAccessUtil.isAppAbleToAccessCurrentNetwork current net="
						+ curNetworkStatus + ", app net access="
						+ enableAccessNetwork.toString());

		// 当前处于可以连接的网络状态
		if (curNetworkStatus == ENetworkStatus.MOBILE
				&& enableAccessNetwork.mMobileAccess == ENetworkAccess.ACCESS) {
			return ENetworkAccess.ACCESS;
		} else if (curNetworkStatus == ENetworkStatus.WIFI
				&& enableAccessNetwork.mWifiAccess == ENetworkAccess.ACCESS) {
			return ENetworkAccess.ACCESS;
		} else if (curNetworkStatus == ENetworkStatus.UNAVAILABLE) {
			return ENetworkAccess.UNKNOWN;
		} else if (curNetworkStatus == ENetworkStatus.MOBILE
				&& enableAccessNetwork.mMobileAccess == ENetworkAccess.UNKNOWN) {
			return ENetworkAccess.UNKNOWN;
		} else if (curNetworkStatus == ENetworkStatus.WIFI
				&& enableAccessNetwork.mWifiAccess == ENetworkAccess.UNKNOWN) {
			return ENetworkAccess.UNKNOWN;
		}
		return ENetworkAccess.REJECT;
	}

	/**
	 * Blocks on network requests and possibly a ping. getAccessToCurrentNetwork re-reads the
	 * network status, so if the connection drops between the two reads the result is the WIFI_ or
	 * MOBILE_UNKNOWN variant.
	 */
	public static EAppNetworkAccess getNetworkAccess(Context ctx) {

		ENetworkStatus curNetworkStatus = getNetworkStatus(ctx);

		EAppNetworkAccess ret = EAppNetworkAccess.NETWORK_UNAVAILABLE;
		if (curNetworkStatus == ENetworkStatus.UNAVAILABLE) {
			ret = EAppNetworkAccess.NETWORK_UNAVAILABLE;
		} else if (curNetworkStatus == ENetworkStatus.WIFI) { // wifi
			ENetworkAccess enaccess = getAccessToCurrentNetwork(ctx);
			switch (enaccess) {
			case ACCESS:
				ret = EAppNetworkAccess.ACCESS_WIFI;
				break;
			case REJECT:
				ret = EAppNetworkAccess.REJECT_WIFI;
				break;
			case UNKNOWN:
				ret = EAppNetworkAccess.WIFI_UNKNOWN;
				break;
			}
		} else if (curNetworkStatus == ENetworkStatus.MOBILE) {// mobile
			ENetworkAccess enaccess = getAccessToCurrentNetwork(ctx);
			switch (enaccess) {
			case ACCESS:
				ret = EAppNetworkAccess.ACCESS_MOBILE;
				break;
			case REJECT:
				ret = EAppNetworkAccess.REJECT_MOBILE;
				break;
			case UNKNOWN:
				ret = EAppNetworkAccess.MOBILE_UNKNOWN;
				break;
			}
		}
		return ret;
	}

	/**
	 * A null active network means no connection. Mobile is tested before Wi-Fi, so if both report
	 * connected the result is MOBILE. An active network of any other type is reported as
	 * UNAVAILABLE.
	 */
	public static ENetworkStatus getNetworkStatus(Context ctx) {

		ENetworkStatus ret;

		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) {
			ret = ENetworkStatus.UNAVAILABLE;
		} else {
			NetworkInfo nmobile = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo nwifi = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (nmobile != null && nmobile.isConnected()) {
				ret = ENetworkStatus.MOBILE;
			} else if (nwifi != null && nwifi.isConnected()) {
				ret = ENetworkStatus.WIFI;
			} else {
				PushLog.inst()
						.log(ELogLevel.INFO,
								"NetworkAccessUtil.getNetworkStatus network not wifi or mobile");
				ret = ENetworkStatus.UNAVAILABLE;
			}
		}
		return ret;
	}

	/**
	 * Uses the same tests as getNetworkStatus and returns true exactly when that method would
	 * return WIFI or MOBILE.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// get active network info
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			NetworkInfo nmobile = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo nwifi = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (nmobile != null && nmobile.isConnected()) {
				// return is Mobile
				return true;
			} else if (nwifi != null && nwifi.isConnected()) {
				// return is Wifi
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// return is ability to access network
	public static ENetworkAccess getAccessToCurrentNetwork(Context context) {
		ENetworkStatus netStatus = getNetworkStatus(context);

		PushLog.inst().log(ELogLevel.INFO,
				"NetworkAccessUtil.checkConnectToInternet netStatus="
						+ netStatus);

		ENetworkAccess rzt;
		// Without Wi-Fi or mobile nothing is probed and the answer is UNKNOWN.
		if (netStatus != ENetworkStatus.WIFI
				&& netStatus != ENetworkStatus.MOBILE) {
			rzt = ENetworkAccess.UNKNOWN;
			PushLog.inst().log(ELogLevel.INFO,
					"NetworkAccessUtil.getAccessToCurrentNetwork ENetworkAccess.UNKNOWN");
		} else if (checkConnectToNetworkByHTTP()) {
			rzt = ENetworkAccess.ACCESS;
			PushLog.inst().log(ELogLevel.INFO,
					"NetworkAccessUtil.getAccessToCurrentNetwork ENetworkAccess.ACCESS");
		} else if (pingInternet()) {
			rzt = ENetworkAccess.REJECT;
			PushLog.inst().log(ELogLevel.INFO,
					"NetworkAccessUtil.getAccessToCurrentNetwork ENetworkAccess.REJECT");
		} else {
			rzt = ENetworkAccess.UNKNOWN;
			PushLog.inst().log(ELogLevel.INFO,
					"NetworkAccessUtil.getAccessToCurrentNetwork ENetworkAccess.UNKNOWN");
		}
		return rzt;
	}

	/**
	 * Tries the three fixed sites in order and returns true at the first 200 reply; in the worst
	 * case it makes three full request attempts before returning false.
	 */
	public static boolean checkConnectToNetworkByHTTP() {
		ArrayList<String> ips = new ArrayList<String>();
		ips.add("http://www.baidu.com");
		ips.add("http://www.qq.com");
		ips.add("http://www.taobao.com");

		boolean connected = true;
		for (String ip : ips) {
			if (tryHttp(ip)) {
				PushLog.inst().log(ELogLevel.INFO,
						"checkConnectToInternet end: succeed");
				return connected;
			}
		}
		connected = false;
		PushLog.inst().log(ELogLevel.INFO, "checkConnectToInternet end: fail");
		return connected;
	}

	/**
	 * Builds a new client for each call and sets no timeouts here. Any final status other than 200
	 * counts as failure, and any exception is logged and read as failure.
	 */
	private static boolean tryHttp(String uri) {
		boolean connected = false;
		PushLog.inst().log(ELogLevel.INFO, "tryHttp start " + uri);

		try {
			HttpClient getClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(uri);
			HttpResponse response = getClient.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				connected = true;
				PushLog.inst().log(ELogLevel.INFO, "tryHttp success " + uri);
			} else {
				PushLog.inst().log(ELogLevel.INFO, "tryHttp failed " + uri);
			}
		} catch (Exception ex) {
			PushLog.inst().log(ELogLevel.INFO, "tryHttp failed " + uri);
		}
		return connected;
	}

	/**
	 * The Socket constructor connects or throws, so a refused or unreachable port arrives as
	 * IOException and gives false. The target is this device's own Wi-Fi address on the given
	 * port.
	 */
	public static boolean accessToWifi(Context context, int port) {
		boolean connected = true;
		try {
			InetAddress Addr = InetAddress.getByName(ip2String(getWifiIP(context)));
			Socket socket = new Socket(Addr, port);
			if (socket.isConnected()) {
				if (socket != null) {
					socket.close();
				}
			} else {
				if (socket != null) {
					socket.close();
				}
				connected = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			connected = false;
		}
		return connected;
	}

	/**
	 * Same probe as the public overload, but on fixed port 13, and the socket is left open.
	 */
	private static boolean accessToWifi(Context context) {
		boolean connected = true;
		try {
			InetAddress Addr = InetAddress.getByName(ip2String(getWifiIP(context)));
			Socket socket = new Socket(Addr, 13);
			if (socket.isConnected()) {

			} else {
				connected = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			connected = false;
		}
		return connected;
	}

	private static String ip2String(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	private static int getWifiIP(Context context) {
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (null != wifiMgr) {
			WifiInfo info = wifiMgr.getConnectionInfo();
			if (null != info) {
				return info.getIpAddress();
			}
		}
		return -1;
	}

	/**
	 * Pings one fixed host and logs the elapsed milliseconds whether it succeeds or fails.
	 */
	public static boolean pingInternet() {
		PushLog.inst().log(ELogLevel.INFO, "pingInternet start");
		ArrayList<String> ips = new ArrayList<String>();
		long start = System.currentTimeMillis();
		ips.add("www.baidu.com");
		boolean connected = true;

		for (String ip : ips) {
			if (ping(ip)) {
				PushLog.inst().log(
						ELogLevel.INFO,
						"pingInternet " + ip + " end succeed. time cost="
								+ (System.currentTimeMillis() - start));
				return connected;
			}
		}
		connected = false;
		PushLog.inst().log(
				ELogLevel.INFO,
				"pingInternet end fail. time cost="
						+ (System.currentTimeMillis() - start));
		return connected;
	}

	/**
	 * Destroys every tracked process and starts a fresh list; a caller still holding the old list
	 * from getPingProcess keeps the old object.
	 */
	public static void stopPingProcess() {
		for (Process p : mPingProcessList) {
			if (p != null) {
				p.destroy();
			}
		}
		mPingProcessList = new ArrayList<Process>();
	}

	/**
	 * Returns the live shared list, not a copy.
	 */
	public static ArrayList<Process> getPingProcess() {
		return mPingProcessList;
	}

	/**
	 * Runs the system ping with three echo requests and treats exit status 0 as reachable. The
	 * process is registered before waitFor blocks, so stopPingProcess can kill it from another
	 * thread. When pinging is disabled it returns false without starting anything.
	 */
	public static boolean ping(String ip) {
		boolean rzt = true;
		if (isAbleToPing()) {
			String result = null;
			try {
				Process p = Runtime.getRuntime().exec("ping -c 3 " + ip);
				mPingProcessList.add(p);
				int status = p.waitFor();
				if (status == 0) {
					result = "successful";
					rzt = true;
				} else {
					result = "failed~ cannot reach the IP address";
					rzt = false;
				}
			} catch (IOException e) {
				result = "failed IOException";
				rzt = false;
			} catch (InterruptedException e) {
				result = "failed InterruptedException";
				rzt = false;
			} finally {
				PushLog.inst().log(ELogLevel.INFO, "result = " + result);
			}
		} else {
			rzt = false;
		}
		return rzt;
	}

	public static void notAbleToPing() {
		synchronized (mCanPing) {
			mCanPing = false;
		}
	}

	public static Boolean isAbleToPing() {
		synchronized (mCanPing) {
			return mCanPing;
		}
	}
}
