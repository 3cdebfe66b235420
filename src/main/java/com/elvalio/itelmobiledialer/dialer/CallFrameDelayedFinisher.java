package com.elvalio.itelmobiledialer.dialer;

final class CallFrameDelayedFinisher
  implements Runnable
{
  final CallFrameGUIActivity activity;

  CallFrameDelayedFinisher(CallFrameGUIActivity paramCallFrameGUIActivity)
  {
    this.activity = paramCallFrameGUIActivity;
  }

  public final void run()
  {
    try
    {
      Thread.sleep(200L);
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    this.activity.finish();
  }
}
