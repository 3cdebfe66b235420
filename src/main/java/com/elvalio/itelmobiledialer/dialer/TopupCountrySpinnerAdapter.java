/*
 * Spinner adapter that reads activity.countries on every call, so it reflects the list's current
 * contents. Closed rows and drop-down rows differ only in layout: spinner_item or
 * spinner_dropdown_item.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class TopupCountrySpinnerAdapter extends BaseAdapter {
    final TopupAcitivty activity;

    private TopupCountrySpinnerAdapter(TopupAcitivty activity) {
        this.activity = activity;
    }

    TopupCountrySpinnerAdapter(TopupAcitivty activity, byte unused) {
        this(activity);
    }

    /**
     * A recycled convertView is reused and only its text is replaced; both layouts need a TextView
     * as their root or the cast throws. Inflating with a null parent leaves the XML root's layout
     * params unapplied.
     */
    private View createItemView(int position, View convertView, ViewGroup parent, int layoutId) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        ((TextView) view).setText(this.activity.countries.get(position).label);
        return view;
    }

    public final int getCount() {
        return this.activity.countries.size();
    }

    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, R.layout.spinner_dropdown_item);
    }

    public final Object getItem(int position) {
        return this.activity.countries.get(position);
    }

    /**
     * Returns the position, not the country's itemId, so the id passed to selection listeners is a
     * list index.
     */
    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, R.layout.spinner_item);
    }
}
