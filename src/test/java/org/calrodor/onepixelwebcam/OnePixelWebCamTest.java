/*
 * Drives the webcam program end to end through its AWT component tree. A local HttpServer on a
 * free port serves whatever PNGs and HTML pages the tests put in the shared served map, which
 * image() fills before a test points the program at a URL. Helpers find components by type, type
 * into the address field, post synthetic clicks and poll with await for results that appear later.
 * A Recorder added to the WebCamPanel logs listener calls in order, so tests can check that a
 * reset comes before a colour. Tests that use fixed-name files in the working directory delete
 * them in finally blocks.
 */
package org.calrodor.onepixelwebcam;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * One test for each thing the program does, through the program as OnePixelWebCam joins it.
 * Webcam images and pages are served from 127.0.0.1; the tests run in target/work (see pom.xml).
 */
class OnePixelWebCamTest {

	static final Color RED = new Color(200, 20, 20), GREEN = new Color(20, 200, 20), BLUE = new Color(20, 20, 200);
	/**
	 * Concurrent because the server's dispatch thread reads it while test threads write; replacing
	 * an entry changes what the next fetch of that path returns.
	 */
	static final Map<String, byte[]> served = new ConcurrentHashMap<>();
	/**
	 * Set once in serve() and holds the port the system chose, so every URL must be built from it.
	 */
	static String base;

	@TempDir File dir;

