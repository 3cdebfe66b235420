/*
 * Background task that sends one top-up request over the activity's open stream and parses the
 * reply into the activity's fields. doInBackground builds a type-length-value message, writes it,
 * reads the reply and copies the parsed strings into the activity only if every attribute was
 * recognized. onPostExecute then dismisses dialog 2 and either fills in the amount and cost views,
 * shows dialog 3, or shows a failure toast and calls onBack3. Any exception, including an
 * unexpected attribute, is logged and reported as failure.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

final class TopupBalanceTask extends AsyncTask
{
  private String status;
  final TopupAcitivty activity;

  TopupBalanceTask(TopupAcitivty activity)
  {
    this.activity = activity;
  }

  private Boolean requestBalance() {
        String amount = null;
        boolean success = false;
        try {
            // The layout is a 4-byte header (message type at offset 0, body length at offset 2)
            // followed by attributes, each a 2-byte type, a 2-byte length and then the value.
            byte[] buffer = new byte[1024];
            TopupAcitivty.writeShort(buffer, 0, 268);
            TopupAcitivty.writeShort(buffer, 4, 774);
            int length = this.activity.topupAmount.length();
            TopupAcitivty.writeShort(buffer, 6, length);
            System.arraycopy(this.activity.topupAmount.getBytes(), 0, buffer, 8, length);
            // Example: a 3-character amount fills bytes 8 to 10, so the next attribute starts at
            // 11 and the message totals 11 + 6 + 6 = 23 bytes, with 19 written as the body length.
            int base = length + 4 + 4;
            TopupAcitivty.writeShort(buffer, base, 802);
            TopupAcitivty.writeShort(buffer, base + 2, 2);
            TopupAcitivty.writeShort(buffer, base + 4, this.activity.serviceId);
            int next = base + 6;
            TopupAcitivty.writeShort(buffer, next, 803);
            TopupAcitivty.writeShort(buffer, next + 2, 2);
            TopupAcitivty.writeShort(buffer, next + 4, this.activity.selectedItemId);
            int total = next + 6;
            // message length excludes the 4-byte header
            TopupAcitivty.writeShort(buffer, 2, total - 4);
            this.activity.outputStream.write(buffer, 0, total);
            this.activity.outputStream.flush();
            buffer = TopupAcitivty.readReply(this.activity.inputStream, buffer);
            if (TopupAcitivty.readShort(buffer, 0) == 524) {
                // bufferLen is the reply's body length plus its 4-byte header, which is the offset
                // just past the last attribute.
                int bufferLen = TopupAcitivty.readShort(buffer, 2) + 4;
                String systemCurrency = null;
                String statusMessage = null;
                String balanceStatus = null;
                int pos = 4;
                String orgCost = null;
                // Each string attribute moves pos by the string's length plus its 4 bytes of type
                // and length; e.g. a 5-character value moves pos by 9.
                while (pos < bufferLen) {
                    switch (TopupAcitivty.readShort(buffer, pos)) {
                        case 774:
                            amount = TopupAcitivty.readString(buffer, pos);
                            pos += amount.length() + 4;
                            continue;
                        case 778:
                            orgCost = TopupAcitivty.readString(buffer, pos);
                            pos += orgCost.length() + 4;
                            continue;
                        case 795:
                            statusMessage = TopupAcitivty.readString(buffer, pos);
                            pos += statusMessage.length() + 4;
                            continue;
                        case 800:
                            balanceStatus = TopupAcitivty.readString(buffer, pos);
                            pos += balanceStatus.length() + 4;
                            continue;
                        case 804:
                            systemCurrency = TopupAcitivty.readString(buffer, pos);
                            pos += systemCurrency.length() + 4;
                            continue;
                        default:
                            // Any other attribute type stops the parse; the exception is caught
                            // below, so the task reports failure and no field is updated.
                            throw new RuntimeException("Wrong Attribute. Expecting BALANCE_STATUS (0x0320), STATUS_MESSAGE (0x031B), SYSTEM_CURRENCY (0x0324), ORG_COST (0x030A) or TOPUP_AMOUNT (0x0306).");
                    }
                }
                // Fields are only copied after the whole reply has been parsed, so a failed parse
                // keeps the activity's old values; attributes missing from the reply are stored as
                // null.
                success = true;
                this.status = balanceStatus;
                this.activity.statusMessage = statusMessage;
                this.activity.systemCurrency = systemCurrency;
                this.activity.orgCost = orgCost;
                this.activity.topupAmount = amount;
            }
        } catch (Exception e) {
            Log.e("MobileDialer", "Exception", e);
        }
        // A reply of any other message type also returns false without touching the activity.
        return success;
    }

  protected final Object doInBackground(Object[] params)
  {
    return requestBalance();
  }

  protected final void onPostExecute(Object result)
  {
    // Dialog 2 is dismissed on both success and failure.
    this.activity.dismissDialog(2);
    if (((Boolean)result).booleanValue())
    {
      // A balance status of "0" shows the amount and cost; any other status shows dialog 3, which
      // is removed first so that it is rebuilt rather than reused.
      if(this.status.equalsIgnoreCase("0") == true)
      {

        TextView amountView = ((TextView)this.activity.findViewById(R.id.amount));

        // String.valueOf prints "null" if the reply lacked that attribute.
        amountView.setText(new StringBuilder(String.valueOf(this.activity.topupAmount))

                .append(" " + this.activity.amountCurrency).toString());

        TextView costView   = ((TextView)this.activity.findViewById(R.id.cost));

        costView.setText(new StringBuilder(String.valueOf(this.activity.orgCost))

                .append(" " + this.activity.systemCurrency).toString());

      }
      else {
        this.activity.removeDialog(3);
        this.activity.showDialog(3);
      }


    }
    else {
      // On failure, a long toast is shown and onBack3 is called with a null view.
      Toast.makeText(this.activity.getApplicationContext(), "Failed to validate the request.", Toast.LENGTH_LONG).show();
      this.activity.onBack3(null);
    }
  }
}
