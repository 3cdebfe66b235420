/*
 * Builds the main dialer screen. It sets the layout, may show a tip dialog, opens the call-history
 * database, wires long-click handlers, caches views into GUI fields and then registers the
 * call-state listener. The view lookups must come after setContentView, and every cached field is
 * set before initViews and refreshStatus run.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.a.DialerDatabase;

final class GuiInitTask implements Runnable {
    private GuiInitTask(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    GuiInitTask(ITelMobileDialerGUI gui, byte unused) {
        this(gui);
    }

    public final void run() {
        gui.setContentView(R.layout.main);

        // The tip dialog (id 30) shows only when the show_tip setting is true, which is the
        // default, and the config file has a non-empty tip. The null checks keep getTip from being
        // called on a missing config.
        if (gui.settings.getBoolean("show_tip", true) && gui.configDataFile != null && gui.configDataFile.getTip() != null && gui.configDataFile.getTip().length() != 0)
            gui.showDialog(30);

        gui.numberHistory = DialerDatabase.getInstance(gui);
        // Past calls are cleared every time the screen is built.
        gui.numberHistory.deleteAllPastCalls();
        gui.findViewById(R.id.delete).setOnLongClickListener(gui);
        gui.findViewById(R.id.button_0).setOnLongClickListener(gui);
        Configuration configuration = gui.getResources().getConfiguration();
        // With a hardware keyboard in landscape, the on-screen keypad is hidden.
        if (configuration.keyboard != Configuration.KEYBOARD_NOKEYS &&
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            gui.findViewById(R.id.keypad).setVisibility(View.GONE);
        gui.statusImage = (ImageView)gui.findViewById(R.id.registration_status);
        gui.callButton = gui.findViewById(R.id.call);
        gui.callButton.setEnabled(true);
        gui.displayTextView = (DynamicTextView) gui.findViewById(R.id.operator);
        gui.statusTextView = (TextView)gui.findViewById(R.id.info);
        gui.numberView = (NumberView)gui.findViewById(R.id.number);
        gui.displaySecondaryView = (DynamicTextView) gui.findViewById(R.id.website);
        gui.numberView.requestFocus();
        gui.initViews();
        // After the status refresh, the next statement registers callStateListener so that
        // off-hook changes reach it.
        gui.refreshStatus();
        ((TelephonyManager) gui.getSystemService(Context.TELEPHONY_SERVICE)).listen(gui.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    final ITelMobileDialerGUI gui;
}
