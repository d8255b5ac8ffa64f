/*
 * Pairs a country name with its code; ContentParser fills both from the Country and Code elements,
 * and either may be null.
 */
package com.zentenia.entity;

/**
 * Holds one country with its dialling code.
 */
public class Country_Entity {

	private String country;
	private String code;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
