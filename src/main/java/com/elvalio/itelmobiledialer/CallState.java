/*
 * Integer constants for SipClient.callState. Each non-zero value equals the SIP status code it
 * mirrors, so READY is the only value that is not a status.
 */
package com.elvalio.itelmobiledialer;

/**
 * Values of SipClient.callState: READY when no call is up, SIP status codes for the call's
 * progress (_200_OK = connected).
 */
public final class CallState {
	public static final int READY = 0;
	public static final int _100_TRYING = 100;
	public static final int _180_RINGING = 180;
	public static final int _200_OK = 200;
}
