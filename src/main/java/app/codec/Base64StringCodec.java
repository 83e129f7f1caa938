package app.codec;

import com.google.android.gms.common.util.Base64Utils;

/**
 * Base64 text of the string's UTF-8 bytes; decode goes back to the string.
 */
public class Base64StringCodec implements StringCodec
{
    public boolean enabled = false;

    @Override
    public String encode(String s)
    {
        return Base64Utils.encode(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public String decode(String s)
    {
        return new String(Base64Utils.decode(s), java.nio.charset.StandardCharsets.UTF_8);
    }
}
