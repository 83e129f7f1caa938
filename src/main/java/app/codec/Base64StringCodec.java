package app.codec;

import com.google.android.gms.common.util.Base64Utils;

/**
 * Base64 text of the bytes from Map2.toBytes; decode goes back through Map2.fromBytes.
 */
public class Base64StringCodec implements StringCodec
{
    public boolean enabled = false;

    @Override
    public String encode(String s)
    {
        return Base64Utils.encode(Map2.toBytes(s));
    }

    @Override
    public String decode(String s)
    {
        return Map2.fromBytes(Base64Utils.decode(s));
    }
}
