/*
 * Reads and switches the device's APN through the telephony carriers content provider. getCurApnId
 * reads the preferred-APN row. getWapApnId takes the first current row that has a proxy, and
 * getNetApnId the first one without a proxy. setApn writes the preferred APN directly when
 * AndComLib reports system permission and otherwise hands the id to the ServiceConfig service.
 * ChangeWapApn, ChangeNetApn and shouldChangeApn switch, then sleep for the network to settle, and
 * record ids in static fields so that shouldChangeApnBack can restore the earlier APN. getSimMMS
 * fills per-instance MMS center and proxy fields from the subscriber id.
 */
package com.landicorp.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.landicorp.aidl_do.ServiceConfig;
import com.landicorp.config.AndComLib;
import com.landicorp.poslog.Log;
import com.landicorp.sleeper.Sleeper;

import java.util.ArrayList;

public class APNManager {
	private static String TAG = "landi_tag_andcomlib_APNManager";
	/**
	 * MMS center and proxy pairs that getSimMMS copies into the instance fields; they are public
	 * and not final.
	 */
	public static String mmscUrl_ct = "http://mmsc.vnet.mobi";
	public static String mmsProxy_ct = "10.0.0.200";
	
	public static String mmscUrl_cm = "http://mmsc.monternet.com";
	public static String mmsProxy_cm = "10.0.0.172";
	
	public static String mmscUrl_uni = "http://mmsc.vnet.mobi";
	public static String mmsProxy_uni = "10.0.0.172";
	
    /**
     * Columns requested by checkApnExists.
     */
    private static final String[] APN_PROJECTION = {
        Telephony.Carriers.TYPE,			//APN类型
        Telephony.Carriers.MMSC,			//彩信中心地址
        Telephony.Carriers.MMSPROXY,		//彩信代理
        Telephony.Carriers.MMSPORT			//彩信代理端口
        };
    
    private static final Uri APN_TABLE_URI = Telephony.Carriers.CONTENT_URI;
    
    /**
     * Single preferred-APN row: getCurApnId and getCurApnInfo read it, and setApn_system updates
     * it.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Column names that the getters look up with getColumnIndex, so each query must return them.
	 */
	private static String[] projection = new String[]{
		"_id"
		,"apn"
		,"type"
		,"current"
		,"proxy"
		,"port"
	};
	/**
	 * A null or empty apnName queries without a filter. The method returns false when no
	 * cursor comes back or the cursor has no rows.
	 */
	public static boolean checkApnExists(Context context, String apnName) {
		// Selection and args are both null or both set; the name is trimmed, so " cmwap " looks up
		// "cmwap".
		String selection = TextUtils.isEmpty(apnName) ? null : "apn=?";
		String[] selectionArgs = TextUtils.isEmpty(apnName) ? null : new String[]{apnName.trim()};
		Cursor cursor = null;
            // Queries the "current" subpath of the carriers table instead of the whole table.
            cursor = SqliteWrapper.query(context, context.getContentResolver(), 
                Uri.withAppendedPath(APN_TABLE_URI, "current"), APN_PROJECTION, 
                selection, selectionArgs, null);
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		if (!exists) {
			Log.e(TAG,"Apn is not found in Database!");
			return false;
		}
		return true;
	}
	private String mmsCenter;
	private String mmsProxy;
	private String mmsSimType;
	
	/**
	 * 获取SIM卡提供商
	 * */
	public void getSimMMS(Context context){
		// Picks a pair of constants by the subscriber id's prefix. A null id or an unmatched
		// prefix leaves all three fields as they were, and the third branch sets center and proxy
		// but not mmsSimType.
		TelephonyManager sm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
        String sim = sm.getSubscriberId(); 
        if (sim!=null) {
			// Two prefixes share this branch.
			if(sim.startsWith("46000") || sim.startsWith("46002")){
				Log.i(TAG, "当前SIM卡：移动网络");
				mmsCenter = mmscUrl_cm;
				mmsProxy = mmsProxy_cm;
				
				mmsSimType = "cmwap";
				
			}else if (sim.startsWith("46001")) {
				Log.i(TAG, "当前SIM卡：联通");
				mmsCenter = mmscUrl_uni;
				mmsProxy = mmsProxy_uni;
				
				mmsSimType = "3gwap";
				
			}else if(sim.startsWith("46003")){
				Log.i(TAG, "当前SIM卡：电信");
				mmsCenter = mmscUrl_ct;
				mmsProxy = mmsProxy_ct;
			}
		}
		 
	}
	
	/**
	 * 获取提供商的彩信连接
	 * **/
	
	public String getMmsCenter(){
		return mmsCenter;
	}
	
	/**
	 * 获取提供商的彩信代理
	 * **/
	public String getMmsProxy(){
		return mmsProxy;
	}
	
