/*
 * Plain bean for one list row. It holds the display name, a phonetic spelling, position, custom
 * type and remark. It also holds where the row sits (key, section and index) and the contact JSON
 * it came from.
 */
package com.dorrobex.uilistcard;

import org.json.JSONObject;

public class Contact {

	private String name;
	private String phonetic;
	private String position;
	private String customType;
	private String remark;
	private String key;
	private int section;
	private int index;
	/**
	 * setContact keeps the caller's object by reference, so later edits to that JSONObject show
	 * through getContact.
	 */
	private JSONObject contact;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCustomType() {
		return customType;
	}

	public void setCustomType(String customType) {
		this.customType = customType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public JSONObject getContact() {
		return contact;
	}

	public void setContact(JSONObject contact) {
		this.contact = contact;
	}
}
