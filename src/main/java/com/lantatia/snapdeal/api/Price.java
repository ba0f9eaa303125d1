/*
 * Holds three price values parsed from JSON, with 0 used for any missing or non-numeric key. It is
 * Serializable and has a no-argument constructor that leaves all three fields at 0.0.
 */
package com.lantatia.snapdeal.api;

import java.io.Serializable;

import org.json.JSONObject;

public class Price implements Serializable {
	private static final long serialVersionUID = 7060210544600464581L;
	
	public double price;
	public double msrp;
	public double salePrice;
	
	public Price(){
		
	}
	
	public Price(final double price,
			final double msrp,
			final double salePrice) {
		this.price = price;
		this.msrp = msrp;
		this.salePrice = salePrice;
	}
	
	/**
	 * A null object returns null. Otherwise parsing never fails, because optDouble returns the
	 * fallback 0 instead of throwing.
	 */
	public static Price fromJsonObject(JSONObject jsonObj) {
		return (jsonObj == null) ? null : 
			new Price(
			jsonObj.optDouble("price", 0),
			jsonObj.optDouble("msrp", 0),
			jsonObj.optDouble("sale_price", 0));

	}

}
