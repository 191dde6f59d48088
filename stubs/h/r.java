/* Stand-in for the okio-shaped types that h.d_2, h.e_2 and h.h_2 name: a sink. */
package h;

import java.io.Closeable;
import java.io.Flushable;

public interface r extends Closeable, Flushable {
}
