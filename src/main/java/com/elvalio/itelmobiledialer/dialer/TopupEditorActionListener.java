/*
 * Editor action handler for a topup text field: the Go action runs onNext1 with a null view and is
 * reported as handled, while the KeyEvent itself is never examined.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class TopupEditorActionListener implements TextView.OnEditorActionListener {
    final TopupAcitivty activity;

    TopupEditorActionListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning false leaves other actions to default handling.
        if (actionId != EditorInfo.IME_ACTION_GO) {
            return false;
        }
        this.activity.onNext1(null);
        return true;
    }
}
