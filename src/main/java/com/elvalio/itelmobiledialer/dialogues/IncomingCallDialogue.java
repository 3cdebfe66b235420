/*
 * Shows an incoming-call prompt for the number in the launching intent's "phonenumber" extra and
 * sends the user's answer as a local broadcast on the dialer GUI action. Accepting opens the call
 * screen first and then broadcasts "acceptcall". Rejecting, by button or by Back, broadcasts
 * "rejectcall". Both answers close the prompt. Window flags let the prompt wake the screen and
 * appear over the lock screen, and onDestroy re-enables the keyguard. A DialerReceiver listens on
 * a separate dialer action from onCreate to onDestroy.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.util.ActivityTracker;

public class IncomingCallDialogue extends Activity
{
    /**
     * Built with this activity at construction. It is registered in onCreate and unregistered in
     * onDestroy, so the two calls stay paired.
     */
    private BroadcastReceiver dialerReceiver = new DialerReceiver(this);
    
    private String phoneNumber;
    
    /**
     * Both answers use one action and carry the number under a key that names the decision,
     * "acceptcall" or "rejectcall".
     */
    private void sendDialerBroadcast(final String key, final String value)
    {
        final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialogue_incoming);
        setTitle(R.string.app_name);
        
        final TextView msg = (TextView) findViewById(R.id.msg);
        
        final Intent intent = getIntent();
        // Read once here and sent with either answer. A missing extra leaves it null, and the
        // label then reads "Incoming Call From null".
        phoneNumber = intent.getStringExtra("phonenumber");
        msg.setText("Incoming Call From " + phoneNumber);
        
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        
        // Together these four flags turn the screen on, keep it on, show the activity above the
        // lock screen and dismiss a non-secure keyguard while the prompt is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
        
        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A new lock handle under the "MyApp" tag is taken here only to call reenableKeyguard.
        KeyguardLock lock = keyguardManager.newKeyguardLock("MyApp");
        lock.reenableKeyguard();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        
        switch (keyCode)
        {
            // Back counts as a rejection, so the dialer still gets an answer. Other keys return
            // false without calling super.
            case KeyEvent.KEYCODE_BACK:
                onNo(null);
                handled = true;
        }
        
        return handled;
    }
    
    /**
     * v is not read, which is why the Back path can pass null.
     */
    public void onNo(final View v)
    {
        sendDialerBroadcast("rejectcall", phoneNumber);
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
    
    /**
     * The call screen is started with the number and origin markers before "acceptcall" is
     * broadcast, and the prompt closes last.
     */
    public void onYes(final View v)
    {
        final Intent i = new Intent(this, CallFrameGUIActivity.class);
        
        i.putExtra("from_dialer", "incoming");
        i.putExtra("number", phoneNumber);
        i.putExtra("fromDialogue", true);
        startActivity(i);
        sendDialerBroadcast("acceptcall", phoneNumber);
        finish();
    }
}
