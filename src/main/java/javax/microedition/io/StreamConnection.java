package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream connection of the J2ME io package (StreamConnection): its input (yh) and output (yi)
 * streams, and close.
 */
public interface StreamConnection extends Connection
{
    InputStream yh() throws IOException;

    OutputStream yi() throws IOException;

    void close() throws IOException;
}
