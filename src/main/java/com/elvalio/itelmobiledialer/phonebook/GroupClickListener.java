/*
 * Handles a tap on a group row by starting ShowGroupDetailsActivity. It passes the title and
 * bracketed count exactly as the row's views show them, plus the group id. The activity is started
 * from GroupsFragment with request code 100, which that fragment's onActivityResult handles.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

final class GroupClickListener implements View.OnClickListener {
	final GroupsAdapter adapter;

	private final GroupViewHolder holder;

	private final long groupId;

	GroupClickListener(GroupsAdapter adapter, GroupViewHolder holder, long groupId) {
		this.adapter = adapter;
		this.holder = holder;
		this.groupId = groupId;
	}

	public final void onClick(View v) {
		final Intent intent = new Intent(adapter.fragment.getActivity(), ShowGroupDetailsActivity.class);
		// getText returns a CharSequence, so the extra is not necessarily a plain String.
		intent.putExtra("gname", holder.name.getText());
		intent.putExtra("count", holder.count.getText());
		intent.putExtra("_id", groupId);
		adapter.fragment.startActivityForResult(intent, 100);
	}
}
