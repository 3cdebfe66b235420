package com.elvalio.itelmobiledialer.a;

/**
 * One topuplog row; status updates match on topupId, not _id.
 */
public final class TopupRecord {
	public int topupId;
	public String number;
	public String amount;
	public int status;	// 2 and 3 are treated as pending
	public long date;
}
