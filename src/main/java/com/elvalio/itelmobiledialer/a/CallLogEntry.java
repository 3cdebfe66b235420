/*
 * A plain data row for the call log; SipClient fills it from the finished call before inserting
 * it.
 */
package com.elvalio.itelmobiledialer.a;

/**
 * One log row. type: 0 outgoing, 1 incoming, 2 missed, 3 call-through via an access number;
 * duration in seconds.
 */
public final class CallLogEntry
{
	public String name;
	public String number;
	public int type;
	public long date;
	public long duration;
}
