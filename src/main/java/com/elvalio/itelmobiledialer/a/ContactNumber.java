/*
 * A plain holder for one of a contact's numbers, filled through the constructor; ContactManager
 * reads only number.
 */
package com.elvalio.itelmobiledialer.a;

/**
 * One phone number of a contact: the number, its type label and its Phone.TYPE code.
 */
public final class ContactNumber
{
	public String number;
	public String type;
	public int typeId;

	public ContactNumber(String number, String type, int typeId)
	{
		this.number = number;
		this.type = type;
		this.typeId = typeId;
	}
}
