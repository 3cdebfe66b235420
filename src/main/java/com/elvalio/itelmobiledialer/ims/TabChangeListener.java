/*
 * Restyles the tab indicators on each switch. The newly current indicator gets its focused
 * background, and the previously selected one, found through MessengerActivity.selectedTabView,
 * gets its normal background. The new indicator then becomes selectedTabView. currentTab is
 * updated first, so highlightNewMessages sees the new tab.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class TabChangeListener implements TabHost.OnTabChangeListener
{
    final MessengerActivity activity;
    
    TabChangeListener(final MessengerActivity activity)
    {
        this.activity = activity;
    }
    
    // For crossing between tabs
    @Override
    public final void onTabChanged(final String tabId)
    {
        View selected;
        activity.currentTab = tabId;
        // By the time this listener runs, getCurrentTabView already returns the new tab's
        // indicator.
        final LinearLayout current = (LinearLayout) activity.tabHost.getCurrentTabView();
        
        if (tabId.equals("contacts"))
        {
            selected = current.getChildAt(0);
            selected.setBackgroundResource(R.drawable.ims_tab_focused);
        }
        else
        {
            selected = current.getChildAt(0);
            selected.setBackgroundResource(R.drawable.ims_tab_r_focused);
        }
        
        // The previous tab is identified by its label text, so its first child must be a TextView.
        final TextView previousLabel = (TextView) activity.selectedTabView.getChildAt(0);
        // The comparison is exact and case-sensitive. Any label other than "Contacts" gets the
        // right-hand normal background.
        if (previousLabel.getText().toString().equals("Contacts"))
        {
            activity.selectedTabView.getChildAt(0).setBackgroundResource(R.drawable.ims_tab_norm);
        }
        else
        {
            activity.selectedTabView.getChildAt(0).setBackgroundResource(R.drawable.ims_tab_r_norm);
        }
        
        // Stored so the next change knows which indicator to reset.
        activity.selectedTabView = current;
    }
}
