/*
 * Renders a Sudoku-style 9x9 board into a static off-screen image that other code can then copy to
 * the screen. init must run first: it creates the buffer and its Graphics and loads the
 * background, tile and digit images. drawBoard then paints onto that buffer, optionally the
 * background, then the nine 3x3 block outlines, then a tile and a digit image for each non-empty
 * cell. All state is static and shared across calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardView 
{
	public static int[] blockColors = {0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF,};
	public static boolean fillBlocks = true;
	public static Image tileImage = null;
	public static Image[] numberImages = null;
	public static Image backgroundImage = null;
	public static byte[] cells = null;

	public static int width = 0;
	public static int height = 0;
	
	public static Image buffer = null;
	public static Graphics graphics = null;
	

	/**
	 * Any exception is only printed, so images after the failing load stay null.
	 */
	public static void init(int width, int height)
	{
		try
		{
			BoardView.width = width;
			BoardView.height = height;
			BoardView.buffer = Image.createImage(width, height);
			BoardView.graphics = buffer.getGraphics();
			// A backgroundStyle other than 0, 1 or 2 keeps whatever backgroundImage already held.
			switch(MainCanvas.backgroundStyle)
			{
			case 0:
				BoardView.backgroundImage = null;
				break;
			case 1:
				BoardView.backgroundImage = Image.createImage("/back_001.png");
				break;
			case 2:
				BoardView.backgroundImage = Image.createImage("/back_002.png");
				break;
			}
			BoardView.tileImage = Image.createImage("/bb01.png");
			// Entry k holds the image for digit k+1, loaded from b01 to b09.
			BoardView.numberImages = new Image[9];
			for (int i = 0; i < numberImages.length; i++)
				BoardView.numberImages[i] = Image.createImage("/b0" + (i+1) + ".png");
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			System.out.println("Map.getMapInstance error!");
		}
	}
	
	/**
	 * Cell values 1 to 9 select numberImages[value-1]; 0 or negative leaves the cell blank. Index
	 * i maps to row i/9 and column i%9.
	 */
	public static void drawBoard(byte[] cells, int boardDiffY)
	{
		BoardView.cells = cells;
		if (backgroundImage != null)
			graphics.drawImage(BoardView.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// With this cleared, drawBlock only outlines blocks, so blockColors are not filled in.
		fillBlocks = false;
		graphics.setColor(0x000000);
		graphics.drawRect(5,boardDiffY,228,228);
		drawBlock(6,1+boardDiffY,75,75,blockColors[0]);
		drawBlock(82,1+boardDiffY,75,75,blockColors[1]);
		drawBlock(158,1+boardDiffY,75,75,blockColors[2]);
		drawBlock(6,77+boardDiffY,75,75,blockColors[3]);
		drawBlock(82,77+boardDiffY,75,75,blockColors[4]);
		drawBlock(158,77+boardDiffY,75,75,blockColors[5]);
		drawBlock(6,153+boardDiffY,75,75,blockColors[6]);
		drawBlock(82,153+boardDiffY,75,75,blockColors[7]);
		drawBlock(158,153+boardDiffY,75,75,blockColors[8]);
		int mulY = 0, mulX = 0;
		for (int i = 0; i < cells.length; i++)
		{
			if (i != 0)
			{
				// Adds a 1px gap before columns 3 and 6; at each new row the increment fires first
				// and the reset on the next line undoes it. Example i=3: mulX=1, x=6+1+75=82, the
				// left edge of the second block.
				if (i % 9 % 3 == 0) mulX++;
				if (i % 9 == 0) mulX = 0;
			}
			// Same 1px gap downward at rows 3 and 6 (i=27, 54).
			if (i != 0 && i % 27 == 0)
				mulY++;
			if (cells[i] > 0)
			{
				graphics.drawImage(tileImage, 6+mulX+i%9*25,2+mulY+i/9*25+boardDiffY, Graphics.TOP | Graphics.LEFT);
				// The digit is inset 7px inside its 25px tile.
				graphics.drawImage(numberImages[cells[i]-1], 6+mulX+i%9*25+7,2+mulY+i/9*25+7+boardDiffY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	private static void drawBlock(int x, int y, int width, int height, int color)
	{
		graphics.setColor(0x000000);
		graphics.drawRect(x,y,width-1,height-1);
		if (fillBlocks)
		{
			graphics.setColor(color);
			graphics.fillRect(x+1,y+1,width-2,height-2);
		}
		graphics.setColor(0xCECBCE);
		for (int i = 1; i <= 2; i++)
		{
			// Lines at 25 and 50px split the 75px block into three 25px cells.
			graphics.drawLine(x+25*i,y+1,x+25*i,y+73);
			graphics.drawLine(x+1,y+25*i,x+73,y+25*i);
		}
	}
}
