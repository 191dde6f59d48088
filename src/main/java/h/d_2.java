/*
 * Declares a writable byte channel that is also an Okio Sink, where most write-style methods
 * return the interface itself so calls can be chained.
 */
package h;

import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.Sink;

public interface d_2 extends Sink, WritableByteChannel {
    d_2 A(int value);

    d_2 H(byte[] source);

    d_2 L();

    d_2 X(String string);

    d_2 Z(long value);

    Buffer b();

    d_2 d(byte[] source, int offset, int byteCount);

    @Override
    void flush();

    d_2 k(long value);

    d_2 o(int value);

    d_2 q(int value);
}
