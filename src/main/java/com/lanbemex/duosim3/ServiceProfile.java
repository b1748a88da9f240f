/*
 * Parses a JSON reply into a service profile. When resultCode is 200 it reads serviceOrder and
 * msisdn. It walks the "sms" array, recording message ids by their "type" and Base64-decoding
 * every "apdu" in each message's "content" into one list. Any other resultCode leaves all fields
 * null. A JSONException is only printed, so fields set before the failure stay set.
 */
package com.lanbemex.duosim3;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceProfile {
	private String serviceOrder;
	private String msisdn;
	private String conditionMessageId;
	private String mustMessageId;
	private String activateMessageId;
	private List<byte[]> apdus;
	
	/**
	 * conditionMessageId and mustMessageId are not reset here; as fields they already start null.
	 */
	public ServiceProfile(String jsonData){
		setServiceOrder(null);
		setMsisdn(null);
		setActivateMessageId(null);
		setApdus(null);
		parseJson(jsonData);
	}
	
	private void parseJson(String jsonData){
		try {
			JSONObject jObj = new JSONObject(jsonData);
			
			// optInt returns 0 when resultCode is missing, so a missing code is treated like a
			// failed one.
			if(jObj.optInt("resultCode") == 200){
				List<byte[]> aL = new ArrayList<byte[]>();
				
				setServiceOrder(jObj.optString("serviceOrder"));
				
				JSONArray jArr = jObj.getJSONArray("sms");
				if(jArr != null){
					for(int i=0;i<jArr.length();i++){
						JSONObject msg = jArr.getJSONObject(i);
						if(msg != null){
							String messageId = msg.optString("messageId");
							String type = msg.optString("type");
							
							// Only the three known types set an id, and a later message of the
							// same type overwrites the earlier id. Content is collected for every
							// type.
							if(type.equals("must")){
								setMustMessageId(messageId);
							}else if(type.equals("condition")){
								setConditionMessageId(messageId);
							}else if(type.equals("activate")){
								setActivateMessageId(messageId);
							}
							
							JSONArray cJarr = msg.getJSONArray("content");
							if(cJarr != null){
								for(int z=0;z<cJarr.length();z++){
									JSONObject c = cJarr.getJSONObject(z);
									if(c != null){
										String apdu = c.optString("apdu");
										// APDUs are appended in message order, then content order,
										// into one flat list.
										aL.add(Base64.decode(apdu, Base64.DEFAULT));
									}
								}
							}
						}
					}
				}
				

				setMsisdn(jObj.optString("msisdn"));
				
				// Set only after the whole loop finishes, so apdus stays null if parsing throws
				// midway.
				setApdus(aL);
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * @return the serviceOrder
	 */
	public String getServiceOrder() {
		return serviceOrder;
	}

	/**
	 * @param serviceOrder the serviceOrder to set
	 */
	public void setServiceOrder(String serviceOrder) {
		this.serviceOrder = serviceOrder;
	}

	/**
	 * @return the msisdn
	 */
	public String getMsisdn() {
		return msisdn;
	}

	/**
	 * @param msisdn the msisdn to set
	 */
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * @return the conditionMessageId
	 */
	public String getConditionMessageId() {
		return conditionMessageId;
	}

	/**
	 * @param conditionMessageId the conditionMessageId to set
	 */
	public void setConditionMessageId(String conditionMessageId) {
		this.conditionMessageId = conditionMessageId;
	}

	/**
	 * @return the mustMessageId
	 */
	public String getMustMessageId() {
		return mustMessageId;
	}

	/**
	 * @param mustMessageId the mustMessageId to set
	 */
	public void setMustMessageId(String mustMessageId) {
		this.mustMessageId = mustMessageId;
	}

	public String getActivateMessageId() {
		return activateMessageId;
	}

	public void setActivateMessageId(String activateMessageId) {
		this.activateMessageId = activateMessageId;
	}

	/**
	 * @return the apdus
	 */
	public List<byte[]> getApdus() {
		return apdus;
	}

	/**
	 * @param apdus the apdus to set
	 */
	public void setApdus(List<byte[]> apdus) {
		this.apdus = apdus;
	}
	
}
