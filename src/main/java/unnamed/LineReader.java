package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines terminated by '\n' from a byte stream through its own buffer. Every public method
 * locks on the stream.
 */
public class LineReader implements Closeable {

    private final InputStream stream;
    private final Charset charset;
    private byte[] buffer;
    private int pos;
    private int end;

    /**
     * Constructs a new {@code LineReader} with the specified {@code capacity} and the specified
     * {@code charset}.
     *
     * @param in {@code InputStream} to read from.
     * @param capacity capacity of the line buffer.
     * @param charset {@code Charset} used to decode data. Must be {@code IoUtils.DEFAULT_CHARSET}.
     * @throws NullPointerException if {@code in} or {@code charset} is null.
     * @throws IllegalArgumentException if {@code capacity} is negative, or the specified charset is
     *     not {@code IoUtils.DEFAULT_CHARSET}.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if (!(charset.equals(IoUtils.DEFAULT_CHARSET))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        stream = in;
        this.charset = charset;
        buffer = new byte[capacity];
    }

    /**
     * Constructs a new {@code LineReader} with the default capacity and the specified
     * {@code Charset}.
     *
     * @param in {@code InputStream} to read from.
     * @param charset {@code Charset} used to decode data. Must be {@code IoUtils.DEFAULT_CHARSET}.
     * @throws NullPointerException if {@code in} or {@code charset} is null.
     * @throws IllegalArgumentException if the specified charset is not
     *     {@code IoUtils.DEFAULT_CHARSET}.
     */
    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }


    /**
     * Closes this reader and the underlying stream.
     */
    @Override
    public void close() throws IOException {
        // A null buffer marks the reader as closed, so a second close does nothing.
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * Reads the next line of text. A line ends with a newline character ('\n'); a carriage
     * return ('\r') directly before it is dropped.
     *
     * @return the contents of the next line.
     * @throws EOFException if the end of the stream is reached before a newline.
     * @throws IOException if the reader is closed or reading fails.
     */
    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            // When pos is at or past end, every buffered byte has been consumed.
            if (pos >= end) {
                // buffer empty, fill it
                fillBuffer();
            }

            int i=pos;

            // look for a newline in the buffered data
            for (; i != end; ++i) {
                if (buffer[i] == '\n') {
                    // A '\r' is stripped here only when it lies inside this buffer. For example,
                    // "ab\r\n" with pos 0 finds '\n' at i=3, so the length is 2.
                    int length = (i == pos || buffer[i - 1] != '\r' ? i : i-1) - pos;
                    String res = new String(buffer, pos, length, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // the line spans buffer refills; collect bytes until a newline
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // The '\r' before the newline may have arrived in an earlier fill, so it is
                    // stripped from the collected bytes.
                    final int length = count > 0 && buf[count - 1] == '\r' ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            while (true) {
                // Copies the remaining bytes, which can be zero when the first fill held no
                // newline.
                bytes.write(buffer, pos, end - pos);
                end = -1; // Invalidate so that fillBuffer() will read some new data.
                fillBuffer();
                for (i = pos; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        if (i != pos) {
                            bytes.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        return bytes.toString();
                    }
                }
            }
        }
    }

    private void fillBuffer() throws IOException {
        // The read may return fewer bytes than the buffer holds. At end of stream an EOFException
        // is thrown, and any partial unterminated line is discarded.
        int result = stream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }
}
