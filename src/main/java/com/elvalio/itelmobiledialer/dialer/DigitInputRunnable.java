/*
 * Runnable that applies key input to the GUI's dial buffer and number view. Once a call has been
 * initiated, it first either resets the buffer and flag, if the client is back in READY, or sends
 * the first key as DTMF. Then, whenever the buffer holds fewer than 30 characters, it inserts the
 * digits at the cursor.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.CallState;

final class DigitInputRunnable
  implements Runnable
{
  final ITelMobileDialerGUI gui;
  private final String digits;

  DigitInputRunnable(ITelMobileDialerGUI gui, String digits)
  {
    this.gui = gui;
    this.digits = digits;
  }

  public final void run()
  {
    if (this.gui.callInitiated)
    {
      if (this.gui.sipClient.callState == CallState.READY)
      {
        this.gui.dialBuffer.setLength(0);
        this.gui.callInitiated = false;
      }
      else if ((this.digits != null) && (this.digits.length() > 0))
      {
        // during a call the pressed key is sent as DTMF
        char c = this.digits.charAt(0);
        this.gui.sipClient.callController.sendDtmf(c);
      }
    }
    if (this.gui.dialBuffer.length() < 30)
    {
      // Input longer than one character clears the field first, so it replaces the text instead of
      // being inserted.
      if (this.digits.length() > 1)
      {
        this.gui.numberView.setText("");
      }
      int cursor = this.gui.numberView.getSelectionStart();
      this.gui.dialBuffer.setLength(0);
      // insert edits the view's text in place, and the buffer is rebuilt from the result; e.g.
      // "12" with the cursor at 1 and digit "5" gives "152", with the cursor moved to 2.
      this.gui.dialBuffer.append(this.gui.numberView.getText().insert(cursor, this.digits).toString());
      this.gui.setCursorPosition(cursor + this.digits.length());
      this.gui.refreshDisplay();
    }
  }
}
