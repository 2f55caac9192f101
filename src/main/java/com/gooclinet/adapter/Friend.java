/*
 * Holds one friend's user id, account and display name. The id and account are fixed when it is
 * built; only the name can change, through setName.
 */
package com.gooclinet.adapter;

public class Friend {
	private final String fuserid;
	private final String faccount;
	private String fname;

	public Friend(String fuserid, String faccount, String fname) {
		this.fuserid = fuserid;
		this.faccount = faccount;
		this.fname = fname;
	}

	public String fuserid() {
		return fuserid;
	}

	public String faccount() {
		return faccount;
	}

	public String fname() {
		return fname;
	}

	public void setName(String name) {
		fname = name;
	}
}
