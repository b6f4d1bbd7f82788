package com.welrinor.pedigree;

/**
 * One address suggestion of the map picker: its name (key), city and district.
 */
public class Address {
	String key;
	String city;
	String district;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
