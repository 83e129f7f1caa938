/*
 * Compresses byte arrays into zlib data at the best compression level and inflates such data back.
 * Each call uses its own Deflater or Inflater, whose native resources are released in finally.
 * Output is drained in 4096-byte chunks into a growing buffer.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (Deflater, best compression) compression of byte arrays.
 */
public class Compressor
{
	public static byte[] compress(byte[] input)
	{
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		try
		{
			deflater.setInput(input);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, input.length / 2));
			byte[] buf = new byte[4096];
			while (!deflater.finished())
			{
				int n = deflater.deflate(buf);
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			deflater.end();
		}
	}

	public static byte[] decompress(byte[] input) throws DataFormatException
	{
		Inflater inflater = new Inflater();
		try
		{
			inflater.setInput(input);
			ByteArrayOutputStream out = new ByteArrayOutputStream(input.length * 2 + 64);
			byte[] buf = new byte[4096];
			while (!inflater.finished())
			{
				int n = inflater.inflate(buf);
				// With no output, and the inflater wanting more input or a preset dictionary, the
				// loop cannot progress, so it stops and returns whatever was inflated so far.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			inflater.end();
		}
	}
}
