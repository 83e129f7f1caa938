/*
 * Loads text-format assets from libGDX internal files, reading each stream in chunks of up to 1000
 * bytes from readChunk. Every reader strips one leading slash, logs the path and closes the stream
 * in a finally block. The grid and byte readers parse comma-terminated numbers one byte at a time,
 * while readText joins all chunks into one string.
 */
package app.core;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader
{
   /**
    * Returns a copy of array that is n bytes longer, with the new tail left at zero; 1000 bytes
    * grown by 1000 gives 2000.
    */
   public static byte[] resizeBytes(final byte[] array, final int n)
   {
      final byte[] array2 = new byte[array.length + n];
      System.arraycopy(array, 0, array2, 0, array.length);
      return array2;
   }

   public static short[][] readShortGrid(String substring, final int n, final int n2) throws IOException
   {
      if (substring.startsWith("/"))
      {
         substring = substring.substring(1);
      }
      Log2.log("Loading..." + substring, (short)1);
      final short[][] array = new short[n2][n];
      final InputStream byteStream = Gdx.files.internal(substring).read();
      try {
      byte[] chunk = readChunk(byteStream);

      for (int i = 0, m = 0; i < n2; i++)
      {
         int n4 = 0;
         while (n4 < n)
         {
            String str = "";
            char c;
            // Each byte becomes one char, and the value ends only at a comma. Every value,
            // including the last in a row, needs a trailing comma, and any other character such as
            // a line break makes Short.parseShort throw. For example "3,-7," with n=2 and n2=1
            // gives {{3,-7}}.
            do
            {
               final int index = m++;
               c = (char) chunk[index];

               // The refill comes right after the last byte of a chunk is taken, so the next pass
               // reads index 0 of the new chunk.
               if (m >= chunk.length) {
                  chunk = readChunk(byteStream);
                  m = 0;
               }
               if (c != ',')
               {
                  str += c;
               }
            }
            while (c != ',');
            array[i][n4] = Short.parseShort(str);
            ++n4;
         }
      }
      return array;
      } finally {
         byteStream.close();
      }
   }

   public static byte[] readByteArray(String substring) throws IOException
   {
      if (substring.startsWith("/"))
      {
         substring = substring.substring(1);
      }
      Log2.log("Loading..." + substring, (short)1);
      // Holds 1000 values at first and grows by 1000 whenever it is full.
      byte[] array = new byte[1000];
      final InputStream byteStream = Gdx.files.internal(substring).read();
      try {
      byte[] chunk = readChunk(byteStream);

      String s = "";

      for (int n = 0, m = 0; ; ) {

        final int index = m++;
        final char c = (char) chunk[index];

        if (m >= chunk.length) {
          chunk = readChunk(byteStream);
          m = 0;
        }

        if (c == ',')
        {
          // A "}" token, followed by its own comma, ends the list, and the result is cut to the n
          // values read. For example "1,-2,}," gives {1,-2}. Values must lie in -128..127.
          if (s.equals("}"))
          {
            final byte[] array2 = new byte[n];
            System.arraycopy(array, 0, array2, 0, n);
            array = array2;
            break;
          }

          if (n >= array.length)
          {
            array = resizeBytes(array, 1000);
          }
          array[n] = Byte.parseByte(s);
          ++n;
          s = "";
        }
        else
        {
          s += c;
        }
      }
      return array;
      } finally {
         byteStream.close();
      }
   }

   public static String readText(String s) throws IOException
   {
      if (s.startsWith("/"))
      {
         s = s.substring(1);
      }
      Log2.log("Loading..." + s, (short)1);
      String s2 = "";
      final InputStream byteStream = Gdx.files.internal(s).read();
      try {
      byte[] chunk;
      final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      while ((chunk = readChunk(byteStream)) != null) {
         buffer.write(chunk, 0, chunk.length);
      }
      // ByteArrayOutputStream.toString decodes with the platform default charset.
      s2 += buffer.toString();
      } finally {
         byteStream.close();
      }
      return s2;
   }

   public static byte[] readChunk(final InputStream inputStream) throws IOException
   {
      final byte[] array = new byte[1000];
      // This is a single read call, so a chunk can be shorter than 1000 bytes before the end. A
      // result of 0 or -1 returns null, which readText treats as end of input.
      final int read = inputStream.read(array, 0, array.length);
      if (read == 0 || read == -1)
      {
         return null;
      }
      final byte[] array2 = new byte[read];
      System.arraycopy(array, 0, array2, 0, read);
      return array2;
   }
}
