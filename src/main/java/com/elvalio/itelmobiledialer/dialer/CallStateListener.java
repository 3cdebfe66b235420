/*
 * Ends the app's answered call when the phone's own telephony goes off-hook, so a cellular call
 * taking the line drops the app call. GuiInitTask registers it for call-state changes. It reads
 * call state only through the GUI it was built with.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.CallState;

final class CallStateListener extends PhoneStateListener
{
    public final void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);
        if(state == TelephonyManager.CALL_STATE_OFFHOOK)
    	{
            // Only a call in state _200_OK is ended. A null sipClient is skipped, as is a call
            // still being set up.
            if( gui.sipClient != null && gui.sipClient.callState == CallState._200_OK)
	    	{
	    		gui.endCall();
	    		Toast.makeText(gui, gui.getString(R.string.app_name) + " call disconnected", 3000).show();
	    	}
    	}
    }

    private CallStateListener(ITelMobileDialerGUI gui)
    {
        this.gui = gui;
    }

    CallStateListener(ITelMobileDialerGUI gui, byte unused)
    {
        this(gui);
    }

    final ITelMobileDialerGUI gui;
}
