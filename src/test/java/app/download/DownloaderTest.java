/*
 * Runs Downloader against an in-process HttpServer on a free loopback port that serves 1,600,000
 * seeded random bytes. /bundle.zip honours a Range of the form bytes=from-to with a 206 reply and
 * clamps the end to the last byte. /whole.zip ignores Range and sends everything with a 200. Every
 * Range header received is recorded, so tests check both the joined file and the exact ranges
 * requested, including resuming from leftover .tmpN part files.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.HeadlessGdx;

/** Downloader fetches a file in ranged parts from a local HTTP server and resumes a part file. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	/**
	 * The match ignores case, so the "Bytes=" prefix that the tests expect Downloader to send also
	 * matches.
	 */
	static final Pattern RANGE = Pattern.compile("(?i)bytes=(\\d+)-(\\d+)");
	final byte[] content = new byte[1_600_000];
	/**
	 * Server handler threads append while the test thread reads, so the list must tolerate
	 * concurrent access.
	 */
	final List<String> ranges = new CopyOnWriteArrayList<>();
	HttpServer server;
	String url;

	@Before
	public void setUp() throws Exception {
		HeadlessGdx.install();
		// Seed 7 gives the same content on every run.
		new Random(7).nextBytes(content);
		// Port 0 lets the system pick a free port; the URL below reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bundle.zip", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Without a Range header the whole file is sent with 200.
			Matcher m = RANGE.matcher(range == null ? "" : range);
			int from = 0, to = content.length - 1;
			if (m.matches()) {
				from = Integer.parseInt(m.group(1));
				to = Math.min(Integer.parseInt(m.group(2)), content.length - 1);
			}
			// The length is to - from + 1; for example, bytes=0-533332 sends 533,333 bytes.
			ex.sendResponseHeaders(m.matches() ? 206 : 200, to - from + 1);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(content, from, to - from + 1);
			}
		});
		// a server that ignores Range: always the whole file, 200
		server.createContext("/whole.zip", ex -> {
			ex.sendResponseHeaders(200, content.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(content);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bundle.zip";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void downloadsInPartsAndJoinsThem() {
		FileHandle target = Gdx.files.local("bundles/a.zip");
		Downloader d = new Downloader(3);
		assertTrue(d.downloadFile("a", url, target, content.length, true));
		assertArrayEquals(content, target.readBytes());
		// 1.6 MB in parts of at least 500 KB: three ranges, the last one takes the remainder
		Collections.sort(ranges);
		// 1,600,000 / 3 = 533,333 per part, giving ranges 0-533332 and 533333-1066665, while the
		// last part takes the remaining 533,334 bytes up to 1599999. Sorted as strings, "1066666"
		// comes before "533333".
		assertEquals(List.of("Bytes=0-533332", "Bytes=1066666-1599999", "Bytes=533333-1066665"), ranges);
		// the part files are removed after joining
		assertFalse(Gdx.files.local("bundles/a.zip.tmp0").exists());
	}

	@Test
	public void resumesFromAnExistingPartFile() {
		FileHandle target = Gdx.files.local("bundles/b.zip");
		// an earlier run left the first 200000 bytes of the only part
		Gdx.files.local("bundles/b.zip.tmp0").writeBytes(java.util.Arrays.copyOf(content, 200_000), false);
		Downloader d = new Downloader(1);
		assertTrue(d.downloadFile("b", url, target, content.length, true));
		assertEquals(List.of("Bytes=200000-1599999"), ranges);
		assertArrayEquals(content, target.readBytes());
	}

	@Test
	public void aPartFileShortOfItsLastByteFetchesThatByte() {
		FileHandle target = Gdx.files.local("bundles/e.zip");
		// The part file holds 1,599,999 bytes, so only the last byte is requested, a one-byte
		// range.
		Gdx.files.local("bundles/e.zip.tmp0").writeBytes(java.util.Arrays.copyOf(content, content.length - 1), false);
		assertTrue(new Downloader(1).downloadFile("e", url, target, content.length, true));
		assertEquals(List.of("Bytes=1599999-1599999"), ranges);
		assertArrayEquals(content, target.readBytes());
	}

	@Test
	public void aCancelledDownloadResumesWhereItStopped() {
		FileHandle target = Gdx.files.local("bundles/d.zip");
		Downloader first = new Downloader(1);
		// The abort check always answers true; the test expects the download to fail yet leave a
		// partial part file behind.
		first.cancelFlag = new Intro() {
			@Override
			public boolean shouldAbort() {
				return true;
			}
		};
		assertFalse(first.downloadFile("d", url, target, content.length, true));
		long kept = Gdx.files.local("bundles/d.zip.tmp0").length();
		assertTrue(kept > 0 && kept < content.length);

		ranges.clear();
		assertTrue(new Downloader(1).downloadFile("d", url, target, content.length, true));
		// The second Downloader picks up at exactly the kept length.
		assertEquals(List.of("Bytes=" + kept + "-1599999"), ranges);
		assertArrayEquals(content, target.readBytes());
	}

	@Test
	public void aWholeFileForALaterPartFailsTheDownload() {
		FileHandle target = Gdx.files.local("bundles/f.zip");
		// A later part asks for a range but receives a 200 with the whole body, and the test
		// expects the download as a whole to fail.
		assertFalse(new Downloader(3).downloadFile("f", url.replace("bundle", "whole"), target, content.length, true));
	}

	@Test
	public void aFailingPartFailsTheDownload() {
		FileHandle target = Gdx.files.local("bundles/c.zip");
		// No context is registered for /missing.zip, so HttpServer answers 404 for every part.
		assertFalse(new Downloader(2).downloadFile("c", url.replace("bundle", "missing"), target, content.length, true));
	}
}
