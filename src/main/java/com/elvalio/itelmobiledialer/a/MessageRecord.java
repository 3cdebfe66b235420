package com.elvalio.itelmobiledialer.a;

public final class MessageRecord
{

	/**
	 * message type, stored as messagetype
	 */
	public short type;
	public String number;
	public long date;
	public long id;
	public String content;
	/**
	 * 0 while a received message is unread
	 */
	public short notification;
	
	/**
	 * Defaults match the messages column default of type 2, and notification 0.
	 */
	public MessageRecord()
	{
		type=2;
		notification = 0;
	}
}
