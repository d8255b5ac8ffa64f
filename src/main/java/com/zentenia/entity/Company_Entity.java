/*
 * Holds one company as ContentParser.getCompanies fills it: each field is its element's text, or
 * null when the row lacks that element. Values are neither trimmed nor converted, so callers see
 * exactly what the feed sent.
 */
package com.zentenia.entity;

/**
 * Holds one company row with every value kept as a String.
 */
public class Company_Entity {

	/**
	 * The C.ID text, kept as a String, just as the companies table stores it.
	 */
	private String company_id;
	private String company_name;
	private String details;
	/**
	 * The C.LOGO text, exactly as sent.
	 */
	private String logo;
	private String phone;
	private String email;
	private String website;
	private String facebook;
	private String twitter;
	private String instegram;
	/**
	 * Latitude and longitude stay text; a caller must parse them, and a null or non-numeric value
	 * fails there.
	 */
	private String latitude;
	private String longitude;
	private String entry_date;
	private String lastChange;
	/**
	 * Read from the LastChangeType element; the companies table has no column for it, so the value
	 * lives only in this object.
	 */
	private String lastChangeType;

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_Name() {
		return company_name;
	}

	public void setCompany_Name(String company_name) {
		this.company_name = company_name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getInstegram() {
		return instegram;
	}

	public void setInstegram(String instegram) {
		this.instegram = instegram;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * The getter is spelled getLongtitude while the setter is setLongitude. Both use
	 * longitude.
	 */
	public String getLongtitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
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