	/**
	 * Static state shared by every caller. APN_NET_ID is the id that shouldChangeApnBack restores,
	 * set by shouldChangeApn and ChangeNetApn; APN_WAP_ID is set by ChangeWapApn.
	 */
	static private String APN_NET_ID = null;
	static private String APN_WAP_ID = null;
	/**
	 * If the current APN is not the wap one, it records the current id for later restore, switches
	 * to wap and blocks 15 s before returning true. It returns false without changing anything
	 * when wap is already current.
	 */
	private static boolean shouldChangeApn(Context context) {
		String wapId = getWapApnId(context);
		Log.i(TAG, "wapId:"+wapId);
		String id = getCurApnId(context);
		if (!wapId.equals(id)) {
			APN_NET_ID = id;
			setApn(context, wapId);
			Sleeper.sleep(15*1000);
			return true;
		}
		return false;
	}
	
    /**
     * Types are comma-separated, e.g. "default,mms" with requestType "mms" gives true; "*" matches
     * any request and an empty types string matches everything.
     */
    private static boolean isValidApnType(String types, String requestType) {
        // If APN type is unspecified, assume APN_TYPE_ALL.
        if (TextUtils.isEmpty(types)) {
                return true;
        }
        for (String t : types.split(",")) {
                if (t.equals(requestType) || t.equals("*")) {
                        return true;
                }
        }
        return false;
}
	
	
    
    /**
     * Re-applies the recorded id without clearing it, so repeated calls set the same APN again.
     */
    public static boolean shouldChangeApnBack(Context context){
		if (APN_NET_ID!=null) {
			setApn(context, APN_NET_ID);
			return true;
		}
		return false;
    
	}

	/**
	 * Acts only when the wap APN is current: it looks up the proxy-less APN, records it and makes
	 * it preferred, then waits 2 s. The recorded id is overwritten even when the lookup returns
	 * null.
	 */
	public static boolean ChangeNetApn(Context context) {
		String wapId = getWapApnId(context);
		String id = getCurApnId(context);
		if (wapId != null && wapId.equals(id)) {
			APN_NET_ID = getNetApnId(context);
			setApn(context, APN_NET_ID);
			Sleeper.sleep(2000);
			Log.d(TAG,"setApn");
		}
		return true;
	}
	/**
	 * Switches only when the current APN is not the wap one, with a 3 s wait. It always returns true.
	 */
	public static boolean ChangeWapApn(Context context) {
		String wapId = getWapApnId(context);
		String id = getCurApnId(context);
		if (wapId != null && !wapId.equals(id)) {
			APN_WAP_ID = wapId;
			setApn(context, APN_WAP_ID);
			Sleeper.sleep(3000);
			Log.d(TAG,"setApn");
		}
		return true;
	}

    /**
     * Reads only the first preferred row; the other columns are just logged. It returns null when
     * the query gives no cursor or no rows.
     */
    public static String getCurApnId(Context context){
    	    Cursor c = null;
	        c = context.getContentResolver().query(PREFERRED_APN_URI, projection, null, null, null);
	        String id = null;
			if (c != null && c.moveToFirst()) {
				id = c.getString(c.getColumnIndex("_id"));
				String name = c.getString(c.getColumnIndex("apn"));
				String type = c.getString(c.getColumnIndex("type"));
				String current = c.getString(c.getColumnIndex("current"));
				String proxy = c.getString(c.getColumnIndex("proxy"));
				String port = c.getString(c.getColumnIndex("port"));
				Log.i(TAG,"current : id = " + id + " ; proxy = " + proxy + " ; apn = " + name + " ; type = " + type
						+ " ; current = " + current + " ; port = " + port);
			}
			if (c != null) {
				c.close();
			}
			Log.i(TAG,"getCurApnId:"+id);
	    	return id;
    }
    /**
     * Always returns a new APN object; its fields stay null when there is no preferred row.
     */
    public static APN getCurApnInfo(Context context){
	    Cursor c = null;
        c = context.getContentResolver().query(PREFERRED_APN_URI, projection, null, null, null);
		APN apn = new APN();
		if (c != null && c.moveToFirst()) {
			apn.id = c.getString(c.getColumnIndex("_id"));
			apn.apn = c.getString(c.getColumnIndex("apn"));
			apn.type = c.getString(c.getColumnIndex("type"));
		}
		if (c != null) {
			c.close();
		}
    	return apn;
}
    /**
     * Sets the preferred APN by updating apn_id, then runs a follow-up query that is only checked
     * for null and closed. With a null apnId the query argument becomes the string "null".
     */
    public static void setApn_system(Context context,String id) {
    	Log.i(TAG, "setApn_system: id = " + id);
    	Cursor c = null;
        Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // parse the id itself; a non-numeric or missing id leaves apn_id null
        Integer apnId = null;
        try {
            apnId = Integer.valueOf(id);
        } catch (NumberFormatException e) {
            Log.e(TAG, "invalid apn id: " + id);
        }
        values.put("apn_id", apnId);
        resolver.update(PREFERAPN_URI, values, null, null);
        c = resolver.query(PREFERRED_APN_URI, new String[]{"name","apn"}, "_id=?", new String[]{String.valueOf(apnId)}, null);
	    if (c != null) {
	            Log.i(TAG, "c != null");
	            c.close();
	            c = null;
	    }
    }
    /**
     * The branch depends only on AndComLib.isSystemPermission; the service path passes the id
     * string unparsed.
     */
    public static void setApn(Context context,String id) {
    	if (AndComLib.isSystemPermission()) {
    		setApn_system(context, id);
		}else {
	    	ServiceConfig.getServiceDo().setApn_aidl(id);
		}
    }
    /**
     * Scans rows with current = 1 and stops at the first with a non-empty proxy. For rows (1,
     * proxy "") and (2, proxy set) it returns "2"; with no match it returns null.
     */
    public static String getWapApnId(Context context) {
	    Cursor c = null;
					c = context.getContentResolver().query(Telephony.Carriers.CONTENT_URI, 
							projection, 
							"current = 1", 
							null, 
							null);
					String result = null;
					if (c != null && c.moveToFirst()) {
						do {
							 String id = c.getString(c.getColumnIndex("_id"));
							 String name = c.getString(c.getColumnIndex("apn"));
							 String type = c.getString(c.getColumnIndex("type"));
							 String current = c.getString(c.getColumnIndex("current"));
							 String proxy = c.getString(c.getColumnIndex("proxy"));
							 String port = c.getString(c.getColumnIndex("port"));
							 if (!TextUtils.isEmpty(proxy)) {
								 Log.i(TAG,"3gwap : id = " + id + " ; proxy = " + proxy + " ; apn = " + name + " ; type = " + type
										 + " ; current = " + current + " ; port = " + port);
								 result = id;
								break;
							}
						} while (c.moveToNext());
					}
					if (c != null) {
						c.close();
					}
					return result;

		}
    
