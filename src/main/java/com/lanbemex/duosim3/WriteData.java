package com.lanbemex.duosim3;

/**
 * Result of SimChannelApi.writeDataToSim: whether the card ran the profile, and the profile's
 * activate message ID, MSISDN and service order.
 */
public class WriteData {
	/**
	 * Independent of the profile strings below: each setter changes only its own field.
	 */
	private boolean success;
	private String activateMessageId;
	private String msisdn;
	private String serviceOrder;

	/**
	 * @return whether the card ran the profile and reported success
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * @return the profile's activate message ID, or null when it has none
	 */
	public String getActivateMessageId() {
		return activateMessageId;
	}

	public void setActivateMessageId(String activateMessageId) {
		this.activateMessageId = activateMessageId;
	}

	/**
	 * @return the profile's MSISDN
	 */
	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * @return the profile's service order
	 */
	public String getServiceOrder() {
		return serviceOrder;
	}

	public void setServiceOrder(String serviceOrder) {
		this.serviceOrder = serviceOrder;
	}
}
