/*
 * Holder for one id and label pair parsed from a topup reply, used for countries, operators and
 * topup types.
 */
package com.elvalio.itelmobiledialer.dialer;

final class TopupListItem {
    final TopupAcitivty activity;
    public int itemId;
    public String label;

    private TopupListItem(TopupAcitivty activity) {
        this.activity = activity;
    }

    TopupListItem(TopupAcitivty activity, byte unused) {
        this(activity);
    }
}
