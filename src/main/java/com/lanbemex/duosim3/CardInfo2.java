package com.lanbemex.duosim3;

/**
 * Classifies the reply to the card probe command by its hex prefix and keeps the reply split into
 * "2D"-separated fields.
 */
public class CardInfo2 {

	public static final int CARD_NONE = -1;
	public static final int CARD_OTI = 0;
	public static final int CARD_JAVA = 1;

	private static final String OTI_HEX = "4F5449";
	private static final String JAVA_OTI_HEX = "4F54492D4A4353";

	private int cardType = CARD_NONE;
	private String[] parts;

	public CardInfo2() {
	}
	
	public CardInfo2(byte[] b) {
		this();
		parse(b);
	}

	public void parse(byte[] b) {
		String hex = SmartCardUtils.ByteArrayToHexString(b);
		
		// The Java prefix begins with the OTI prefix, so it must be tested first or Java cards
		// would be typed as OTI.
		if (hex.startsWith(JAVA_OTI_HEX)) {
			setCardType(CARD_JAVA);
		} else if (hex.startsWith(OTI_HEX)) {
			setCardType(CARD_OTI);
		}
		// cardType is left as it was when neither prefix matches, so reusing an instance can keep
		// an earlier type.
		// Split only at whole "2D" bytes: \G and the byte pairs keep each match on a byte boundary.
		setParts(hex.replaceAll("\\G((?:..)*?)2D", "$1-").split("-"));
	}

	public int getCardType() {
		return cardType;
	}

	private void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String[] getParts() {
		return parts;
	}

	private void setParts(String[] parts) {
		this.parts = parts;
	}

}