    public static String getNetApnId(Context context){
    	String result = null;
	    Cursor c = null;
        // Takes the first current row without a proxy, the counterpart of getWapApnId's wap APN
        // (cmnet, 3gnet, ctnet and the like). Returns null when there is none.
        c = context.getContentResolver().query( APN_TABLE_URI, projection, "current = 1 and (proxy is null or proxy = '')", null, null);
		if (c != null && c.moveToFirst()) {
				result = c.getString(c.getColumnIndex("_id"));
		}
		if (c != null) {
			c.close();
		}
    	return result;
    }
    
    /**
     * Lists every carriers row unfiltered; current and proxy are only logged. It returns an empty
     * list, never null, when there are no rows.
     */
    public static ArrayList<APN> getAPNList(Context context){
	    Cursor c = null;
        c = context.getContentResolver().query( APN_TABLE_URI, projection, null, null, null);
        ArrayList<APN> apnList = new ArrayList<APN>();
		if (c != null && c.moveToFirst()) {
			do{
				 String id = c.getString(c.getColumnIndex("_id"));
				 String name = c.getString(c.getColumnIndex("apn"));
				 String type = c.getString(c.getColumnIndex("type"));
				 String current = c.getString(c.getColumnIndex("current"));
				 String proxy = c.getString(c.getColumnIndex("proxy"));
				 Log.d(TAG, id+";"+name+";"+type+";"+current+";"+proxy);
				 APN apn = new APN();
				 apn.id = id;apn.apn = name;apn.type = type;
				 apnList.add(apn);
			}while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return apnList;
}
    /**
     * Same as getAPNList but limited to rows whose current column is not null.
     */
    public static ArrayList<APN> getAvailableAPNList(Context context){
	    Cursor c = null;
        c = context.getContentResolver().query( APN_TABLE_URI, projection, "current is not null", null, null);
        ArrayList<APN> apnList = new ArrayList<APN>();
		if (c != null && c.moveToFirst()) {
			do{
				 String id = c.getString(c.getColumnIndex("_id"));
				 String name = c.getString(c.getColumnIndex("apn"));
				 String type = c.getString(c.getColumnIndex("type"));
				 String current = c.getString(c.getColumnIndex("current"));
				 String proxy = c.getString(c.getColumnIndex("proxy"));
				 Log.d(TAG, id+";"+name+";"+type+";"+current+";"+proxy);
				 APN apn = new APN();
				 apn.id = id;apn.apn = name;apn.type = type;
				 apnList.add(apn);
			}while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return apnList;
}
    /**
     * Plain holder filled by the getters. toString mixes separators, e.g.
     * "id=1,apn=cmnet;type=default".
     */
    static class APN{
    	 String id;
    	 String apn ;
    	 String type ;
		@Override
		public String toString() {
			return "id="+id+",apn="+apn+";type="+type;
		};
    }

	
}
