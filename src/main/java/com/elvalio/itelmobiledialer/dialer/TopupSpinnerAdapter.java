/*
 * Spinner adapter that reads directly from the activity's topupItems list, so the count and items
 * reflect the list at each call. getView and getDropDownView share bindView and differ only in the
 * layout they use. Item ids are simply positions.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class TopupSpinnerAdapter extends BaseAdapter
{
  final TopupAcitivty activity;

  TopupSpinnerAdapter(TopupAcitivty activity)
  {
    this.activity = activity;
  }

  private View bindView(int position, View convertView, ViewGroup parent, int layoutId)
  {
    // Recycled views are reused as they are; a new view is inflated without a parent, and the
    // layout's root must be a TextView because it is cast to one.
    if (convertView == null)
    {
      convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
    }
    ((TextView)convertView).setText(((TopupListItem)this.activity.topupItems.get(position)).label);
    return convertView;
  }

  public final int getCount()
  {
    return this.activity.topupItems.size();
  }

  public final View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    return bindView(position, convertView, parent, R.layout.spinner_dropdown_item);
  }

  public final Object getItem(int position)
  {
    return this.activity.topupItems.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    return bindView(position, convertView, parent, R.layout.spinner_item);
  }
}
