package com.lanbemex.duosim3;

/**
 * Card status as the card reports it (proCardInfoResponse): activation, slot counts, the slot in
 * use and the preload status; a new instance is not activated, with every count at 0.
 */
public class CardInfo {
	private boolean activated;
	private int usedSlot;
	/**
	 * Includes the pseudo slot, so the last slot index is one less: a total of 4 puts the last
	 * slot at 3.
	 */
	private int totalSlot;
	/**
	 * An index, not a count like the fields around it. 0xFF stands for the home profile rather
	 * than a slot, so check isQueen first.
	 */
	private int currentUsedSlot;
	private boolean queen;
	private int preloadStatus;

	/**
	 * @return whether the card has been activated
	 */
	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	/**
	 * @return the number of slots holding a profile
	 */
	public int getUsedSlot() {
		return usedSlot;
	}

	public void setUsedSlot(int usedSlot) {
		this.usedSlot = usedSlot;
	}

	/**
	 * @return the number of slots, the pseudo slot included
	 */
	public int getTotalSlot() {
		return totalSlot;
	}

	public void setTotalSlot(int totalSlot) {
		this.totalSlot = totalSlot;
	}

	/**
	 * @return the slot in use; 0xFF while the home (queen) profile is in use
	 */
	public int getCurrentUsedSlot() {
		return currentUsedSlot;
	}

	public void setCurrentUsedSlot(int currentUsedSlot) {
		this.currentUsedSlot = currentUsedSlot;
	}

	/**
	 * @return whether the home (queen) profile is in use
	 */
	public boolean isQueen() {
		return queen;
	}

	public void setQueen(boolean queen) {
		this.queen = queen;
	}

	/**
	 * @return the card's preload status byte
	 */
	public int getPreloadStatus() {
		return preloadStatus;
	}

	public void setPreloadStatus(int preloadStatus) {
		this.preloadStatus = preloadStatus;
	}
}
