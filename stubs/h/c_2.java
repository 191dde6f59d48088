/* Stand-in for the okio-shaped types that h.d_2, h.e_2 and h.h_2 name: a buffer. */
package h;

public class c_2 {
}
