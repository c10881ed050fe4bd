/*
 * Publishes contact lists to the bus as one JSON array string, through a lazily created singleton
 * that wraps a BaseNode and starts its connection thread on first use. A list of ContactInfo is
 * turned into JSON objects, gathered into an array and handed to the string form of postData. That
 * method checks the JSON before calling publishSticky, so the data waits in the node's pending
 * queue until the reported AIOS state allows sending.
 */
package com.quavador.aios.client;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.aios.BaseNode;
import com.quavador.aios.BusClient;
import com.quavador.aios.bean.ContactInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIOSContactDataNode {
    private static final String TAG = "AIOSContactDataNode";
    private static final boolean DBG = true;
    
    private static AIOSContactDataNode mInstance;
    
    /**
     * The class lock stops two threads from both creating the instance, so the node thread is
     * started only once.
     */
    public static synchronized AIOSContactDataNode getInstance() {
    	if (mInstance == null) {
    		mInstance = new AIOSContactDataNode();
    		mInstance.mNode.start();
    	}
    	return mInstance;
    }
	
	private BaseNode mNode = new BaseNode() {
		@Override
		public String getName() {
			return "phone.contacts";
		}

		@Override
		public int getBufferSize() {
			// Sixteen times the base default of 65536, because the whole contact list travels as a
			// single message.
			return 1024 * 1024;
		}

		@Override
		public BusClient.RPCResult onCall(String url, byte[]... args) {
			return null;
		}
	};
	
	@Deprecated
	public void start() {}
	
	@Deprecated
	public void stop() {}
	
	public BusClient getBusClient() {
		// Can be null between connection attempts, since BaseNode clears its client after each
		// one.
		return mNode.getBusClient();
	}
	
	public void postData(String jsonInfo) {
		if (DBG) {
			AILog.d(TAG, "post Contacts Data called.");
		}
		
		try {
			// Null, empty and "[]" are skipped; text that is not a JSON array, such as an object,
			// lands in the catch and is not posted either.
			if (TextUtils.isEmpty(jsonInfo) || new JSONArray(jsonInfo).length() == 0) {
				AILog.w(TAG, "Empty contacts! Not post.");
				return;
			}
		} catch (JSONException e) {
			AILog.e(TAG, "Invalid phone.contacts format!!");
			e.printStackTrace();
			return;
		}
		
		mNode.publishSticky("phone.contacts", jsonInfo);
		
		if (DBG) {
			AILog.d(TAG, "post msg: phone.contacts" + 
					jsonInfo.substring(0, jsonInfo.length() > 0 ? 2 : 0));
		}
	}
	
	/**
	 * Post contacts data from a list, used as convenience method.
	 */
	public void postData(List<ContactInfo> data) {
		if (data == null || data.size() <= 0) {
			return;
		}
		
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
		for (ContactInfo contact : data) {
			jsonObject = toJsonData(contact);
			if (jsonObject == null) {
				// Conversion stops at the first contact that fails, and the contacts before it are
				// still posted.
				break;
			}
			jsonArray.put(jsonObject);
		}
		
		AILog.e(TAG, jsonArray.toString());
		postData(jsonArray.toString());
		
	}
	
	/**
	 * Produces {"name":…,"phone_info":[{"number":…,"flag":…}]} and returns null when any put
	 * throws JSONException.
	 */
	private JSONObject toJsonData(ContactInfo cInfo) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", cInfo.getName());
			JSONArray phone_info = new JSONArray();
			for (int i = 0; i < cInfo.getPhoneInfos().size(); ++i) {
				JSONObject info = new JSONObject();
				info.put("number", cInfo.getPhoneInfos().get(i).getNumber());
				info.put("flag", cInfo.getPhoneInfos().get(i).getFlag());
				phone_info.put(info);
			}
			jo.put("phone_info", phone_info);
			return jo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
