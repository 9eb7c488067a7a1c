/*
 * Reads a connection's input stream on its own thread and appends what it reads to the shared sink
 * vector, which ConnectionThread drains with pollReceived. In raw mode each non-empty read becomes
 * one element. In framed mode the bytes are collected in buffer and split into frames, each
 * preceded by a 16-bit big-endian length. running is shared with ConnectionThread: start sets it,
 * the end of the stream or a read error clears it, and ConnectionThread's cleanup clears it from
 * outside.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.io.InputStream;
import java.util.Vector;

final class StreamReader extends Thread {
    private InputStream input = null;
    private Vector sink = null;
    /**
     * A reusable 2048-byte read buffer. Raw-mode elements are copied out of it because the next
     * read overwrites it.
     */
    private byte[] chunk = null;
    boolean running = false;
    private int len = 0;
    private boolean framed = false;
    /**
     * In framed mode, the unconsumed bytes begin at offset; readChunk compacts them together with
     * each new chunk into a fresh array.
     */
    private byte[] buffer = null;
    private int offset = 0;
    private ConnectionThread connection = null;
    private final ConnectionThread owner;

    public StreamReader(ConnectionThread owner, InputStream inputStream, Vector sink, boolean framed, ConnectionThread connection) {
        this.owner = owner;
        this.input = inputStream;
        this.sink = sink;
        this.chunk = new byte[2048];
        this.framed = framed;
        this.connection = connection;
    }

    private void readChunk() {
        // -2 marks a read that threw, so the len < 0 check below stops the reader even when
        // closeRequested kept the error from being recorded.
        this.len = -2;
        try {
            if (!this.framed) {
                this.len = this.input.read(this.chunk, 0, this.chunk.length);
            } else {
                this.len = this.input.read(this.chunk, 0, this.chunk.length);
            }
        } catch (Exception err) {
            // A read error after a requested close is expected and is not reported as a failure.
            if (!this.owner.closeRequested) {
                this.owner.failed = true;
                this.connection.error = err;
                this.running = false;
            }
        }
        if (this.len < 0) {
            this.running = false;
        } else if (this.len != 0) {
            if (this.framed) {
                // For example, a 5-byte buffer with offset 3 and a 10-byte read give a 12-byte
                // array: the 2 unread bytes followed by the 10 new ones, with offset reset to 0.
                byte[] meld = new byte[(this.len + this.buffer.length) - this.offset];
                System.arraycopy(this.buffer, this.offset, meld, 0, this.buffer.length - this.offset);
                System.arraycopy(this.chunk, 0, meld, this.buffer.length - this.offset, this.len);
                this.offset = 0;
                this.buffer = meld;
            }
            Thread.yield();
        }
    }

    /** Reads a big-endian 16-bit frame length, or returns -1 once the stream has ended. */
    private int readFrameLength() {
        int result = 0;
        while (this.running && this.buffer.length - this.offset < 2) {
            readChunk();
        }
        if (this.running) {
            // The two bytes are combined as a signed 16-bit value; for example, 0x01 0x2C gives
            // 300.
            result = ((short) (0 | ((this.buffer[this.offset] & 255) << 8))) | (this.buffer[this.offset + 1] & 255);
            this.offset += 2;
        }
        if (this.running) {
            return result;
        }
        return -1;
    }

    private byte[] getBytes(int n) {
        // Reads further chunks until n unread bytes are buffered, then consumes exactly n of them.
        while (this.running && this.buffer.length - this.offset < n) {
            readChunk();
        }
        byte[] result = new byte[n];
        System.arraycopy(this.buffer, this.offset, result, 0, n);
        this.offset += n;
        return result;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        byte[] frame;
        this.buffer = new byte[0];
        this.offset = 0;
        // A zero-length read or a zero-length frame adds no element and causes no pause.
        while (this.running) {
            if (!this.framed) {
                readChunk();
                if (this.len > 0) {
                    frame = new byte[this.len];
                    System.arraycopy(this.chunk, 0, frame, 0, this.len);
                } else {
                    frame = null;
                }
            } else {
                int length = readFrameLength();
                if (length == -1) {
                    this.running = false;
                    break;
                } else if (length <= 0) {
                    frame = null;
                } else {
                    frame = getBytes(length);
                }
            }
            if (frame != null) {
                synchronized (this.sink) {
                    this.sink.addElement(frame);
                }
                try {
                    // Each element delivered is followed by a 300 ms pause, which limits how often
                    // new data is picked up.
                    sleep(300L);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override // java.lang.Thread
    public final void start() {
        // The flag is set before the thread starts so that run's loop does not exit at once and
        // ConnectionThread sees the reader as running immediately.
        this.running = true;
        super.start();
    }
}
