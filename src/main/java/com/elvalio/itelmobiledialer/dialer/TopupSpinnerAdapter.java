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

  TopupSpinnerAdapter(TopupAcitivty paramTopupAcitivty)
  {
    this.activity = paramTopupAcitivty;
  }

  private View bindView(int position, View paramView, ViewGroup paramViewGroup, int paramInt)
  {
    if (paramView == null)
    {
      LayoutInflater localLayoutInflater = LayoutInflater.from(paramViewGroup.getContext());
      paramView = localLayoutInflater.inflate(paramInt, null);
    }
    TextView localTextView = (TextView)paramView;
    String str = ((TopupListItem)this.activity.topupItems.get(position)).label;
    localTextView.setText(str);
    return paramView;
  }

  public final int getCount()
  {
    return this.activity.topupItems.size();
  }

  public final View getDropDownView(int position, View paramView, ViewGroup paramViewGroup)
  {
    return bindView(position, paramView, paramViewGroup, R.layout.spinner_dropdown_item);
  }

  public final Object getItem(int position)
  {
    return this.activity.topupItems.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View paramView, ViewGroup paramViewGroup)
  {
    return bindView(position, paramView, paramViewGroup, R.layout.spinner_item);
  }
}
