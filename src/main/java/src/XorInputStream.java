package src;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only single-byte read() is overridden. InputStream's bulk reads call read() per byte, so every
 * byte is transformed.
 */
public final class XorInputStream extends InputStream {

    // underlying XOR-encrypted input stream
    private InputStream source;

    public XorInputStream(InputStream in) {
        source = in;
    }

    // reads one byte and XORs with the obfuscation key before returning
    public final int read() throws IOException {
        int b;
        // End of stream is returned before the XOR, so -1 is never turned into a data byte.
        if ((b = source.read()) == -1) {
            return -1;
        }
        return b ^ 0x225;
    }

    // closes the underlying stream, logs any exception
    public final void close() {
        try {
            source.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Close error: ").append(e).toString());
        }
    }
}
