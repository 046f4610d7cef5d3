/*
 * Boots NumberPlaceMIDlet in MicroEmulator's headless mode on a 240x320 screen from
 * target/classes, then plays it through the emulator's display access and reads the game's static
 * fields by reflection. The emulator, MIDlet and display are static and are set up once in
 * startEmulator, so the board, sound flag and player state carry over from one test to the next.
 * Each check on the game's state runs inside eventually, because input is handled on the
 * emulator's own thread.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the MIDlet in MicroEmulator's headless emulator, through its MIDlet class loader, and plays it.
 */
public class NumberPlaceMIDletTest
{
	// The board's top on a 240x320 screen.
	private static final int BOARD_Y = 45;
	/**
	 * Filled by the listener registered in startEmulator; a synchronized Vector, as the listener
	 * and the test may touch it from different threads.
	 */
	private static final List<String> messages = new Vector<String>();
	private static MIDlet midlet;
	private static DisplayAccess display;
	
	private interface Check
	{
		void run() throws Exception;
	}
	
	// Presses and keys reach the game on the emulator's event thread, so a check is retried for two seconds.
	private static void eventually(Check check) throws Exception
	{
		// Forty tries with 50 ms sleeps give about two seconds; the last run outside the loop lets
		// its AssertionError fail the test, while any other exception fails at once.
		for (int i = 0; i < 40; i++)
		{
			try
			{
				check.run();
				return;
			}
			catch (AssertionError e)
			{
				Thread.sleep(50);
			}
		}
		check.run();
	}
	
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		// Registered before Headless.main so messages raised during startup are kept too.
		Message.addListener((level, title, text, throwable) -> messages.add(text));
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", "target/classes", "NumberPlaceMIDlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		eventually(() -> assertNotNull(display.getCurrent()));
	}
	
	private static Object field(String className, String name) throws Exception
	{
		// The class is loaded through the MIDlet's loader, which differs from the test's (checked
		// in the first test), so the game's statics are read and not a second, untouched copy.
		Field field = midlet.getClass().getClassLoader().loadClass(className).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
	
	private static int pixel(Object image, int x, int y)
	{
		int[] rgb = new int[1];
		((Image)image).getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so pixels compare by colour only.
		return rgb[0] & 0xFFFFFF;
	}
	
	@Test
	public void startShowsTheBoardAndResumeKeepsOneLoop() throws Exception
	{
		assertNotSame(getClass().getClassLoader(), midlet.getClass().getClassLoader());
		Displayable canvas = display.getCurrent();
		assertEquals("MainCanvas", canvas.getClass().getName());
		Image screen = Image.createImage(240, 320);
		eventually(() ->
		{
			display.paint(screen.getGraphics());
			assertEquals(0x000000, pixel(screen, 5, BOARD_Y));
			assertEquals(pixel(field("BoardView", "backgroundImage"), 2, 2), pixel(screen, 2, 2));
		});
		// A second startApp acts as a resume; the count below shows the replaced loop has ended
		// and only one thread still runs MainCanvas.run.
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(canvas, display.getCurrent());
		eventually(() -> assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.toString(stack).contains("MainCanvas.run")).count()));
	}
	
	private static int cellX(int column)
	{
		// One extra pixel per block passed, for the border: column 4 gives 6 + 1 + 100 = 107, and
		// pressing at 119 maps back to offset 113, block 1, cell 37 / 25 = 1, so column 4.
		return 6 + column / 3 + column * 25;
	}
	
	private static int cellY(int row)
	{
		// Row 8 gives 45 + 2 + 2 + 200 = 249; a press at 261 gives offset 215, block 2, cell 63 /
		// 25 = 2, so row 8.
		return BOARD_Y + 2 + row / 3 + row * 25;
	}
	
	private static void press(int row, int column, int times)
	{
		for (int i = 0; i < times; i++)
			display.pointerPressed(cellX(column) + 12, cellY(row) + 12);
	}
	
	private static void assertDrawn(int row, int column, int value) throws Exception
	{
		Object buffer = field("BoardView", "buffer");
		int x = cellX(column), y = cellY(row);
		assertEquals(value, ((byte[])field("BoardView", "cells"))[row * 9 + column]);
		assertEquals(pixel(field("BoardView", "tileImage"), 0, 0), pixel(buffer, x + 1, y + 1));
		assertEquals(pixel(((Image[])field("BoardView", "numberImages"))[value - 1], 0, 0), pixel(buffer, x + 12, y + 12));
	}
	
	@Test
	public void pressesStepTheNumbersOfTheCellsUnderThem() throws Exception
	{
		press(0, 0, 1);
		press(1, 4, 2);
		press(8, 8, 3);
		eventually(() ->
		{
			assertDrawn(0, 0, 1);
			assertDrawn(1, 4, 2);
			assertDrawn(8, 8, 3);
		});
		// Nine more presses take the cell from 1 through 9 and wrap to 0, so it is empty and shows
		// the background again.
		press(0, 0, 9);
		eventually(() -> assertEquals(pixel(field("BoardView", "backgroundImage"), cellX(0) + 1, cellY(0)), pixel(field("BoardView", "buffer"), cellX(0) + 1, cellY(0))));
		byte[] expected = ((byte[])field("BoardView", "cells")).clone();
		// Left and right of the board, below it and on a block border; then the first cell, which lands after them.
		display.pointerPressed(2, 100);
		// Offset 230 is block 3, past the last one; at x 2 the offset is -4.
		display.pointerPressed(236, 100);
		display.pointerPressed(100, BOARD_Y + 231);
		// Offset 75 has remainder 75 > 74, the border after the first block.
		display.pointerPressed(81, BOARD_Y + 10);
		press(0, 0, 1);
		expected[0] = 1;
		eventually(() -> assertArrayEquals(expected, (byte[])field("BoardView", "cells")));
	}
	
	@Test
	public void starKeyStopsAndRestartsTheMusic() throws Exception
	{
		Player player = (Player)field("MusicPlayer", "player");
		assertEquals(Player.STARTED, player.getState());
		// Star turns sound off, leaving the player PREFETCHED, then on again, back to STARTED.
		for (boolean on : new boolean[] {false, true})
		{
			display.keyPressed(Canvas.KEY_STAR);
			eventually(() ->
			{
				assertEquals(on, field("MainCanvas", "soundOn"));
				assertEquals(on ? Player.STARTED : Player.PREFETCHED, player.getState());
			});
		}
	}
	
	@Test
	public void requestUrlHandsTheUrlToTheDevice() throws Exception
	{
		midlet.getClass().getMethod("requestUrl", String.class).invoke(null, "http://localhost/numberplace");
		// The emulator reports the request as a message, so the collected texts are searched for
		// that line.
		eventually(() -> assertTrue(messages.toString(), messages.contains("MIDlet requests that the device handle the following URL: http://localhost/numberplace")));
	}
}
