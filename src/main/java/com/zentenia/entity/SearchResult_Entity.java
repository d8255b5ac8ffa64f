/*
 * Holds one search result record as eight String fields (id, category and subcategory ids, three
 * keywords, a notify value and an entry date). Each field has a getter and setter. Nothing here
 * parses or checks the values, so their format is whatever the caller stores.
 */
package com.zentenia.entity;

public class SearchResult_Entity {

	private String id;
	private String category_id;
	private String subcategory_id;
	private String keyword1;
	private String keyword2;
	private String keyword3;
	private String notify;
	private String entry_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setSubCategory_id(String subCategory_id) {
		this.subcategory_id = subCategory_id;
	}

	/**
	 * The getters use the spelling KeyWord while the setters use Keyword. Callers must use each
	 * name exactly as written.
	 */
	public String getKeyWord1() {
		return keyword1;
	}

	public void setKeyword1(String keyword1) {
		this.keyword1 = keyword1;
	}
	
	public String getKeyWord2() {
		return keyword2;
	}

	public void setKeyword2(String keyword2) {
		this.keyword2 = keyword2;
	}
	
	public String getKeyWord3() {
		return keyword3;
	}

	public void setKeyword3(String keyword3) {
		this.keyword3 = keyword3;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}
	
	/**
	 * The entry date is kept as text. Comparing or sorting dates needs the caller to parse it.
	 */
	public String getEntry_Date() {
		return entry_date;
	}

	public void setEntry_Date(String entry_date) {
		this.entry_date = entry_date;
	}
}
