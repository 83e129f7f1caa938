/*
 * Writes text as UTF-8 to a file in libGDX local storage, replacing its contents unless append is
 * true.
 */
package app.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Text file helpers over libGDX local storage.
 */
public class Font
{
	public static void writeFile(String path, String text)
	{
		writeFile(path, text, false);
	}

	public static void writeFile(String path, String text, boolean append)
	{
		FileHandle file = Gdx.files.local(path);
		file.writeString(text, append, "UTF-8");
	}
}
