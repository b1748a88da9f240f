package com.lanbemex.duosim3;

/**
 * What SimChannelApi.getKingInfo reads from the card in one go: the master ID, the card status,
 * the last slot (the pseudo slot) and the IMSI in use.
 */
public class KingInfo {
	private String masterId;
	private CardInfo cardInfo;
	/**
	 * Its index comes from cardInfo's total slot count, so both belong to the same read of the
	 * card.
	 */
	private SlotInfo lastSlotInfo;
	private String currentImsi;

	/**
	 * @return the card's master ID in hex
	 */
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	/**
	 * @return the card status
	 */
	public CardInfo getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	/**
	 * @return the last slot, whose index is the total slot count less one
	 */
	public SlotInfo getLastSlotInfo() {
		return lastSlotInfo;
	}

	public void setLastSlotInfo(SlotInfo lastSlotInfo) {
		this.lastSlotInfo = lastSlotInfo;
	}

	/**
	 * @return the IMSI in use, or null when the card did not answer it
	 */
	public String getCurrentImsi() {
		return currentImsi;
	}

	public void setCurrentImsi(String currentImsi) {
		this.currentImsi = currentImsi;
	}
}
