/*
 * Holds one banner as ContentParser.getBanners fills it; each field is the text of its element, or
 * null. Sponsor_Entity reuses it unchanged. Nothing is converted or validated, so dates and
 * coordinates stay strings.
 */
package com.zentenia.entity;

/**
 * Holds one banner row with every value kept as a String.
 */
public class Banner_Entity {

	private String banner_id;
	/**
	 * The text of C.TYPE; the banner table stores it in a NUMERIC column.
	 */
	private String type;
	private String image;
	private String full_image;
	private String phone;
	private String email;
	private String website;
	/**
	 * Coordinates are text and must be parsed before they can be used as numbers; a null or
	 * non-numeric value fails at that point.
	 */
	private String latitude;
	private String longitude;
	private String entry_date;
	/**
	 * Start and expiry dates are text; nothing here compares them with the current date.
	 */
	private String start_date;
	private String expiry_date;
	private String lastChange;
	/**
	 * The feed's LastChangeType code as text; neither the banner nor the sponsor table has a
	 * column for it.
	 */
	private String lastChangeType;

	public String getBanner_id() {
		return banner_id;
	}

	public void setBanner_id(String banner_id) {
		this.banner_id = banner_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFull_Image() {
		return full_image;
	}

	public void setFull_Image(String full_image) {
		this.full_image = full_image;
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

	public String getStart_Date() {
		return start_date;
	}

	public void setStart_Date(String start_date) {
		this.start_date = start_date;
	}

	public String getExpiry_Date() {
		return expiry_date;
	}

	public void setExpiry_Date(String expiry_date) {
		this.expiry_date = expiry_date;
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
