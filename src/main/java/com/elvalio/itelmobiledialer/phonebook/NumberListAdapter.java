/*
 * Shows a contact's phone numbers, one row per ContactNumber with the number, its type label, and
 * call and SMS buttons. Rows are recycled: a row is inflated only when the list passes no
 * convertView, and its NumberViewHolder travels in the view tag. Each bind attaches new call and
 * SMS listeners that carry that row's number.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.a.ContactNumber;

import java.util.ArrayList;

final class NumberListAdapter extends ArrayAdapter<ContactNumber> {
	final ShowDetailsActivity activity;

	public NumberListAdapter(ShowDetailsActivity activity, Context context, ArrayList<ContactNumber> numbers) {
		super(context, R.layout.number_row, numbers);
		this.activity = activity;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		NumberViewHolder holder;
		if (view == null) {
			// Inflated with the parent so layout parameters apply, but not attached, because the
			// list attaches the row itself.
			view = activity.getLayoutInflater().inflate(R.layout.number_row, parent, false);
			holder = new NumberViewHolder();
			holder.numberView = (TextView) view.findViewById(R.id.number);
			holder.typeView = (TextView) view.findViewById(R.id.type);
			holder.callButton = (LinearLayout) view.findViewById(R.id.call);
			holder.smsButton = (LinearLayout) view.findViewById(R.id.sms);
			view.setTag(holder);
		} else {
			holder = (NumberViewHolder) view.getTag();
		}
		// Read on each bind, so a recycled row's old number, type and listeners are all replaced.
		final String contactNumber = getItem(position).number;
		holder.number = contactNumber;

		holder.numberView.setText(getItem(position).number);
		holder.typeView.setText(getItem(position).type);
		holder.typeId = getItem(position).typeId;
		holder.callButton.setOnClickListener(new CallNumberListener(this, contactNumber));

		holder.smsButton.setOnClickListener(new SmsNumberListener(this, contactNumber));
		return view;
	}
}
