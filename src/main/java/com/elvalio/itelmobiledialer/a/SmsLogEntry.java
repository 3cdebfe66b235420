/*
 * A plain SMS log row; SipClient sets date from System.currentTimeMillis.
 */
package com.elvalio.itelmobiledialer.a;

/**
 * One sms_log row. type: 0 sent, 1 failed.
 */
public final class SmsLogEntry
{
	public String number;
	public long date;
	public int type;
	public String content;
}
