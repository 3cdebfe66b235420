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
      if (this.gui.callManager.state == CallState.READY)
      {
        StringBuilder localStringBuilder1 = this.gui.dialedNumber;
        localStringBuilder1.setLength(0);
        this.gui.callInitiated = false;
      }
      else if ((this.digits != null) && (this.digits.length() > 0))
      {
        // during a call the pressed key is sent as DTMF
        char c = this.digits.charAt(0);
        this.gui.callManager.callController.sendDtmf(c);
      }
    }
    if (this.gui.dialedNumber.length() < 30)
    {
      if (this.digits.length() > 1)
      {
        this.gui.numberField.setText("");
      }
      int i = this.gui.numberField.getSelectionStart();
      StringBuilder localStringBuilder2 = this.gui.dialedNumber;
      localStringBuilder2.setLength(0);
      StringBuilder localStringBuilder3 = this.gui.dialedNumber;
      localStringBuilder3.append(this.gui.numberField.getText().insert(i, this.digits).toString());
      this.gui.setCursorPosition(i + this.digits.length());
      this.gui.onNumberChanged();
    }
  }
}
