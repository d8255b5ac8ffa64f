/*
 * A plain holder for one ad, with String fields and get/set pairs and no checks or conversion.
 * ContentParser.getAdvertisment fills it from a feed row, so each field is the element's text, or
 * null when the row lacks that element. Fields that parser never sets stay null.
 */
package com.zentenia.entity;

/**
 * Holds one advertisement row with every value kept as a String.
 */
public class Advertisement_Entity {

	/**
	 * The ad's own id, taken from C.ID.
	 */
	private String id;
	/**
	 * The user, company, category and subcategory ids below are raw feed text; nothing here checks
	 * that they match existing rows.
	 */
	private String user_id;
	private String company_id;
	private String category_id;
	private String subcategory_id;
	/**
	 * Filled from the C.DISCRIPTION element.
	 */
	private String description;
	/**
	 * Kept as text, so any number format or currency is exactly what the feed sent.
	 */
	private String price;
	private String phone;
	/**
	 * getAdvertisment does not set email, website, twitter or facebook, so after parsing they are
	 * null.
	 */
	private String email;
	private String website;
	private String twitter;
	private String facebook;
	private String instegram;
	private String latitude;
	private String longitude;
	private String smallLogo;
	/**
	 * Holds up to four photo names. A row without C.FILENAME3 leaves file_name3 null, while the
	 * others keep their text.
	 */
	private String file_name1;
	private String file_name2;
	private String file_name3;
	private String file_name4;
	/**
	 * Sold and approved keep the feed's text rather than booleans, so callers compare strings such
	 * as "true".
	 */
	private String sold;
	private String approved;
	/**
	 * Both dates are server text, never parsed here.
	 */
	private String entry_date;
	private String lastChange;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getSubCategory_id() {
		return subcategory_id;
	}

	public void setSubCategory_id(String subcategory_id) {
		this.subcategory_id = subcategory_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public void setInstegram(String instegram) {
		this.instegram = instegram;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}

	public String getFile_name1() {
		return file_name1;
	}

	public void setFile_name1(String file_name1) {
		this.file_name1 = file_name1;
	}

	public String getFile_name2() {
		return file_name2;
	}

	public void setFile_name2(String file_name2) {
		this.file_name2 = file_name2;
	}

	public String getFile_name3() {
		return file_name3;
	}

	public void setFile_name3(String file_name3) {
		this.file_name3 = file_name3;
	}

	public String getFile_name4() {
		return file_name4;
	}

	public void setFile_name4(String file_name4) {
		this.file_name4 = file_name4;
	}

	public String getSold() {
		return sold;
	}

	public void setSold(String sold) {
		this.sold = sold;
	}

	public String getApproved() {
		return approved;
	}

	public void setApproved(String approved) {
		this.approved = approved;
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
}
