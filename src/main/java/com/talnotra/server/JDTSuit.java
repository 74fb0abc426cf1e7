/*
 * Suit record filled by Gson, whose colour choice is view state only. selectedColor is transient,
 * so Gson neither reads nor writes it, and getSelectedColor falls back to the first listed colour.
 */
package com.talnotra.server;

import java.util.ArrayList;

/**
 * A phone bundle from /edu/suit/getList, with the colour chosen on its card.
 */
public class JDTSuit {

	private String _id;
	private String suitName;
	private String price;
	private String oldprice;
	private String backupInfo;
	private String imgUrl;
	/**
	 * Starts empty so that getSelectedColor can call isEmpty even when the JSON has no colors key.
	 */
	private ArrayList<String> colors = new ArrayList<String>();
	private transient String selectedColor;

	public String get_id() {
		return _id;
	}

	public String getSuitName() {
		return suitName;
	}

	public String getPrice() {
		return price;
	}

	public String getOldprice() {
		return oldprice;
	}

	public String getBackupInfo() {
		return backupInfo;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public ArrayList<String> getColors() {
		return colors;
	}

	/** The colour tapped on the card; until then the first colour. */
	public String getSelectedColor() {
		// With no colours and no choice, the result is null.
		if (selectedColor == null && !colors.isEmpty()) {
			return colors.get(0);
		}
		return selectedColor;
	}

	public void setSelectedColor(String selectedColor) {
		this.selectedColor = selectedColor;
	}
}
