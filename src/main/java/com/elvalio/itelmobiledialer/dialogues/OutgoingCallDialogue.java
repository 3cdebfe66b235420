/*
 * Asks whether a dialed number from the "phonenumber" extra should be placed through this app or
 * through the system dialer. Yes brings ITelMobileDialerGUI to the front and broadcasts
 * "startcall" with the number reduced to digits, commas and '+'. No, which Back also triggers,
 * hands the number to the system with ACTION_CALL on a tel URI and clears
 * ITelMobileDialerGUI.interceptOutgoingCalls. Either choice finishes the dialog, and resume and
 * pause are reported to ActivityTracker.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.util.ActivityTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OutgoingCallDialogue extends Activity
{
    /**
     * Returns null only if UTF-8 is unsupported. Spaces become %20 and '+' becomes %2B, so "+1
     * 555" turns into "%2B1%20555", which the tel URI decodes back.
     */
    private static String urlEncode(CharSequence in)
    {
        String out = null;
        try
        {
            // The replace runs after encoding, so it only changes the '+' that URLEncoder wrote
            // for a space. A dialed '+' is already %2B at this point.
            out = URLEncoder.encode(in.toString(), "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return out;
    }
    /**
     * Set once in onCreate and read by both answers.
     */
    private String phoneNumber;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialogue_outgoing);
        setTitle(R.string.app_name);
        
        final TextView msg = (TextView) findViewById(R.id.msg);
        
        final Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phonenumber");
        // Unlike the incoming prompt, the label names the app, not the number.
        msg.setText("Do you want to make this call using " + getString(R.string.app_name));
        
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        
        switch (keyCode)
        {
            // Back behaves like No, so the call still goes out through the system dialer.
            case KeyEvent.KEYCODE_BACK:
                onNo(null);
                handled = true;
        }
        
        return handled;
    }
    
    public void onNo(final View v)
    {
        // ACTION_CALL places the call directly instead of only showing the number in a dialer.
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + urlEncode(phoneNumber)));
        startActivity(intent);
        // Static flag on ITelMobileDialerGUI. It is set to false once this number has been handed
        // to the system call intent.
        ITelMobileDialerGUI.interceptOutgoingCalls = false;
        finish();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        ActivityTracker.activityPaused();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityTracker.activityResumed();
    }
    
    public void onYes(final View v)
    {
        
        final Intent intent = new Intent(this, ITelMobileDialerGUI.class);
        // SINGLE_TOP reuses the dialer screen if it is already on top, instead of stacking a new
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        
        // Keeps digits, ',' and '+', as the other senders of startcall do: "+1 (555) 010-2000"
        // becomes "+15550102000".
        final String num = phoneNumber.replaceAll("[^0-9,+]", "");
        
        // This is the same action IncomingCallDialogue uses for its answers. It is sent after
        // startActivity, so the dialer screen launch is already queued.
        final Intent callIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        callIntent.putExtra("startcall", num);
        LocalBroadcastManager.getInstance(this).sendBroadcast(callIntent);
        
        finish();
    }
    
}
