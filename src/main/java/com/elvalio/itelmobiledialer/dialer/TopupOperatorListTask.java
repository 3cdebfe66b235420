/*
 * Requests operators and topup types for the selected country over the socket streams that
 * TopupCountryListTask left open, so it can only work after that task succeeded. The request
 * carries a 32-byte digest of token, userId and secret. The reply fills activity.currency,
 * activity.operators and, for each operator, the list returned by topupTypesFor. onPostExecute
 * closes dialog 1, then either fills the amount label and operator spinner or reports failure and
 * calls onBack2.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;
import com.elvalio.itelmobiledialer.DigestUtils;
import com.elvalio.itelmobiledialer.PacketBuffer;

final class TopupOperatorListTask extends AsyncTask {
    final TopupAcitivty activity;

    private TopupOperatorListTask(TopupAcitivty activity) {
        this.activity = activity;
    }

    TopupOperatorListTask(TopupAcitivty activity, byte unused) {
        this(activity);
    }

    private Boolean fetchOperators() {
        boolean success = false;
        try {
            byte[] buffer = new byte[1024];
            TopupAcitivty.writeUint16(buffer, 0, 267);
            // The body length of 42 is fixed: a 770 attribute is 4 header bytes plus 32 digest
            // bytes, and a 799 attribute is 4 plus 2 bytes for the country id, giving 46 bytes
            // sent in all.
            TopupAcitivty.writeUint16(buffer, 2, 42);
            PacketBuffer plainText = new PacketBuffer(130);
            PacketBuffer hash = new PacketBuffer(35);
            // The digest covers token, userId and secret concatenated in that order, and only the
            // first 32 bytes of the result are copied into the request.
            plainText.append(this.activity.token);
            plainText.append(this.activity.userId);
            plainText.append(this.activity.secret);
            DigestUtils.digest(hash, plainText);
            TopupAcitivty.writeUint16(buffer, 4, 770);
            TopupAcitivty.writeUint16(buffer, 6, 32);
            System.arraycopy(hash.data, 0, buffer, 8, 32);
            TopupAcitivty.writeUint16(buffer, 40, 799);
            TopupAcitivty.writeUint16(buffer, 42, 2);
            TopupAcitivty.writeUint16(buffer, 44, this.activity.selectedCountryId);
            this.activity.outputStream.write(buffer, 0, 46);
            this.activity.outputStream.flush();
            buffer = TopupAcitivty.readReply(this.activity.inputStream, buffer);
            // A reply type other than 523 returns false without clearing the existing lists.
            if (TopupAcitivty.readUint16(buffer, 0) == 523) {
                int totalLength = TopupAcitivty.readUint16(buffer, 2) + 4;
                this.activity.operators.clear();
                this.activity.topupTypes.clear();
                if (TopupAcitivty.readUint16(buffer, 4) != 776) {
                    throw new RuntimeException("Wrong Attribute. Expecting CURRENCY (0x0308).");
                }
                int currencyLength = TopupAcitivty.readUint16(buffer, 6);
                this.activity.currency = new String(buffer, 8, currencyLength);
                // Operator and topup-type attributes start right after the currency value; for
                // example, with a 3-byte currency they begin at offset 11.
                int offset = currencyLength + 8;
                TopupListItem currentOperator = null;
                while (offset < totalLength) {
                    // Each topup type is attached to the most recent operator before it; a 787
                    // attribute before any 772 leaves currentOperator null, and the resulting
                    // exception makes the whole fetch return false.
                    switch (TopupAcitivty.readUint16(buffer, offset)) {
                        case 772:
                            currentOperator = new TopupListItem(this.activity, (byte) 0);
                            offset += TopupAcitivty.readAttribute(buffer, offset, currentOperator);
                            this.activity.operators.add(currentOperator);
                            break;
                        case 787:
                            TopupListItem topupType = new TopupListItem(this.activity, (byte) 0);
                            offset += TopupAcitivty.readAttribute(buffer, offset, topupType);
                            this.activity.topupTypesFor(currentOperator.itemId).add(topupType);
                            break;
                        default:
                            throw new RuntimeException("Wrong Attribute. Expecting OPERATOR_ID_NAME (0x0304) or TOPUP_TYPE_ID_NAME (0x0313).");
                    }
                }
                success = true;
                Log.e("MobileDialer", "operators.size(): " + this.activity.operators.size());
            }
        } catch (Exception e) {
            Log.e("MobileDialer", "Exception", e);
        }
        return success;
    }

    protected final Object doInBackground(Object... params) {
        return fetchOperators();
    }

    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        this.activity.dismissDialog(1);
        int size = this.activity.operators.size();
        // An empty operator list also counts as failure.
        if (!success || size == 0) {
            Toast.makeText(this.activity.getApplicationContext(), "Failed to fetch operator list.", Toast.LENGTH_LONG).show();
            this.activity.onBack2(null);
            return;
        }
        ((TextView) this.activity.findViewById(R.id.amount))
                .setText(new StringBuilder(String.valueOf(this.activity.amount)).append(" ").append(this.activity.currency).toString());
        this.activity.setupOperatorSpinner();
        this.activity.updateTopupOptions();
    }
}
