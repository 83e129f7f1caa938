/*
 * Implements AppEnvironment on libGDX local storage. readText pulls the file through readChunk
 * into a growing byte buffer and decodes it at the end, and exists checks the file. writeText and
 * replaceText write strings. Only readText and exists strip one leading slash; the write methods
 * use the path as given.
 */
package game;

import analytics.AppEnvironment;
import app.core.Log2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GdxFileIo implements AppEnvironment {

    public static byte[] readChunk(InputStream inputStream) throws IOException {

        byte[] buffer = new byte[1000];
        int read = inputStream.read(buffer, 0, buffer.length);

        // A read of 0 or -1 returns null, which readText treats as the end; a partial read is
        // copied into an array of exactly that length.
        if (read == 0 || read == -1) return null;
        else {

            byte[] result = new byte[read];

            for (int i = 0; i < read; i++)
                result[i] = buffer[i];

            return result;
        }
    }


    @Override
    public String readText(String path) throws IOException {
    	
        if (path.startsWith("/")) path = path.substring(1);
        
        FileHandle fileHandle =  Gdx.files.local(path);
        Log2.printRaw("Loading..." + path);
        InputStream inputStream = fileHandle.read();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            while (true) {
                byte[] chunk = readChunk(inputStream);

                // new String without a charset decodes with the platform default charset.
                if (chunk == null) return new String(bytes.toByteArray());
                else bytes.write(chunk, 0, chunk.length);

            }
        } finally {
            // Closes the stream whether the loop returns or a read throws.
            inputStream.close();
        }

    }

    @Override
    public boolean exists(String path) {

        if (path.startsWith("/")) path = path.substring(1);

        return Gdx.files.local(path).exists();
    }

    @Override
    public void writeText(String path, String text, boolean append) {

        Gdx.files.local(path).writeString(text, append);
    }

    @Override
    public String getPlatformType() {
    	
        return Gdx.app.getType().name().toLowerCase();
    }


    @Override
    public void replaceText(String path, String text) {
    	
        Gdx.files.local(path).writeString(text, false);
        
    }
}
