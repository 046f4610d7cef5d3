/*
 * Entry point that creates the canvas once, shows it, and restarts its thread on each start or
 * resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NumberPlaceMIDlet extends MIDlet 
{
	private MainCanvas canvas = null;
	
	public void startApp()
	{
		if (this.canvas == null)
		{
			this.canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(this.canvas);
		}
		// Runs on every startApp call, not just the first.
		this.canvas.startThread();
	}
	
	public void pauseApp() {}
	
	public void destroyApp(boolean unconditional) {}
	
	public static NumberPlaceMIDlet instance;
	
	public NumberPlaceMIDlet()
	{
		// Stored so the static requestUrl can call platformRequest on this MIDlet.
		instance = this;
	}
	
	public static void requestUrl(String url)
	{
		try
		{
			instance.platformRequest(url);
			instance.pauseApp();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
