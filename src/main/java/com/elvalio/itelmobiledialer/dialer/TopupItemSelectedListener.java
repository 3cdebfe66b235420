/*
 * Spinner listener that copies the chosen top-up item's id and label into the activity for the
 * request task; when nothing is selected, only the id is reset, to -1, and the old label stays.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.AdapterView;

final class TopupItemSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final TopupAcitivty activity;

  TopupItemSelectedListener(TopupAcitivty activity)
  {
    this.activity = activity;
  }

  public final void onItemSelected(AdapterView parent, View view, int position, long id)
  {
    TopupListItem selected = (TopupListItem)this.activity.topupItems.get(position);
    this.activity.selectedItemId = selected.itemId;
    this.activity.selectedItemLabel = selected.label;
  }

  public final void onNothingSelected(AdapterView parent)
  {
    this.activity.selectedItemId = -1;
  }
}
