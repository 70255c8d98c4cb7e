import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	public GameMain game;

	protected void startApp()
	{
		// GameMain is created once; a resumed MIDlet keeps it
		if( game == null )
		{
			game = new GameMain();

			Display.getDisplay( this ).setCurrent( game );

			// The tick loop runs on its own thread until destroyApp clears running. The canvas is
			// made current first so it shows before the first tick.
			new Thread( game ).start();
		}

	} // startApp()


	protected void pauseApp()
	{
		game.sound.stopMenuMusic();

	} // pauseApp()


	protected void destroyApp( boolean unconditional )
	{
		if( game != null )
		{
			game.running = false;
			game.sound.running = false;
			game.sound.stopMenuMusic();
		}

	} // destroyApp()

} // GameMIDlet
