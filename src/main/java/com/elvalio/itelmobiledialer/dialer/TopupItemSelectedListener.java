package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.AdapterView;

final class TopupItemSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final TopupAcitivty activity;

  TopupItemSelectedListener(TopupAcitivty paramTopupAcitivty)
  {
    this.activity = paramTopupAcitivty;
  }

  public final void onItemSelected(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    TopupListItem localTopupListItem = (TopupListItem)this.activity.topupItems.get(paramInt);
    TopupAcitivty localTopupAcitivty1 = this.activity;
    int i = localTopupListItem.itemId;
    localTopupAcitivty1.selectedItemId = i;
    TopupAcitivty localTopupAcitivty2 = this.activity;
    String str = localTopupListItem.label;
    localTopupAcitivty2.selectedItemLabel = str;
  }

  public final void onNothingSelected(AdapterView paramAdapterView)
  {
    this.activity.selectedItemId = -1;
  }
}
