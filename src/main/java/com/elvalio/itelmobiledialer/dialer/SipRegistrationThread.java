package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

/**
 * Background thread that periodically refreshes the SIP registration.
 */
public final class SipRegistrationThread extends Thread {
    private boolean running = false;
    private volatile int pollInterval;
    private int delay = 0;
    private SipClient owner;

    /**
     * Creates the registration thread.
     *
     * @param client the parent SIP client
     */
    public SipRegistrationThread(SipClient client) {
        super("SIPRegistration");
        this.owner = client;
    }

    /**
     * Stops the registration thread (blocking).
     *
     * <p>Blocks until the thread has exited.</p>
     */
    public final synchronized void stopRegistration() {
        // Before run() has set running, this does nothing.
        if (this.running) {
            this.running = false;
            this.interrupt();
            try {
                // Must not be called from this thread itself, since join would then wait forever.
                this.join();
                Log.d("MobileDialer", getName() + " exited successully.");
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Sets the interval passed to each registration refresh.
     *
     * @param seconds poll interval (default 60)
     */
    public final void setPollInterval(int seconds) {
        this.pollInterval = seconds;
    }

    /**
     * Sets a delay before the next registration attempt.
     *
     * <p>Interrupts the thread so that the new delay takes effect
     * instead of the current sleep.</p>
     *
     * @param millis delay in milliseconds (0 or negative for none)
     */
    public final synchronized void setDelay(int millis) {
        this.delay = millis;
        if (this.running) {
            this.interrupt();
        }
    }

    /**
     * Main thread loop.
     *
     * <p>Periodically sends registration refreshes, waiting longer
     * between them while registered than while not.</p>
     */
    public final void run() {
        this.running = true;
        this.pollInterval = 60;

        while (this.running) {
            // A positive delay is slept before the refresh. An interrupt, such as a new setDelay,
            // restarts the loop so the latest delay and running flag are checked again.
            if (this.delay > 0) {
                try {
                    Thread.sleep((long) this.delay);
                    this.delay = 0;
                } catch (InterruptedException e) {
                    continue;
                }
            }
            this.owner.sendRegisterRefresh(this.pollInterval);
            try {
                long sleepTime;
                if (this.owner.registered) {
                    // While registered, waits 80% of the interval, kept within 30 to 60 seconds.
                    // For example, 60 s gives 48000 ms, 20 s gives 30000 ms and 100 s gives 60000
                    // ms.
                    sleepTime = (long) Math.min(Math.max(this.pollInterval * 800, 30000), 60000);
                } else {
                    // While not registered, retries every 3 seconds.
                    sleepTime = 3000;
                }
                Thread.sleep(sleepTime);
            } catch (InterruptedException e2) {
            }
        }
    }
}
