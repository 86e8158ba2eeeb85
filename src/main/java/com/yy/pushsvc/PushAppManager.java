/*
 * Keeps a registry of the applications that use the push service, keyed by app key in a TreeMap,
 * with each application's settings held in a PushAppInfo. A PushAppInfo stores every setting in
 * one of four TreeMaps chosen by value type, under the integer keys declared as constants, so
 * marshalling writes those four maps in a fixed order. The manager marshals its whole registry as
 * one map of app key to PushAppInfo. Its lookup and selection methods synchronize on the manager
 * and pick apps by package name, registration flag, version or allowed network. setContext must be
 * called before getNetworkMightAccessApps, which passes the stored Context on.
 */
package com.yy.pushsvc;

import android.content.ComponentName;
import android.content.Context;

import com.google.common.collect.TreeMultimap;
import com.yy.pushsvc.util.NetworkAccessUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * manage all apps' information
 */
public class PushAppManager extends Marshallable {
	/**
	 * class name
	 */
	private static String TAG = "PushAppManager";

	/**
	 * information of one application which interacts with push server
	 */
	public static class PushAppInfo extends Marshallable
	{
		/**
		 * Each constant is a key into the typed map named in its trailing comment; the numbers end
		 * up in marshalled bytes, so changing one makes earlier data read into a different
		 * setting.
		 */
		public static final int APP_KEY = 1;			// integer
		public static final int PACKAGE_NAME = 2; 		// string
		public static final int VERSION = 3; 			// integer
		public static final int REGISTER_TICKET = 4; 	// bytes
		public static final int IS_REGISTERED = 5; 		// boolean
		public static final int ACCOUNT = 6;  			// string
		public static final int BIND_TICKET = 7;    	// bytes
		public static final int IS_BINDED = 8;  		// boolean
		public static final int USE_NEW_VERSION = 9;  		// boolean
		public static final int NETWORK_ACCESS_WIFI = 10; // integer
		public static final int NETWORK_ACCESS_MOBILE = 11; // integer
		public static final int NOTIFICATION_LOGO_PATH = 12;		// String
		public static final int NOTIFICATION_START_ACTIVITY_PKG_NAME = 13;  	// String
		public static final int NOTIFICATION_START_ACTIVITY_CLASS_NAME = 14;  		// String
		public static final int APP_RECEIVERS = 15;			// bytes
		
		/**
		 * The four maps hold all of an app's settings, split by value type; when a key is absent,
		 * getters fall back to -1 for integers, false for booleans and null for strings and bytes.
		 */
		public Map<Integer, Integer> mIntVars = new TreeMap<Integer, Integer>();
		public Map<Integer, String> mStringVars = new TreeMap<Integer, String>();
		public Map<Integer, byte[]> mBytesVars = new TreeMap<Integer, byte[]>();
		public Map<Integer, Boolean> mBooleanVars = new TreeMap<Integer, Boolean>();
		
		public PushAppInfo()
		{
			// Writes whichever fields of a default AppNetworkAccess are non-null into mIntVars, so
			// a fresh info carries the default network rules.
			NetworkAccessUtil.AppNetworkAccess networkAccess = new NetworkAccessUtil.AppNetworkAccess();
			setNetworkAccess(networkAccess);
		}

		public PushAppInfo(PushAppInfo appInfo) {
			// Shares the source's four maps rather than copying them, so a later set on either
			// object is seen by both.
			assign(appInfo);
		}
		
		public void setAppKey(int appKey) {
			mIntVars.put(APP_KEY, appKey);
		}
		
		public int getAppKey() {
			Integer ret = mIntVars.get(APP_KEY);
			// An unset app key reads as -1, which setApp would then use as the registry key.
			return (ret != null) ? ret : -1;
		}
		
		public void setPackageName(String packageName) {
			mStringVars.put(PACKAGE_NAME, packageName);
		}
		
		public String getPackageName() {
			return mStringVars.get(PACKAGE_NAME);
		}
		
