/*
 * Fetches the topup country list in the background over a socket to the activity's host and port.
 * The reply is parsed into a token plus TopupListItem entries in activity.countries. The socket
 * and both streams stay open on the activity, and TopupOperatorListTask reuses them for its
 * request. onPostExecute closes dialog 0, then either shows the countries or reports failure and
 * finishes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.net.Socket;

final class TopupCountryListTask extends AsyncTask {
    final TopupAcitivty activity;

    private TopupCountryListTask(TopupAcitivty activity) {
        this.activity = activity;
    }

    TopupCountryListTask(TopupAcitivty activity, byte unused) {
        this(activity);
    }

    private Boolean fetchCountries() {
        boolean success = false;
        try {
            this.activity.socket = new Socket(this.activity.host, this.activity.port);
            byte[] buffer = new byte[1024];
            // Request layout: type at 0, body length at 2, then one attribute with its type at 4,
            // value length at 6 and value from 8; for a 5-character userId the body length is 9
            // and 13 bytes are sent.
            TopupAcitivty.writeUint16(buffer, 0, 266);
            TopupAcitivty.writeUint16(buffer, 4, 769);
            int userIdLength = this.activity.userId.length();
            TopupAcitivty.writeUint16(buffer, 6, userIdLength);
            System.arraycopy(this.activity.userId.getBytes(), 0, buffer, 8, userIdLength);
            int messageLength = userIdLength + 4;
            TopupAcitivty.writeUint16(buffer, 2, messageLength);
            this.activity.outputStream = this.activity.socket.getOutputStream();
            this.activity.outputStream.write(buffer, 0, messageLength + 4);
            this.activity.outputStream.flush();
            this.activity.inputStream = this.activity.socket.getInputStream();
            buffer = TopupAcitivty.readReply(this.activity.inputStream, buffer);
            // Any reply type other than 522 leaves success false without an exception and leaves
            // the old country list untouched.
            if (TopupAcitivty.readUint16(buffer, 0) == 522) {
                int bytesToRead = TopupAcitivty.readUint16(buffer, 2);
                int bytesRead = 4;
                int totalBytes = bytesToRead + 4;
                this.activity.countries.clear();
                if (TopupAcitivty.readUint16(buffer, 4) != 770) {
                    throw new RuntimeException("Wrong Attribute. Expecting PASSWORD (0x0302).");
                }
                // The token is read as a fixed 36 bytes after the attribute header, so adding 40
                // reaches offset 44, where the country attributes begin.
                this.activity.token = new String(buffer, 8, 36);
                bytesRead += 40;
                while (bytesRead < totalBytes) {
                    if (TopupAcitivty.readUint16(buffer, bytesRead) != 775) {
                        throw new RuntimeException("Wrong Attribute. Expecting COUNTRY_ID_NAME (0x0307).");
                    }
                    TopupListItem item = new TopupListItem(this.activity, (byte) 0);
                    // readAttribute's return value is taken as the bytes consumed, so parsing
                    // advances one attribute at a time until the declared total is reached.
                    bytesRead += TopupAcitivty.readAttribute(buffer, bytesRead, item);
                    this.activity.countries.add(item);
                }
                success = true;
            }
        } catch (Exception e) {
            Log.e("MobileDialer", "Exception", e);
        }
        return success;
    }

    protected final Object doInBackground(Object... params) {
        return fetchCountries();
    }

    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        this.activity.dismissDialog(0);
        int size = this.activity.countries.size();
        // An empty list counts as failure even when the reply parsed without error.
        if (!success || size == 0) {
            Toast.makeText(this.activity.getApplicationContext(), "Failed to fetch country list.", Toast.LENGTH_LONG).show();
            this.activity.finish();
            return;
        }
        this.activity.showCountries();
    }
}
