/*
 * Click handler that sends a number to the dialer screen through a local broadcast and then
 * finishes the owner fragment's activity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.view.View;

final class DialNumberClickListener implements View.OnClickListener {
    final VoipCallLogAdapter owner;
    private final String number;

    DialNumberClickListener(VoipCallLogAdapter owner, String number) {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Keeps only digits, commas and plus signs, so "+1 (012) 345-678" becomes "+1012345678".
        intent.putExtra("shownumber", number.replaceAll("[^0-9,+]", ""));
        android.support.v4.content.LocalBroadcastManager.getInstance(owner.fragment.getActivity()).sendBroadcast(intent);
        owner.fragment.getActivity().finish();
    }
}