		public void setVersion(int version) {
			mIntVars.put(VERSION, version);
		}
		
		public int getVersion() {
			Integer ret = mIntVars.get(VERSION);
			return (ret != null) ? ret : -1;
		}
		
		public void setRegisterTicket(byte[] regTicket) {
			mBytesVars.put(REGISTER_TICKET, regTicket);
		}
		
		public byte[] getRegisterTicket() {
			return mBytesVars.get(REGISTER_TICKET);
		}
				
		public void setIsRegistered(boolean isRegister) {
			mBooleanVars.put(IS_REGISTERED, isRegister);
		}
		
		public boolean getIsRegistered() {
			Boolean ret = mBooleanVars.get(IS_REGISTERED);
			return (ret != null) ? ret : false;
		}
		
		public void setAccount(String account) {
			mStringVars.put(ACCOUNT, account);
		}
		
		public String getAccount() {
			return mStringVars.get(ACCOUNT);
		}
		
		public void setBindTicket(byte[] bindTicket) {
			mBytesVars.put(BIND_TICKET, bindTicket);
		}
		
		public byte[] getBindTicket() {
			return mBytesVars.get(BIND_TICKET);
		}
		
		public void setIsBinded(boolean isBinded) {
			mBooleanVars.put(IS_BINDED, isBinded);
		}
		
		public boolean getIsBinded() {
			Boolean ret = mBooleanVars.get(IS_BINDED);
			return (ret != null) ? ret : false;
		}
		
		public void setUseNewVersion(boolean useNewVersion) {
			mBooleanVars.put(USE_NEW_VERSION, useNewVersion);
		}
		
		public boolean getUseNewVersion() {
			Boolean ret = mBooleanVars.get(USE_NEW_VERSION);
			return (ret != null) ? ret : false;
		}
		
		public void setNetworkAccess(NetworkAccessUtil.AppNetworkAccess netAccess) {
			if(netAccess != null) {
				if(netAccess.mMobileAccess != null) {
					// Enums are stored by ordinal and getNetworkAccess maps them back with
					// values()[ordinal], so reordering the ENetworkAccess constants changes what
					// stored data means.
					mIntVars.put(NETWORK_ACCESS_MOBILE, netAccess.mMobileAccess.ordinal());
				}
				if(netAccess.mWifiAccess != null) {
					mIntVars.put(NETWORK_ACCESS_WIFI, netAccess.mWifiAccess.ordinal());
				}
			}
		}
		
		public void addNewNetworkAccess(NetworkAccessUtil.AppNetworkAccess netAccess) {
			if(netAccess != null) {
				NetworkAccessUtil.AppNetworkAccess oldNetworkAccess = getNetworkAccess();
				// Merging is left to AppNetworkAccess.addNewNetworkAccess on a freshly read copy,
				// and the result is written back; a null argument leaves the stored access
				// unchanged.
				oldNetworkAccess.addNewNetworkAccess(netAccess);
				setNetworkAccess(oldNetworkAccess);
			}
		}
		
		public void setMobileAccess(NetworkAccessUtil.ENetworkAccess netAccess) {
			if(netAccess == null || netAccess == null) {					
				return;
			}
			mIntVars.put(NETWORK_ACCESS_MOBILE, netAccess.ordinal());
		}
		
		public void setWifiAccess(NetworkAccessUtil.ENetworkAccess netAccess) {
			if(netAccess == null || netAccess == null) {
				return;
			}
			mIntVars.put(NETWORK_ACCESS_WIFI, netAccess.ordinal());
		}
		
