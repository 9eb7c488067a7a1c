package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream connection of the J2ME io package (StreamConnection): its input and output
 * streams, and close.
 */
public interface StreamConnection extends Connection
{
    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    void close() throws IOException;
}
