/*
 * A plain mutable holder for a contact. The one-argument constructor leaves the name null until
 * setName is called.
 */
package com.quadalin.HDCallerID;

/** Holds a contact's name and number. */
public final class ContactInfo {
	private String name;
	private String number;

	public ContactInfo() {
	}

	public ContactInfo(String number) {
		this.number = number;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setNumber(String number) {
		this.number = number;
	}

	public final String getName() {
		return name;
	}

	public final String getNumber() {
		return number;
	}
}
