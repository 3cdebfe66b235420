package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.CallState;

final class DigitInputRunnable
  implements Runnable
{
  final ITelMobileDialerGUI gui;
  private final String digits;

  DigitInputRunnable(ITelMobileDialerGUI paramITelMobileDialerGUI, String paramString)
  {
    this.gui = paramITelMobileDialerGUI;
    this.digits = paramString;
  }

  public final void run()
  {
    if (this.gui.callInitiated)
    {
      if (this.gui.sipClient.callState == CallState.READY)
      {
        StringBuilder localStringBuilder1 = this.gui.dialBuffer;
        localStringBuilder1.setLength(0);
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
      if (this.digits.length() > 1)
      {
        this.gui.numberView.setText("");
      }
      int i = this.gui.numberView.getSelectionStart();
      StringBuilder localStringBuilder2 = this.gui.dialBuffer;
      localStringBuilder2.setLength(0);
      StringBuilder localStringBuilder3 = this.gui.dialBuffer;
      localStringBuilder3.append(this.gui.numberView.getText().insert(i, this.digits).toString());
      this.gui.setCallState(i + this.digits.length());
      this.gui.refreshDisplay();
    }
  }
}
