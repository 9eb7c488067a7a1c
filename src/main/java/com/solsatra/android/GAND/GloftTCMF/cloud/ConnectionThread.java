/*
 * Runs one stream connection on a thread. run opens the connection for the stored URL and its
 * output and input streams, then starts a StreamReader that appends incoming data to received
 * while this loop writes the packets queued in pending. Callers queue data with enqueue and take
 * incoming data with pollReceived; each of the two vectors is locked by synchronizing on it. The
 * loop ends when the reader stops, a write fails, or closeRequested is set with nothing left to
 * send, and cleanup then closes everything and drops any queued data. Failures are reported
 * through failed and error instead of being thrown.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class ConnectionThread extends Thread {
    /** Whether incoming data is split into length-prefixed frames. */
    private boolean framed;
    /**
     * The exception behind a failure. failed can also be set without one, when the connection or a
     * stream comes back null.
     */
    public Exception error;
    private javax.microedition.io.StreamConnection connection = null;
    private InputStream input = null;
    private OutputStream output = null;
    private StreamReader reader = null;
    /**
     * Cleared at the start of each run and set on any open, write or read failure.
     */
    public boolean failed = false;
    /**
     * Filled by the StreamReader and drained oldest-first by pollReceived.
     */
    protected Vector received = new Vector();
    private Vector pending = new Vector();
    private boolean running = false;
    /**
     * Stops the send loop only once pending is empty, so packets already queued are written first.
     * It also stops a read error from being recorded as a failure.
     */
    public boolean closeRequested = false;
    private String url = null;
    private static int lastId = -1;

    public ConnectionThread(String s, boolean protDetect) {
        this.url = s;
        this.framed = false;
    }

    /**
     * Signals the reader to stop by clearing its flag, closes the streams and the connection while
     * swallowing close errors, and empties both queues, so data not yet polled or sent is lost.
     */
    private void cleanup() {
        if (this.reader != null) {
            this.reader.running = false;
        }
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (Exception e) {
        }
        try {
            if (this.output != null) {
                this.output.close();
            }
        } catch (Exception e2) {
        }
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception e3) {
        }
        this.input = null;
        this.output = null;
        this.connection = null;
        synchronized (this.pending) {
            while (this.pending.size() > 0) {
                this.pending.removeElementAt(0);
            }
        }
        synchronized (this.received) {
            while (this.received.size() > 0) {
                this.received.removeElementAt(0);
            }
        }
    }

    private void closeConnection() {
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception e) {
        }
        this.connection = null;
    }

    /**
     * Starts a new Thread that wraps this object, so run executes on that new thread. running
     * becomes true only after both streams are open.
     */
    public final void connect() {
        if (!this.running) {
            try {
                new Thread(this).start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the oldest received chunk and removes it, or returns null when none is waiting; the
     * check and the removal happen under one lock.
     */
    public final byte[] pollReceived() {
        byte[] response;
        synchronized (this.received) {
            response = this.received.size() > 0 ? (byte[]) this.received.firstElement() : null;
            if (this.received.size() > 0) {
                this.received.removeElementAt(0);
            }
        }
        return response;
    }

    public final void enqueue(byte[] packet) {
        synchronized (this.pending) {
            this.pending.addElement(packet);
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // Reset so that a new run starts with no failure flagged.
        this.running = false;
        this.failed = false;
        try {
            this.connection = (javax.microedition.io.StreamConnection) android.support.v4.a.d.i(this.url);
            if (this.connection == null) {
                this.failed = true;
                return;
            }
        } catch (Exception e) {
            this.failed = true;
            this.error = e;
            return;
        }
        this.output = null;
        try {
            this.output = this.connection.openOutputStream();
            if (this.output == null) {
                this.failed = true;
                // If the output stream can't be opened, the connection is closed before returning.
                closeConnection();
                return;
            }
        } catch (Exception e) {
            this.failed = true;
            this.error = e;
            closeConnection();
            return;
        }
        this.input = null;
        try {
            this.input = this.connection.openInputStream();
            if (this.input == null) {
                this.failed = true;
                return;
            }
        } catch (Exception e) {
            this.failed = true;
            this.error = e;
            return;
        }
        // Set before the reader starts so the loop condition holds on entry; StreamReader.start
        // sets the reader's own flag before its thread begins.
        this.running = true;
        this.reader = new StreamReader(this, this.input, this.received, this.framed, this);
        new StringBuffer("receive_").append((String) null);
        this.reader.start();
        while (this.running && this.reader.running) {
            byte[] packet = null;
            // The packet is taken and removed under the lock but written outside it, so enqueue is
            // not blocked while a write is in progress.
            synchronized (this.pending) {
                if (this.pending.size() > 0) {
                    packet = (byte[]) this.pending.firstElement();
                    this.pending.removeElementAt(0);
                } else if (this.closeRequested) {
                    this.running = false;
                }
            }
            if (packet == null) {
                try {
                    // With nothing to send, the loop polls every 300 ms; each write is also
                    // followed by a 300 ms pause.
                    sleep(300L);
                } catch (InterruptedException ie) {
                }
            } else {
                try {
                    this.output.write(packet);
                } catch (Exception e) {
                    this.failed = true;
                    this.error = e;
                    // A write failure ends the loop and keeps the exception in error.
                    this.running = false;
                }
                try {
                    sleep(300L);
                } catch (InterruptedException e2) {
                }
            }
        }
        this.running = false;
        cleanup();
    }
}
