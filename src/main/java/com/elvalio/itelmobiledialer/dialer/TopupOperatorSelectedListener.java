/*
 * Spinner selection handler that stores the chosen operator's itemId and label and then calls
 * updateTopupOptions, so the topup options follow every change of operator.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.AdapterView;

final class TopupOperatorSelectedListener implements AdapterView.OnItemSelectedListener {
    final TopupAcitivty activity;

    private TopupOperatorSelectedListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    TopupOperatorSelectedListener(TopupAcitivty activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes operators directly, matching the order the operator spinner adapter
        // serves.
        TopupListItem selected = this.activity.operators.get(position);
        this.activity.selectedOperatorId = selected.itemId;
        this.activity.selectedOperatorName = selected.label;
        this.activity.updateTopupOptions();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // -1 marks that no operator is chosen, and updateTopupOptions still runs after the id is
        // cleared; selectedOperatorName keeps its old value.
        this.activity.selectedOperatorId = -1;
        this.activity.updateTopupOptions();
    }
}
