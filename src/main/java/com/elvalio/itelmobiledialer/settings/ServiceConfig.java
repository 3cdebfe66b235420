/*
 * Holds the profile values that updateProfile parsed from the web-service reply. The object is
 * built once with every field and afterwards only read. Any field may be null when the reply
 * lacked that element.
 */
package com.elvalio.itelmobiledialer.settings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The account profile, written by updateProfile as a serialized object to the private file
 * XMLValues and read back by the dialer and the settings screens. The list elements are Strings.
 */
public class ServiceConfig implements Serializable
{
	/**
	 * Kept fixed so that an XMLValues file written earlier still deserializes after the class is
	 * rebuilt with the same fields.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String tip;
	private ArrayList<CharSequence> lanAccesses;
	private ArrayList<CharSequence> pinKeys;
	private String checkUpdate;
	private String myAccount;

	public ServiceConfig(String username, String password, String tip, ArrayList<CharSequence> lanAccesses,
			ArrayList<CharSequence> pinKeys, String checkUpdate, String myAccount)
	{
		this.username = username;
		this.password = password;
		this.tip = tip;
		this.lanAccesses = lanAccesses;
		this.pinKeys = pinKeys;
		this.checkUpdate = checkUpdate;
		this.myAccount = myAccount;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public String getTip()
	{
		return tip;
	}

	public ArrayList<CharSequence> getLanAccesses()
	{
		// Returns the stored list itself, not a copy, so a caller's change to it also changes this
		// profile.
		return lanAccesses;
	}

	public ArrayList<CharSequence> getPinKeys()
	{
		return pinKeys;
	}

	public String getCheckUpdate()
	{
		return checkUpdate;
	}

	public String getMyAccount()
	{
		return myAccount;
	}
}
