package com.elvalio.itelmobiledialer.dialer;

import android.view.KeyEvent;
import android.widget.TextView;

final class TopupEditorActionListener implements TextView.OnEditorActionListener {
    final TopupAcitivty activity;

    TopupEditorActionListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 2 is EditorInfo.IME_ACTION_GO. Returning false leaves other actions to default handling.
        if (actionId != 2) {
            return false;
        }
        this.activity.onNext1(null);
        return true;
    }
}
