package com.solsatra.android2d.socialnetwork;

/**
 * Base64 encoder that writes into an output array the caller sizes. The flags are those of
 * android.util.Base64: 1 no padding, 2 no line breaks, 4 breaks as CR LF. A line holds 76
 * characters (57 input bytes), and the last line is ended too.
 */
final class Base64Encoder
{
    private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final int LINE_GROUPS = 19;

    final boolean doPadding;
    final boolean doNewline;
    final boolean doCr;
    byte[] output;
    /** The next position to write in output. */
    int op;
    /** Bytes of an unfinished group, kept for the next call. */
    private final byte[] tail = new byte[2];
    private int tailLength;
    /** Groups still to write on the current line. */
    private int lineGroups = LINE_GROUPS;

    Base64Encoder(int flags, byte[] output)
    {
        this.output = output;
        doPadding = (flags & 1) == 0;
        doNewline = (flags & 2) == 0;
        doCr = (flags & 4) != 0;
    }

    /** Encodes len bytes of input from offset; with finish, the last partial group and line end too. */
    void process(byte[] input, int offset, int len, boolean finish)
    {
        byte[] group = new byte[3];
        int end = offset + len;
        while (tailLength + end - offset >= 3)
        {
            System.arraycopy(tail, 0, group, 0, tailLength);
            System.arraycopy(input, offset, group, tailLength, 3 - tailLength);
            offset += 3 - tailLength;
            tailLength = 0;
            writeGroup(group, 3);
            if (doNewline && --lineGroups == 0)
            {
                newline();
            }
        }
        while (offset < end)
        {
            tail[tailLength++] = input[offset++];
        }
        if (finish)
        {
            if (tailLength > 0)
            {
                System.arraycopy(tail, 0, group, 0, tailLength);
                writeGroup(group, tailLength);
                tailLength = 0;
                lineGroups--;
            }
            if (doNewline && lineGroups < LINE_GROUPS)
            {
                newline();
            }
        }
    }

    /** Writes count (1 to 3) bytes of group as 2 to 4 characters, padded to 4 with '=' when padding is on. */
    private void writeGroup(byte[] group, int count)
    {
        int bits = (group[0] & 0xFF) << 16 | (count > 1 ? (group[1] & 0xFF) << 8 : 0) | (count > 2 ? group[2] & 0xFF : 0);
        for (int i = 0; i < 4; i++)
        {
            if (i <= count)
            {
                output[op++] = ALPHABET[(bits >> (18 - 6 * i)) & 63];
            }
            else if (doPadding)
            {
                output[op++] = '=';
            }
        }
    }

    private void newline()
    {
        if (doCr)
        {
            output[op++] = '\r';
        }
        output[op++] = '\n';
        lineGroups = LINE_GROUPS;
    }
}
