/*
 * Holds one SIM slot's IMSI, MSISDN and in-use flag. A new instance is unused with both numbers
 * null, and toString prints the three values as labelled lines.
 */
package com.lanbemex.duosim3;

public class SlotInfo {
	private String IMSI;
	private String MSISDN;
	private boolean inUsed;

	public SlotInfo() {
		this.setInUsed(false);
		this.setIMSI(null);
		this.setMSISDN(null);
	}

	@Override
	public String toString() {
		return "InUsed: " + this.inUsed + "\nIMSI: " + this.IMSI
				+ "\nMSISDN: " + this.MSISDN;
	}

	public boolean isInUsed() {
		return inUsed;
	}

	public void setInUsed(boolean inUsed) {
		this.inUsed = inUsed;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}

	public String getMSISDN() {
		return MSISDN;
	}

	public void setMSISDN(String mSISDN) {
		MSISDN = mSISDN;
	}

}
