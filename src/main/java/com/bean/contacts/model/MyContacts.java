/*
 * Holds one address-book contact: its id, name, phone numbers and e-mail addresses. Only the phone
 * list can be read back; toString shows every field.
 */
package com.bean.contacts.model;

import java.util.List;

/**
 * One contact of the phone's address book.
 */
public class MyContacts {
	private int id;
	private String name;
	private List<String> phones;
	private List<String> emails;

	public void set_id(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	@Override
	public String toString() {
		// The lists print through their own toString, and a list never set prints as "null".
		return "MyContacts [id=" + id + ", name=" + name + ", phones=" + phones + ", emails=" + emails + "]";
	}
}
