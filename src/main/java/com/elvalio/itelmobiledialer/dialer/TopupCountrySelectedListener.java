/*
 * Spinner selection handler that copies the chosen country's itemId and label from
 * activity.countries into the activity's selection fields.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.AdapterView;

final class TopupCountrySelectedListener implements AdapterView.OnItemSelectedListener {
    final TopupAcitivty activity;

    private TopupCountrySelectedListener(TopupAcitivty activity) {
        this.activity = activity;
    }

    TopupCountrySelectedListener(TopupAcitivty activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes countries directly because the country spinner adapter serves that same
        // list in the same order.
        TopupListItem selected = this.activity.countries.get(position);
        this.activity.selectedCountryId = selected.itemId;
        this.activity.selectedCountryName = selected.label;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // -1 marks that no country is chosen; selectedCountryName keeps its previous value.
        this.activity.selectedCountryId = -1;
    }
}