		public NetworkAccessUtil.AppNetworkAccess getNetworkAccess() {
			NetworkAccessUtil.AppNetworkAccess netAccess = new NetworkAccessUtil.AppNetworkAccess();
			// When only one of the two keys is stored, the missing side is reported as UNKNOWN;
			// for example a stored mobile ordinal with no wifi key yields that mobile value and
			// UNKNOWN for wifi.
			if(mIntVars.containsKey(NETWORK_ACCESS_MOBILE)
					|| mIntVars.containsKey(NETWORK_ACCESS_WIFI)) {
				Integer mobileAccess = mIntVars.get(NETWORK_ACCESS_MOBILE);
				if(mobileAccess != null) {
					netAccess.mMobileAccess = NetworkAccessUtil.ENetworkAccess.values()[mobileAccess];	
				}
				else {
					netAccess.mMobileAccess = NetworkAccessUtil.ENetworkAccess.UNKNOWN;
				}
				
				Integer wifiAccess = mIntVars.get(NETWORK_ACCESS_WIFI);
				if(wifiAccess != null) {
					netAccess.mWifiAccess = NetworkAccessUtil.ENetworkAccess.values()[wifiAccess];
				}
				else {
					netAccess.mWifiAccess = NetworkAccessUtil.ENetworkAccess.UNKNOWN;
				}
			}
			else {
				// With neither key stored, the defaults of a new AppNetworkAccess are returned and
				// also written back, so this getter can change mIntVars.
				setNetworkAccess(netAccess);
			}
			
			return netAccess;
		}
		
		public void setLogoPath(String path) {
			mStringVars.put(NOTIFICATION_LOGO_PATH, path);
		}
		
		
		public String getLogoPath() {
			return mStringVars.get(NOTIFICATION_LOGO_PATH);
		}
		
		public void setNotificationStartActivityClassName(String name){			
			mStringVars.put(NOTIFICATION_START_ACTIVITY_CLASS_NAME, name);
		}
		
		public String getNotificationStartActivityClassName(){			
			return mStringVars.get(NOTIFICATION_START_ACTIVITY_CLASS_NAME);
		}
		
		public void setNotificationStartActivityPackageName(String name){			
			mStringVars.put(NOTIFICATION_START_ACTIVITY_PKG_NAME, name);
		}
		
		public String getNotificationStartActivityPackageName(){			
			return mStringVars.get(NOTIFICATION_START_ACTIVITY_PKG_NAME);
		}
		
		public void setAppReceivers(Collection<ComponentName> receivers) {
			// A null or empty collection leaves any earlier receiver list in place rather than
			// clearing it.
			if (receivers != null && receivers.size() > 0) {
				PushReceivers pushReceivers = new PushReceivers();
				pushReceivers.mReceivers = new ArrayList<ComponentName>(
						receivers);

				// The receivers are stored as a nested marshalled blob under APP_RECEIVERS, so
				// they travel with the other byte settings.
				byte[] buf = pushReceivers.marshall();
				mBytesVars.put(APP_RECEIVERS, buf);
			}
		}
		
		public ArrayList<ComponentName> getAppReceivers() {

			byte[] buf = mBytesVars.get(APP_RECEIVERS);
			// Returns null both when nothing is stored and when no stored entry parses back into a
			// ComponentName.
			if (buf != null && buf.length > 0) {
				PushReceivers pushReceivers = new PushReceivers();
				pushReceivers.unmarshall(buf);
				if (pushReceivers.mReceivers != null
						&& pushReceivers.mReceivers.size() > 0) {
					return pushReceivers.mReceivers;
				}
			}

			return null;
		}
		
		public void printAppInfoToLog() {
			// Logs "null" for the ticket when no register ticket is stored.
			byte[] regTicket = getRegisterTicket();
			PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".printAppInfoToLog appKey=" + getAppKey() + ", pkgName=" + getPackageName() 
					+ ", regTicket=" + (regTicket != null ? new String(regTicket) : "null"));
		}
		
		public String appInfoToString() {
			// Calling getNetworkAccess here can store default network values if none were set.
			return "printAppInfoToLog appKey=" + getAppKey() + ", pkgName=" + getPackageName() 
					+ ", " + getNetworkAccess().toString();
		}
		
