import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: holds the board, runs the drawing loop and turns presses into moves.
 */
public class MainCanvas extends Canvas implements Runnable
{
	public static boolean soundOn = true;
	public static int backgroundStyle = 1;
	
	// 81 cells, row-major; 0 is empty, 1 to 9 a number.
	private byte[] cells = new byte[81];
	private int boardDiffY = 0;
	// The loop that runs now; an older loop sees it replaced and ends.
	private volatile Thread thread = null;
	
	public MainCanvas()
	{
		setFullScreenMode(true);
		// The board is 230 px high and sits in the middle of the screen.
		this.boardDiffY = (getHeight() - 230) / 2;
		BoardView.init(getWidth(), getHeight());
		MusicPlayer.loadMusic();
	}
	
	public void startThread()
	{
		this.thread = new Thread(this);
		this.thread.start();
		MusicPlayer.setPlayback(true);
	}
	
	public void run()
	{
		Thread current = Thread.currentThread();
		while (this.thread == current)
		{
			BoardView.drawBoard(this.cells, this.boardDiffY);
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	protected void paint(Graphics g)
	{
		g.drawImage(BoardView.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	protected void pointerPressed(int x, int y)
	{
		int column = cellIndex(x - 6);
		int row = cellIndex(y - this.boardDiffY - 1);
		if (column < 0 || row < 0)
			return;
		int i = row * 9 + column;
		this.cells[i] = (byte)((this.cells[i] + 1) % 10);
	}
	
	/**
	 * Turns an offset from the board's first block into a row or column, by drawBoard's layout:
	 * blocks at a 76 px pitch, cells 25 px apart inside a block; -1 off the board or on a block border.
	 */
	private static int cellIndex(int offset)
	{
		if (offset < 0 || offset / 76 > 2 || offset % 76 > 74)
			return -1;
		return offset / 76 * 3 + offset % 76 / 25;
	}
	
	protected void keyPressed(int keyCode)
	{
		if (keyCode == KEY_STAR)
		{
			soundOn = !soundOn;
			MusicPlayer.setPlayback(soundOn);
		}
	}
}
