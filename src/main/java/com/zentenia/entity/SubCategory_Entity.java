/*
 * Holds one subcategory record as seven String fields: ids, name, photo, last-change values and
 * entry date. Each field has a plain getter and setter. No value is converted or checked here, so
 * every value has the format the caller stored.
 */
package com.zentenia.entity;

public class SubCategory_Entity {

	private String subcategory_id;
	private String category_id;
	private String subcategory_name;
	private String photo;
	private String lastChange;
	private String lastChangeType;
	private String entry_date;

	public String getSubCategory_id() {
		return subcategory_id;
	}

	public void setSubCategory_id(String subcategory_id) {
		this.subcategory_id = subcategory_id;
	}

	/**
	 * This getter is spelled getCategroy_id while the setter is setCategory_id. Use each name as
	 * written.
	 */
	public String getCategroy_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getSubCategory_Name() {
		return subcategory_name;
	}

	public void setSubCategory_Name(String subcategory_name) {
		this.subcategory_name = subcategory_name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public String getEntry_Date() {
		return entry_date;
	}

	public void setEntry_Date(String entry_date) {
		this.entry_date = entry_date;
	}

	/**
	 * lastChange and lastChangeType are stored as given, with no link between them enforced here.
	 */
	public String getLastChange() {
		return lastChange;
	}

	public void setLastChange(String lastChange) {
		this.lastChange = lastChange;
	}

	public String getLastChangeType() {
		return lastChangeType;
	}

	public void setLastChangeType(String lastChangeType) {
		this.lastChangeType = lastChangeType;
	}
}