		public void assign(PushAppInfo appInfo) {
			if(appInfo == null) {
				return;
			}
			// Takes the other info's maps by reference; a null argument leaves this object
			// untouched, which in the copy constructor means the field initializers' empty maps
			// with no default network access.
			mIntVars = appInfo.mIntVars;
			mStringVars = appInfo.mStringVars;
			mBytesVars = appInfo.mBytesVars;
			mBooleanVars = appInfo.mBooleanVars;
		}
		
		private void doMarshall() {
			// The write order int, string, bytes, boolean must match the pop order in
			// doUnMarshall, since the maps are read back in the same sequence.
			pushMap(mIntVars, Integer.class);
			pushMap(mStringVars, String.class);
			pushMap(mBytesVars, byte[].class);
			pushMap(mBooleanVars, Boolean.class);
		}
		
		private void doUnMarshall() {
			mIntVars = popMap(Integer.class, Integer.class);
			mStringVars = popMap(Integer.class, String.class);
			mBytesVars = popMap(Integer.class, byte[].class);
			mBooleanVars = popMap(Integer.class, Boolean.class);
		}
		
		public void marshall(ByteBuffer buf) {
			// Runs the base class step on the caller's buffer first, then appends the four maps in
			// the order doMarshall fixes.
			super.marshall(buf);
			doMarshall();
		}
		
		public void unmarshall(ByteBuffer buf) {
			super.unmarshall(buf);
			doUnMarshall();
		}
		
