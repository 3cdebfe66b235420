/*
 * Holds the state of one session in public fields that other code reads and writes directly. Most
 * fields are PacketBuffer byte buffers or int and boolean flags. The constructor calls reset, so a
 * new instance starts with fresh buffers, null payloads, a fixed seven-entry codecList and default
 * counters. The length helpers count a null payload as length zero. The combined checks pair an
 * empty userBuffer with either state 0 or the ready flag.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.PacketBuffer;

import java.io.Serializable;

public final class SessionState implements Serializable {
    public PacketBuffer codecList;
    public int windowSize;
    public int retryCount;
    boolean closed;
    boolean paused;
    public boolean active;
    public boolean inCall;
    public PacketBuffer userBuffer;
    public PacketBuffer tokenBuffer;
    public int channel;
    public PacketBuffer primaryPayload;
    public PacketBuffer secondaryPayload;
    public PacketBuffer tertiaryPayload;
    public int timeout;
    public PacketBuffer nameBuffer;
    public PacketBuffer addressBuffer;
    /** The number of the current call. */
    public PacketBuffer number;
    public int offset;
    public boolean ready;
    public int maxRetries;
    public int counter;
    public int level;
    public int index;
    public int limit;
    public int mode;
    public boolean debug;
    public PacketBuffer authBuffer;
    public boolean enabled;
    public int pendingCount;
    public int state;
    public int errorCode;

    public SessionState() {
        reset();
    }

    private boolean isIdle() {
        return this.state == 0;
    }

    /**
     * Returns 0 instead of failing while primaryPayload is null, which it is after every reset;
     * the tertiary and secondary helpers below work the same way.
     */
    public final int getPrimaryLength() {
        return this.primaryPayload == null ? 0 : this.primaryPayload.length;
    }

    public final int getTertiaryLength() {
        return this.tertiaryPayload == null ? 0 : this.tertiaryPayload.length;
    }

    public final int getSecondaryLength() {
        return this.secondaryPayload == null ? 0 : this.secondaryPayload.length;
    }

    /**
     * Reads userBuffer.length directly, so it relies on userBuffer being non-null, which reset
     * ensures by allocating it.
     */
    public final boolean isBufferEmpty() {
        return this.userBuffer.length == 0;
    }

    /**
     * True only when userBuffer holds no bytes and state is 0; for example, length 0 with state 2
     * gives false.
     */
    public final boolean isIdleAndEmpty() {
        return isBufferEmpty() && isIdle();
    }

    public final boolean isReadyAndEmpty() {
        return isBufferEmpty() && this.ready;
    }

    /**
     * Allocates new buffers rather than clearing the old ones, so any reference kept elsewhere to
     * an earlier buffer no longer sees this session's data. maxRetries, level, index, limit and
     * errorCode are not assigned here, so they keep their values across a reset and are zero only
     * after construction.
     */
    public final void reset() {
        this.userBuffer = new PacketBuffer(50);
        this.tokenBuffer = new PacketBuffer(16);
        this.nameBuffer = new PacketBuffer(50);
        this.addressBuffer = new PacketBuffer(50);
        this.number = new PacketBuffer(50);
        this.primaryPayload = null;
        this.secondaryPayload = null;
        this.tertiaryPayload = null;
        this.authBuffer = new PacketBuffer(20);
        // codecList gets capacity 7 and exactly seven bytes written in this order; setting length
        // to 7 afterwards is what makes them count as content.
        this.codecList = new PacketBuffer(7);
        this.codecList.data[0] = (byte) 1;
        this.codecList.data[1] = (byte) 4;
        this.codecList.data[2] = (byte) 6;
        this.codecList.data[3] = (byte) 14;
        this.codecList.data[4] = (byte) 7;
        this.codecList.data[5] = (byte) 9;
        this.codecList.data[6] = (byte) 5;
        this.codecList.length = 7;
        this.enabled = false;
        this.debug = false;
        this.retryCount = 5;
        this.closed = false;
        this.paused = false;
        this.windowSize = 4;
        this.state = 0;
        this.userBuffer.clear();
        this.channel = 0;
        this.active = true;
        this.ready = false;
        this.tokenBuffer.clear();
        this.timeout = 0;
        this.mode = 0;
        this.counter = 0;
        this.offset = 0;
        this.inCall = false;
        this.pendingCount = 0;
    }
}