	@BeforeAll
	static void serve() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 asks for the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = served.get(path);
			// The type is chosen by extension only, so any path not ending in .html is labelled as
			// a PNG.
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "image/png");
			// A length of -1 tells HttpExchange there is no body, which fits the 404 for an
			// unknown path.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Serves a w x h PNG in one colour, with pixel (0,0) in another, and returns its URL. */
	static URL image(String path, int w, int h, Color fill, Color corner) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(fill);
		g.fillRect(0, 0, w, h);
		// A different corner colour lets a click at (0,0) be told apart from the fill, as with
		// pick.png's BLUE corner on GREEN.
		image.setRGB(0, 0, corner.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		served.put(path, png.toByteArray());
		return new URL(base + path);
	}

	/**
	 * Searches depth first in component order and returns the first match, or null when none is
	 * found.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			T t = k instanceof Container ? find((Container) k, type) : null;
			if (t != null) return t;
		}
		return null;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, then checks once more so that a
		// condition turning true at the last moment still passes.
		for (int n = 0; n < 100 && !condition.getAsBoolean(); n++) Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	static void type(OnePixelWebCam cam, String text) {
		ImageURLField field = find(cam, ImageURLField.class);
		field.setText(text);
		// Fires the field's action listeners as if Enter had been pressed; callers read the canvas
		// straight after, so they rely on the action being handled on this thread.
		field.postActionEvent();
	}

	static void click(WebCamCanvas canvas, int x, int y) {
		// dispatchEvent hands the click straight to the canvas's listeners, without the event
		// queue.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
	}

	static void assertNear(Color expected, int rgb) {
		Color c = new Color(rgb);
		// Sums the channel differences to allow for JPEG loss: (205,18,22) against RED gives
		// 5+2+2=9, under 12, so it passes.
		assertTrue(Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
				+ Math.abs(c.getBlue() - expected.getBlue()) < 12, c + " is not " + expected);
	}

	/** Records what its PixelListener calls, in order. */
	static class Recorder implements PixelListener {
		/**
		 * A synchronized Vector, because listener calls can arrive on another thread while a test
		 * polls the list.
		 */
		final List<Object> events = new Vector<>();
		public void pixelUpdate(Color c) { events.add(c); }
		public void pixelReset() { events.add("reset"); }
	}

	@Test
	void startsFromSavedPreferencesAndKeepsDefaultsWithoutThem() throws Exception {
		URL url = image("/prefs.png", 40, 30, RED, RED);
		// A relative path, so it lives in the working directory, where the no-argument constructor
		// looks.
		File prefs = new File("OnePixelWebCam.prefs.txt");
		try {
			// Tab-separated fields: URL, pixel x, pixel y, interval, and a final number.
			Files.writeString(prefs.toPath(), url + "\t3\t4\t3600\t0");
			OnePixelWebCam cam = new OnePixelWebCam();
			WebCamCanvas canvas = find(cam, WebCamCanvas.class);
			assertEquals(url, canvas.getURL());
			assertEquals(new Point(3, 4), canvas.getOnePixelLocation());
			assertEquals(3600, cam.getInterval());
			assertEquals(3600, find(cam, TimeSlider.class).getTime());

			// a broken file, then a missing one
			Files.writeString(prefs.toPath(), "no preferences here");
			// The first pass reads the broken file and the loop increment deletes it, so the
			// second pass runs with no file; both must fall back to a null URL and 6000.
			for (int n = 0; n < 2; n++, prefs.delete()) {
				OnePixelWebCam defaults = new OnePixelWebCam();
				assertNull(find(defaults, WebCamCanvas.class).getURL());
				assertEquals(6000, defaults.getInterval());
			}
		} finally {
			prefs.delete();
		}
	}

	@Test
	void constructorsOpenOnTheWebcamAndWriteIntoTheOutputFolder() throws Exception {
		URL url = image("/constructed.png", 40, 30, GREEN, GREEN);
		new OnePixelWebCam(url, 5, 5, 60, dir);
		// Waits for the copy to appear, so the saved background.jpg can be read.
		await(() -> new File(dir, "background-copy.jpg").exists());
		assertNear(GREEN, ImageIO.read(new File(dir, "background.jpg")).getRGB(0, 0));

		OnePixelWebCam plain = new OnePixelWebCam(url);
		assertEquals(url.toString(), find(plain, ImageURLField.class).getText());
		assertEquals(url, find(plain, WebCamCanvas.class).getURL());
	}

	@Test
	void findsTheWebcamFromAnImageOrThePagesLargestImage() throws Exception {
		OnePixelWebCam cam = new OnePixelWebCam(image("/first.png", 40, 30, RED, RED));
		WebCamCanvas canvas = find(cam, WebCamCanvas.class);
		URL typed = image("/typed.png", 40, 30, GREEN, GREEN);
		type(cam, typed.toString());
		assertEquals(typed, canvas.getURL());

		URL largest = image("/cams/large.png", 60, 50, BLUE, BLUE);
		// Areas are 100, 1000 and 3000, so large.png wins by area, even though wide.png is the
		// widest.
		served.put("/cams/view.html", ("<html><body>\n<img src=\"small.png\" width=\"10\" height=\"10\" alt=\"s\">\n"
				+ "<img src=\"wide.png\" width=\"200\" height=\"5\" alt=\"w\">\n"
				+ "<img src=\"large.png\" width=\"60\" height=\"50\" alt=\"l\">\n</body></html>\n").getBytes());
		type(cam, base + "/cams/view.html");
		assertEquals(largest, canvas.getURL());
		assertEquals(60, canvas.getImage().getWidth(null));

		Object shown = canvas.getImage();
		// Text that is not a URL leaves the current webcam in place.
		type(cam, "no url at all");
		assertEquals(largest, canvas.getURL());
		served.put("/empty.html", "<html><body>no image</body></html>\n".getBytes());
		type(cam, base + "/empty.html");
		// A page with no image must keep the very same image object.
		assertSame(shown, canvas.getImage());
	}

	@Test
	void clickPicksAnyImagePixelAndResetsListenersFirst() throws Exception {
		// a tall image: the canvas, as wide as the address field, is wider than the painted image
		OnePixelWebCam cam = new OnePixelWebCam(image("/pick.png", 20, 40, GREEN, BLUE));
		WebCamCanvas canvas = find(cam, WebCamCanvas.class);
		Recorder recorder = new Recorder();
		find(cam, WebCamPanel.class).addPixelListener(recorder);

		click(canvas, canvas.getWidth() - 1, 0);
		assertNull(canvas.getOnePixelLocation());
		assertEquals(List.of(), recorder.events);

		click(canvas, 0, 0);
		assertEquals(new Point(0, 0), canvas.getOnePixelLocation());
		// The reset must come first, then the corner colour; subList is used because refreshes may
		// add more events.
		assertEquals(List.of("reset", BLUE), recorder.events.subList(0, 2));

		click(canvas, 0, canvas.getHeight() - 1);
		// The bottom canvas row maps to image row 39, the last of the image's 40 rows.
		assertEquals(new Point(0, 39), canvas.getOnePixelLocation());

		// no image loaded: nothing to pick
		WebCamCanvas unloaded = new WebCamCanvas(new URL(base + "/missing.png"), null);
		click(unloaded, 10, 10);
		assertNull(unloaded.getOnePixelLocation());
	}

	@Test
	void sliderSetsTheInterval() throws Exception {
		OnePixelWebCam cam = new OnePixelWebCam(image("/slider.png", 40, 30, RED, RED));
		find(cam, TimeSlider.class).setValue(2);
		// Slider position 2 must give 86400, which is 60*60*24.
		assertEquals(60 * 60 * 24, cam.getInterval());
	}

	@Test
	void refreshesWhenDueAndSkipsWhenOverdue() throws Exception {
		WebCamPanel rule = new WebCamPanel(null, null);
		assertTrue(rule.isInTime(17));
		assertFalse(rule.isInTime(18));

		URL url = image("/live.png", 40, 30, RED, RED);
		OnePixelWebCam cam = new OnePixelWebCam(url, 1, 1, 60, dir);
		Recorder recorder = new Recorder();
		find(cam, WebCamPanel.class).addPixelListener(recorder);
		// The first refresh must deliver RED and schedule the next one more than 30 seconds ahead,
		// given the interval of 60.
		await(() -> recorder.events.contains(RED) && cam.getNextRefreshDue() > System.currentTimeMillis() + 30000);

		image("/live.png", 40, 30, GREEN, GREEN);
		// The served image is replaced first, so a refresh forced now must report GREEN.
		cam.setNextRefreshDue(System.currentTimeMillis());
		await(() -> recorder.events.contains(GREEN));

		recorder.events.clear();
		// Ten minutes overdue. The rule checked here: only a reset is sent, and the new due time
		// lies on the 60000 ms grid from the missed time, for example missed+660000.
		long missed = System.currentTimeMillis() - 600000;
		cam.setNextRefreshDue(missed);
		await(() -> recorder.events.contains("reset"));
		assertEquals(List.of("reset"), recorder.events);
		assertTrue(cam.getNextRefreshDue() > System.currentTimeMillis());
		assertEquals(0, (cam.getNextRefreshDue() - missed) % 60000);
	}

	@Test
	void backgroundImageFillsChartsAndSaves() throws Exception {
		BackgroundImage bg = new BackgroundImage(1024, 768, dir);
		bg.pixelUpdate(RED);
		bg.pixelUpdate(GREEN);
		bg.pixelUpdate(BLUE);
		// Pixel (0,0) shows the latest colour. Along y=380, three colours split 1024 into bars
		// about 341 wide, so x=200, 600 and 860 land in the RED, GREEN and BLUE bars in turn.
		assertEquals(BLUE.getRGB(), bg.getRGB(0, 0));
		assertEquals(RED.getRGB(), bg.getRGB(200, 380));
		assertEquals(GREEN.getRGB(), bg.getRGB(600, 380));
		assertEquals(BLUE.getRGB(), bg.getRGB(860, 380));

		BufferedImage saved = ImageIO.read(new File(dir, "background.jpg"));
		assertEquals(1024, saved.getWidth());
		assertEquals(768, saved.getHeight());
		// The saved file is JPEG, so it is compared loosely, while the in-memory image above is
		// compared exactly.
		assertNear(BLUE, saved.getRGB(0, 0));
		assertNear(RED, saved.getRGB(200, 380));

		bg.pixelReset();
		bg.pixelUpdate(GREEN);
		// After the reset only GREEN remains, so it fills the chart point where RED was.
		assertEquals(GREEN.getRGB(), bg.getRGB(200, 380));
	}

	@Test
	void savesThePreferencesLine() throws Exception {
		URL url = image("/saved.png", 40, 30, RED, RED);
		OnePixelWebCam cam = new OnePixelWebCam(url, 3, 4, 3600, dir);
		File prefs = new File(dir, "prefs.txt");
		cam.savePreferences(prefs);
		// The last field is matched as any digits, since this test does not set it.
		assertTrue(Files.readString(prefs.toPath()).matches(url + "\t3\t4\t3600\t\\d+"));
	}

	@Test
	void appleScriptRunsTheScriptFileAfterTheColour() throws Exception {
		File script = new File("OnePixelWebCam.applescript");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			Files.writeString(script.toPath(), "say red\n");
			OnePixelWebCam cam = new OnePixelWebCam(image("/script.png", 40, 30, RED, BLUE));
			assertEquals("OnePixelWebCam.applescript", find(cam, AppleScriptOutput.class).getText());
			// Standard output is captured because the test checks what gets printed; it is
			// restored in finally.
			System.setOut(new PrintStream(printed, true));
			click(find(cam, WebCamCanvas.class), 0, 0);
		} finally {
			System.setOut(out);
			script.delete();
		}
		// BLUE's channels, (20,20,200), appear as set lines ahead of the script's own text.
		assertTrue(printed.toString().contains("set red to 20\nset green to 20\nset blue to 200\nsay red\n"));
	}

	@Test
	void colorChartCanvasDrawsEqualBars() {
		ColorChartCanvas chart = new ColorChartCanvas(300, 10);
		chart.pixelUpdate(RED);
		chart.pixelUpdate(GREEN);
		chart.pixelUpdate(BLUE);
		BufferedImage drawn = new BufferedImage(300, 10, BufferedImage.TYPE_INT_RGB);
		chart.paint(drawn.getGraphics());
		assertEquals(RED.getRGB(), drawn.getRGB(99, 5));
		assertEquals(GREEN.getRGB(), drawn.getRGB(100, 5));
		// Three colours on 300 pixels give 100-pixel bars, so 99 is the last RED column, 100 the
		// first GREEN column and 299 the last BLUE column.
		assertEquals(BLUE.getRGB(), drawn.getRGB(299, 5));
	}
}
