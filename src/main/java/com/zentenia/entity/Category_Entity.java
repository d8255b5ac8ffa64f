/*
 * Holds one category as ContentParser.getCategories fills it; every value is element text, or null
 * when the element is absent.
 */
package com.zentenia.entity;

/**
 * Holds one category row with every value kept as a String.
 */
public class Category_Entity {

	private String category_id;
	private String company_id;
	private String category_name;
	/**
	 * Filled from the C.PICTURE element.
	 */
	private String photo;
	private String entry_date;
	private String lastChange;
	/**
	 * Holds the LastChangeType text, which the categories table has no column for.
	 */
	private String lastChangeType;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCategory_Name() {
		return category_name;
	}

	public void setCategory_Name(String category_name) {
		this.category_name = category_name;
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
