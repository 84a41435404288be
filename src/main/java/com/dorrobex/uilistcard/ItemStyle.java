/*
 * Holds the colors, sizes and heights that ContactsListAdapter applies to rows, filled by
 * initStyle from the optional "styles" JSON of a module call. initStyle resets the section title
 * and item fields to fixed defaults, then overrides them from "sectionTitle" and "item" objects
 * when present. The adapter reads the results through getters and public fields on each bind.
 */
package com.dorrobex.uilistcard;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

public class ItemStyle {

	private int sectionTitleBgColor;
	private int sectionTitleTxtColor;
	/**
	 * Text sizes go to TextView.setTextSize, which reads them as sp; heights are dp, converted by
	 * the adapter.
	 */
	private int sectionTitleTxtSize;
	private int sectionTitleHeight;
	private int itemBgColor;
	private int itemActiveBgColor;
	private int itemTxtColor;
	private int itemTxtSize;
	private int itemHeight;
    /**
     * initStyle never resets these customer fields, so they keep these defaults until an "item"
     * object is given; width and height are held in pixels, unlike itemHeight.
     */
    public int itemCustomerColor = UZUtility.parseCssColor("#000");
    public int itemCustomerSize = 14;
    public int itemCustomerWidth = UZUtility.dipToPix(10);
    public int itemCustomerHeight = UZUtility.dipToPix(10);
	/**
	 * 0 is a fully transparent color and stays so when no "styles" object is supplied.
	 */
	public int backgroudColor = 0;

 	public void initStyle(UZModuleContext moduleContext) {
		// Resetting here makes a repeated call without some keys fall back to defaults for these
		// fields.
		sectionTitleBgColor = UZUtility.parseCssColor("#eee");
		sectionTitleTxtColor = UZUtility.parseCssColor("#000000");
		sectionTitleTxtSize = 12;
		sectionTitleHeight = 25;

		itemBgColor = UZUtility.parseCssColor("#FFFFFF");
		itemActiveBgColor = UZUtility.parseCssColor("#696969");
		itemTxtColor = UZUtility.parseCssColor("#000");
		itemTxtSize = 14;
		itemHeight = 40;

		JSONObject jsonObject = moduleContext.optJSONObject("styles");
 		if (null != jsonObject) {

			backgroudColor = UZUtility.parseCssColor(jsonObject.optString("backgroudColor", "rgba(0,0,0,0)"));

			JSONObject sectionTitleObject = jsonObject.optJSONObject("sectionTitle");

			if (null != sectionTitleObject) {
				// Colors fall back to the same literals as the defaults; sizes and heights fall
				// back to the values just set.
				sectionTitleBgColor = UZUtility.parseCssColor(sectionTitleObject.optString("bgColor", "#eee"));
				sectionTitleTxtColor = UZUtility.parseCssColor(sectionTitleObject.optString("color", "#000000"));
				sectionTitleTxtSize = sectionTitleObject.optInt("size", sectionTitleTxtSize);
				sectionTitleHeight = sectionTitleObject.optInt("height", sectionTitleHeight);
			}

			JSONObject itemObject = jsonObject.optJSONObject("item");
			if (null != itemObject) {
				itemBgColor = UZUtility.parseCssColor(itemObject.optString("bgColor", "#FFFFFF"));
				itemActiveBgColor = UZUtility.parseCssColor(itemObject.optString("activeBgColor", "#696969"));
				itemTxtColor = UZUtility.parseCssColor(itemObject.optString("color", "#000"));
				itemTxtSize = itemObject.optInt("size", itemTxtSize);
				itemHeight = itemObject.optInt("height", itemHeight);
                itemCustomerColor = UZUtility.parseCssColor(itemObject.optString("customerColor", "#000"));
                itemCustomerSize= itemObject.optInt("customerSize", 14);
                // dipToPix is applied here, so the adapter uses width and height directly as
                // pixels.
                itemCustomerWidth = UZUtility.dipToPix(itemObject.optInt("customerWidth", 10));
                itemCustomerHeight = UZUtility.dipToPix(itemObject.optInt("customerHeight", 10));
			}
 		}
	}

	public int getSectionTitleBgColor() {
		return sectionTitleBgColor;
	}

	/**
	 * The adapter reads these on every getView, so a new value shows on rows bound afterwards.
	 */
	public void setSectionTitleBgColor(int sectionTitleBgColor) {
		this.sectionTitleBgColor = sectionTitleBgColor;
	}

	public int getSectionTitleTxtColor() {
		return sectionTitleTxtColor;
	}

	public void setSectionTitleTxtColor(int sectionTitleTxtColor) {
		this.sectionTitleTxtColor = sectionTitleTxtColor;
	}

	public int getSectionTitleTxtSize() {
		return sectionTitleTxtSize;
	}

	public void setSectionTitleTxtSize(int sectionTitleTxtSize) {
		this.sectionTitleTxtSize = sectionTitleTxtSize;
	}

	public int getSectionTitleHeight() {
		return sectionTitleHeight;
	}

	public void setSectionTitleHeight(int sectionTitleHeight) {
		this.sectionTitleHeight = sectionTitleHeight;
	}

	public int getItemBgColor() {
		return itemBgColor;
	}

	public void setItemBgColor(int itemBgColor) {
		this.itemBgColor = itemBgColor;
	}

	public int getItemTxtColor() {
		return itemTxtColor;
	}

	public void setItemTxtColor(int itemTxtColor) {
		this.itemTxtColor = itemTxtColor;
	}

	public int getItemTxtSize() {
		return itemTxtSize;
	}

	public void setItemTxtSize(int itemTxtSize) {
		this.itemTxtSize = itemTxtSize;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getItemActiveBgColor() {
		return itemActiveBgColor;
	}

	public void setItemActiveBgColor(int itemActiveBgColor) {
		this.itemActiveBgColor = itemActiveBgColor;
	}

}
