/*
 * MIDlet entry point that builds the game screen and the menu once, shows the menu while its
 * active flag is set and the game screen otherwise, and on pause calls hideNotify on whichever of
 * the two is active.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet
{
	private GameScreen canvas = null;
	private static Display display;
	private MenuScreen menu = null;

	public main ()
	{
            canvas = new GameScreen(this);
            main.display = Display.getDisplay(this);
            menu = new MenuScreen(this, canvas);
	}

	protected void startApp()
	{
            if(menu.active)
            {                
                display.setCurrent(menu);
            }
            else
            {
                display.setCurrent(canvas);
            }
	}
        
	protected void pauseApp()
	{
            if(this.menu.active)
            {
                this.menu.hideNotify();
            }
            else
            {
                this.canvas.hideNotify();
            }
	}
        
	protected void destroyApp(boolean unconditional)
	{
            
	}
}
