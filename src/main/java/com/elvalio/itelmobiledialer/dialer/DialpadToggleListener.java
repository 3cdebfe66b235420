/*
 * Shows the call screen's dialpad while the toggle is checked and sets it to GONE, removing it
 * from layout, when unchecked; the view is looked up by id on every change.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CompoundButton;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class DialpadToggleListener
  implements CompoundButton.OnCheckedChangeListener
{
  final CallFrameGUIActivity activity;

  DialpadToggleListener(CallFrameGUIActivity activity)
  {
    this.activity = activity;
  }

  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    if (isChecked)
    {
    	this.activity.findViewById(R.id.dialpad).setVisibility(View.VISIBLE);
    }
    else
    {
    	((View)this.activity.findViewById(R.id.dialpad)).setVisibility(View.GONE);
    }
  }
}
