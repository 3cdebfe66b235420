/*
 * Runnable that waits 200 ms and then finishes the call-frame activity; if the wait is
 * interrupted, the stack trace is printed and the activity is still finished.
 */
package com.elvalio.itelmobiledialer.dialer;

final class CallFrameDelayedFinisher
  implements Runnable
{
  final CallFrameGUIActivity activity;

  CallFrameDelayedFinisher(CallFrameGUIActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      Thread.sleep(200L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    this.activity.finish();
  }
}
