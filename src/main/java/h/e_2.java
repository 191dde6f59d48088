/*
 * Declares a readable byte channel that is also an Okio Source, with reads of bytes, shorts, ints,
 * strings, byte arrays and ByteStrings, plus an InputStream view; readFully declares EOFException.
 */
package h;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

public interface e_2 extends Source, ReadableByteChannel {
    byte[] B(long byteCount);

    short K();

    long M();

    String P(long byteCount);

    void W(long byteCount);

    long a0(byte value);

    Buffer b();

    boolean b0(long offset, ByteString bytes);

    long c0();

    InputStream d0();

    ByteString m(long byteCount);

    void n(long byteCount);

    byte readByte();

    void readFully(byte[] sink) throws EOFException;

    int readInt();

    short readShort();

    String t();

    byte[] v();

    int x();

    boolean z();
}
