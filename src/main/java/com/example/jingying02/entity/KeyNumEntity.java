/*
 * Carries two counts as strings, the total and the used number; unlike the other entity classes,
 * it does not implement Serializable.
 */
package com.example.jingying02.entity;

//查询钥匙数量
public class KeyNumEntity {
	/**
	 * No arithmetic is done here, so a remaining count needs both strings parsed: "5" and "2" give
	 * 3.
	 */
	String number;
	String numberUsed;

	public KeyNumEntity() {
		super();
	}

	public KeyNumEntity(String number, String numberUsed) {
		super();
		this.number = number;
		this.numberUsed = numberUsed;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumberUsed() {
		return numberUsed;
	}

	public void setNumberUsed(String numberUsed) {
		this.numberUsed = numberUsed;
	}

}