		public byte[] marshall() {
			// The byte-array form resets the base state, pushes the maps and collects the result
			// from super.marshall(), unlike the ByteBuffer form, which writes into a buffer
			// supplied by the caller.
			reset();
			doMarshall();
			return super.marshall();
		}
		
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			doUnMarshall();
		}
		
		public static class PushReceivers extends Marshallable {
			public ArrayList<ComponentName> mReceivers;

			@Override
			public byte[] marshall() {
				// Each receiver is flattened to "package/class"; for example package a.b with
				// class a.b.R becomes "a.b/a.b.R".
				ArrayList<String> receivers = new ArrayList<String>();
				if (mReceivers != null && mReceivers.size() > 0) {
					for (ComponentName componentName : mReceivers) {
						String receiverName = componentName.getPackageName()
								+ "/" + componentName.getClassName();
						receivers.add(receiverName);
					}
				}
				pushCollection(receivers, String.class);
				return super.marshall();
			}

			@Override
			public void unmarshall(byte[] buf) {
				super.unmarshall(buf);
				// The list is rebuilt from scratch, so entries from an earlier unmarshall are
				// discarded.
				mReceivers = new ArrayList<ComponentName>();
				@SuppressWarnings("unchecked")
				ArrayList<String> receivers = (ArrayList<String>) popCollection(
						ArrayList.class, String.class);
				if (receivers != null && receivers.size() > 0) {
					for (String receiver : receivers) {
						// Splits at the first slash, so "a.b/a.b.R" gives package "a.b" and class
						// "a.b.R"; entries with no slash, or with an empty side such as "a.b/",
						// are dropped.
						int index = receiver.indexOf('/');
						if (index != -1 && index < receiver.length()) {
							String pkgName = receiver.substring(0, index);
							String clsName = receiver.substring(index + 1,
									receiver.length());
							if (pkgName != null && pkgName.length() > 0
									&& clsName != null && clsName.length() > 0) {
								ComponentName cptName = new ComponentName(
										pkgName, clsName);
								mReceivers.add(cptName);
							}
						}
					}
				}
			}
		}
	}
	
	private Context mContext = null;
	
	/**
	 * Registry keyed by each info's own app key; the ascending key order of the TreeMap decides
	 * which match getApp(String) returns first.
	 */
	private Map<Integer, PushAppInfo> mAppList = new TreeMap<Integer, PushAppInfo>();
	
	/**
	 * Only ever raised by setMaxVersion; -1 means no version has been recorded.
	 */
	private int mMaxVersion = -1;
	
	public void assign(PushAppManager appManager) {
		// Builds a new map and re-adds each source entry through setApp, so entries are keyed by
		// their app key rather than the source's map key; each new PushAppInfo shares its inner
		// maps with the source entry.
		mAppList = new TreeMap<Integer, PushAppInfo>();
		Map<Integer, PushAppInfo> list = appManager.getAllApps();
		Iterator<Map.Entry<Integer, PushAppInfo>> itr = list.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry<Integer, PushAppInfo> entry = itr.next();
			PushAppInfo subAppInfo = new PushAppInfo(entry.getValue());
			setApp(subAppInfo);
		}
	}
	
	public byte[] marshall() {
		reset();
		// The registry is written as a single map whose values marshal themselves as PushAppInfo.
		pushMap(mAppList, PushAppInfo.class);
		return super.marshall();
	}
	
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		// Replaces the whole registry with the decoded map; nothing from the previous list
		// survives.
		mAppList = popMap(Integer.class, PushAppInfo.class);
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * put app information
	 * @param info
	 */
	synchronized public void setApp(PushAppInfo info) {
		if(info != null)
		{
			// A second info with the same app key replaces the first, and an info without an app
			// key is stored under -1.
			mAppList.put(info.getAppKey(), info);
		}
	}
	
	/**
	 * remove app information by app Key
	 * @param appID
	 */
	synchronized public void removeApp(int appID) {
		mAppList.remove(appID);
	}
	
	/**
	 * get app info by app Key
	 * @param appID
	 * @return
	 */
	synchronized public PushAppInfo getApp(int appID)	{
		return mAppList.get(appID);
	}
	
	/**
	 * get app info by package name, some app may have same package name
	 * @param pkgName
	 * @return
	 */
	synchronized public PushAppInfo getApp(String pkgName) {
		
		if (pkgName == null) {
			return null;
		}
		// Returns the first entry, in ascending app key order, whose package name matches exactly;
		// other apps with the same package name are not reached.
		Iterator<Map.Entry<Integer, PushAppInfo>> itr = mAppList.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry<Integer, PushAppInfo> entry = itr.next();
			if(entry.getValue().getPackageName() != null &&
					entry.getValue().getPackageName().equals(pkgName))
			{
				return entry.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * check app is register or not
	 * @param pkgName
	 * @return
	 */
	synchronized public boolean isAppRegistered(String pkgName)
	{
		if(!StringUtil.isNullOrEmpty(pkgName))
		{
			// Only the first app matching the package name is checked, so a registered app later
			// in key order under the same name still yields false.
			PushAppInfo info = getApp(pkgName);
			if(info != null && info.getIsRegistered())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * get all apps information
	 * @return
	 */
	synchronized public Map<Integer, PushAppInfo> getAllApps() {
		// Hands out the live map itself, so callers iterating it outside the manager's lock see
		// changes made through setApp or removeApp.
		return mAppList;
	}
	
	/**
	 * randomly select app, which is not excepted and has largest version number
	 * @param exceptApp
	 * @return
	 */
	synchronized public PushAppInfo randomGetPackageWithLatestVersion(int exceptApp) {
		ArrayList<Integer> exceptAppIDList = new ArrayList<Integer>();
		exceptAppIDList.add(exceptApp);
		
		return randomGetPackageWithLatestVersion(exceptAppIDList);
	}
	
	/**
	 * randomly select app, which is not excepted and has largest version number
	 * @param exceptAppIDs
	 * @return
	 */
	synchronized public PushAppInfo randomGetPackageWithLatestVersion(Collection<Integer> exceptAppIDs) {

		// Keeps only apps flagged to use the new version, not in exceptAppIDs, with a positive
		// version strictly above CommonHelper.getVersion(), and collects all that share the
		// highest such version.
		int maxVersion = -1;
		ArrayList<PushAppInfo> appList = null;
		
		int serviceVersion = CommonHelper.getVersion();
		
		Iterator<Map.Entry<Integer, PushAppInfo>> itr = mAppList.entrySet().iterator();
		while(itr.hasNext())
		{			
			Map.Entry<Integer, PushAppInfo> entry = itr.next();
			if(entry.getValue() == null || !entry.getValue().getUseNewVersion())
			{
				continue;
			}
			
			int version = entry.getValue().getVersion();
			
			if (exceptAppIDs != null && exceptAppIDs.contains(entry.getValue().getAppKey()))
			{
				continue;
			}
			
			if (version <= 0)
			{
				continue;
			}
			
			// Example: with a service version of 3 and candidate versions 2, 5, 4 and 5, the 2 is
			// skipped here, the 4 is ignored as lower than the first 5, and both apps at 5 remain
			// for the random pick.
			if (serviceVersion >= version)
			{
				continue;
			}
			
			if (version == maxVersion)
			{
				// appList is never null here, because version is positive and maxVersion starts at
				// -1, so the first kept app always goes through the branch below first.
				appList.add(entry.getValue());
			}
			else if (version > maxVersion)
			{
				maxVersion = version;
				appList = new ArrayList<PushAppInfo>();
				appList.add(entry.getValue());
			}
		}
		
		//select one randomly
		PushAppInfo selApp = null;
		// Each tied app is picked with equal chance; null comes back when no app qualified.
		if(appList != null && appList.size() > 0)
		{
			Random r= new Random();
			int index = r.nextInt(appList.size());
			selApp = appList.get(index);
		}
		
		return selApp;
	}
	
	synchronized public ArrayList<PushAppInfo> getPackageSortedByVersion( int exceptAppID ) {
			
		ArrayList<Integer> exceptAppIDList = new ArrayList<Integer>();
		exceptAppIDList.add(exceptAppID);
		
		return getPackageSortedByVersion(exceptAppIDList);
	}
	
	synchronized public ArrayList<PushAppInfo> getPackageSortedByVersion( Collection<Integer> exceptAppIDs ) {
	
		// TreeMultimap keeps versions ascending and, within one version, app keys ascending, so
		// the result is ordered by version then app key; for example versions 2 (key 9), 1 (key 4)
		// and 2 (key 3) come out as keys 4, 3, 9.
		TreeMultimap<Integer, Integer> version2AppID = TreeMultimap.create();
		
		Iterator<Map.Entry<Integer, PushAppInfo>> itr = mAppList.entrySet().iterator();
		
		while(itr.hasNext())
		{			
			Map.Entry<Integer, PushAppInfo> entry = itr.next();
			if(entry.getValue() == null) {
				continue;
			}
			
			PushAppInfo subAppInfo = entry.getValue();
			// Skips apps with no app key, no package name, no registration or listed in
			// exceptAppIDs, logging each one skipped.
			if(entry.getKey() == -1 || subAppInfo.getAppKey() == -1	||
					subAppInfo.getPackageName() == null	|| subAppInfo.getPackageName().isEmpty() || !subAppInfo.getIsRegistered()
					|| (exceptAppIDs != null && exceptAppIDs.contains(entry.getValue().getAppKey()))) 
			{
				PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".getPackageSortedByVersion app key=" + subAppInfo.getAppKey() + ", pkg name=" 
						+ subAppInfo.getPackageName() + ", app reg=" + subAppInfo.getIsRegistered());
				continue;
			}
			
			version2AppID.put(subAppInfo.getVersion(), subAppInfo.getAppKey());
		}
		
		ArrayList<PushAppInfo> appInfoList = new ArrayList<PushAppInfo>();
		Set<Map.Entry<Integer, Integer>> entrys = version2AppID.entries();
		Iterator<Map.Entry<Integer, Integer>> itr_ = entrys.iterator();
		while(itr_.hasNext())
		{
			Map.Entry<Integer, Integer> subEntry = itr_.next();
			// Looks each app up again by key; getApp is synchronized on the same manager, and
			// re-entering the lock already held is allowed.
			PushAppInfo subAppInfo = getApp(subEntry.getValue().intValue());
			if(subAppInfo != null)
			{
				appInfoList.add(subAppInfo);
			}
		}
		
		// An empty result is returned as null, so callers must check for null rather than for an
		// empty list.
		if(appInfoList.size() <= 0)
		{
			appInfoList = null;
		}
		
		return appInfoList;
	}
	
	/**
	 * randomly select app which use new version and current service support for this version
	 * @return
	 */
	synchronized public PushAppInfo randomGetPackageWithLatestVersion() {
		// The cast picks the Collection overload; null means no app is excluded.
		return randomGetPackageWithLatestVersion((Collection<Integer>)null);
	}
	
	synchronized public void setMaxVersion(int version) {
		// Lower or equal values are ignored, so the stored maximum never decreases.
		if(mMaxVersion < version)
		{
			mMaxVersion = version;
		}
	}
	
	synchronized public int getMaxVersion() {
		return mMaxVersion;
	}

	synchronized public void removeAppByPackageName(String pkgName)
	{	
		if (pkgName == null) {
			return;
		}
		Iterator<Map.Entry<Integer, PushAppInfo>> itr = mAppList.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry<Integer, PushAppInfo> entry = itr.next();
			if(entry.getValue().getPackageName() != null &&
					entry.getValue().getPackageName().equals(pkgName))
			{
				// Removes every app with that package name; removal goes through the iterator so
				// the ongoing loop over the map stays valid.
				itr.remove();
			}
		}
	}
	
	synchronized public void printAppInfoToLog() {
		
		Iterator<Map.Entry<Integer, PushAppInfo>> itr = mAppList.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry<Integer, PushAppInfo> entry = itr.next();
			PushAppInfo subAppInfo = entry.getValue();
			
			if(subAppInfo != null)
			{
				PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".printAppInfoToLog appKey=" + subAppInfo.getAppKey() + ", pkgName=" 
						+ subAppInfo.getPackageName() + ", " + subAppInfo.getNetworkAccess().toString() 
						+ ", isRegistered=" + subAppInfo.getIsRegistered() + ", isBinded=" + subAppInfo.getIsBinded());
			}
			else
			{
				PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".printAppInfoToLog invalid appKey=" + entry.getKey());
			}		
		}

		if(mAppList.size() == 0)
		{
			PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".printAppInfoToLog no app");
		}
	}
	
	synchronized public ArrayList<PushAppInfo> getNetworkMightAccessApps(Collection<Integer> exceptAppIDs) {
		ArrayList<PushAppInfo> appList = new ArrayList<PushAppInfo>();
		
		Iterator<Map.Entry<Integer, PushAppInfo>> itr = mAppList.entrySet().iterator();
		while(itr.hasNext())
		{	
			Map.Entry<Integer, PushAppInfo> entry = itr.next();
			PushAppInfo subAppInfo = entry.getValue();
			if(subAppInfo == null || subAppInfo.getNetworkAccess() == null)
			{
				continue;
			}				

			if (exceptAppIDs != null && exceptAppIDs.contains(subAppInfo.getAppKey())) 
			{
				continue;
			}
									
			// Keeps any app whose access check for the current network is anything other than
			// REJECT; mContext is passed through, so setContext must have been called first.
			if(NetworkAccessUtil.isAppAbleToAccessCurrentNetwork(mContext, subAppInfo.getNetworkAccess())
					!= NetworkAccessUtil.ENetworkAccess.REJECT )
			{
				appList.add(subAppInfo);
			}
		}
		
		// As in getPackageSortedByVersion, no match yields null instead of an empty list.
		if(appList.size() <= 0)
		{
			appList = null;
		}
		return appList;
	}

	synchronized public int size() {
		return mAppList.size();
	}
}
