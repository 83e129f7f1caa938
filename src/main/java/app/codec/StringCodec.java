/*
 * A two-way string transform whose decode reverses the output of encode.
 */
package app.codec;

public interface StringCodec {
    public String encode(String s);
    public String decode(String s);
}
