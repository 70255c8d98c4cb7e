/*
 * Plays short AMR sound effects and a looping MIDI menu tune through the MIDP media API. The
 * constructor reads each named effect into memory, builds a realized player for it and starts a
 * background thread. playSound only records the requested index; that thread, polling every 50 ms,
 * closes whatever was playing, starts the requested player and later rebuilds used players from
 * the stored bytes. The playing flag is set by the thread and cleared by stopSound or player
 * events, and requests made while it is set are dropped. Menu music uses its own player and does
 * not go through the effect thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements Runnable, PlayerListener
{
	// Имена звуковых эффектов
	public static final String[] soundNames = { "hit", "block", "dynamite", "whipcrack", "box" };

	// Ресурсы sound-ов
	public byte soundData[][];

	// Плейеры для sound-ов
	public Player soundPlayers[];

	// Флаг: поток воспроизведения sound-ов работает
	public boolean running;

	// Флаг: в данный момент что-то играется
	public boolean playing;

	// Играющая звуковая дорожка
	public Player  currentPlayer;

	// Индекс выбранного sound-а
	public int     soundIndex;

	// Плеер игрового меню
	public Player  menuPlayer;

	public SoundManager()
	{
		int i;

		running = true;
		playing    = false;
		soundIndex    = -1;

		soundData = new byte[soundNames.length][];

		soundPlayers = new Player[soundData.length];

		// Загрузим sound-ы
		for( i=0; i<soundData.length; i++)
		{
			// The bytes are kept so a fresh player can be rebuilt after each playback; if loading
			// fails this is null, player creation below throws, and the slot stays null.
			soundData[i] = loadResource( "/" + soundNames[i] + ".amr" );

			// Создадим из них player-ы
			try
			{
				ByteArrayInputStream is = new ByteArrayInputStream( soundData[i] );

				soundPlayers[i] = Manager.createPlayer( is, "audio/amr" );
				soundPlayers[i].realize();
			}
			catch( Exception e ) { }
		}

		// Стартуем thread для воспроизведения sound-ов
		new Thread( this).start();

	} // SoundManager()


	public final byte[] loadResource( String resourceName )
	{
		InputStream is = null;
		ByteArrayOutputStream baos = null;

		byte data[] = null;

		try
		{
			is = this.getClass().getResourceAsStream( resourceName );
			baos = new ByteArrayOutputStream();

			// read returns -1 at end of stream, ending the copy; if the resource is missing, is is
			// null, read throws, and null is returned.
			for( int pack = is.read(); pack >= 0; pack = is.read() )
				baos.write( pack );

			data = baos.toByteArray();
		}
		catch( Exception e )
		{
			data = null;
		}
		finally
		{
			try {
				is.close();
				baos.close();
			}
			catch( Exception e ) { }
		}

		return data;

	} // loadResource()


	public final void run()
	{
		while( running )
		{
			try { Thread.sleep( 50 ); } catch( Exception e ) { }

			if( soundIndex != -1 )
			{
				// This is the same lock that playSound and stopSound take, so soundIndex and
				// currentPlayer cannot change halfway through the switch.
				synchronized( this )
				{
					if( soundPlayers[soundIndex] != null )
						try {
							if( currentPlayer != null )
							{
								currentPlayer.close();
								currentPlayer = null;
							}

							currentPlayer = soundPlayers[soundIndex];
							// The slot is emptied because this player is closed after use; the
							// else branch below rebuilds it on a later tick when no sound is
							// requested.
							soundPlayers[soundIndex] = null;

							currentPlayer.addPlayerListener( this );
							currentPlayer.prefetch();
							currentPlayer.start();

							playing = true;
						}
						catch( Exception e ) { }
	
					// Cleared even when the slot was null or starting failed, so such a request is
					// dropped rather than retried.
					soundIndex = -1;
				}

			}
			else
			{
				// Если звук не запрошен -- пересоздаём закрытые плейеры
				for( int i=0; i<soundData.length; i++)
					if( soundPlayers[i] == null )
					{
						try {
							soundPlayers[i] = Manager.createPlayer( new ByteArrayInputStream( soundData[i] ), "audio/amr" );
							soundPlayers[i].realize();
						}
						catch( Exception e ) { }
					}
			}
		}

	}  // run()


	public final synchronized void playSound( int soundIndex )
	{
		if( soundIndex < 0 || soundIndex >= soundData.length ) return;

		// Если в данный момент звучит sound -- пропускаем
		if( playing ) return;

		this.soundIndex = soundIndex;

	} // playSound()


	public final synchronized void stopSound()
	{
		try {
			if( currentPlayer != null )
			{
				currentPlayer.close();
				currentPlayer = null;
			}

			playing = false;
		}
		catch( Exception e ) { }

	} // stopSound()


	public final void playerUpdate( Player player, String event, Object eventData )
	{
		// STOPPED and CLOSED only clear the flag. END_OF_MEDIA also closes and releases the
		// player when it is still the current one.
		if( event.equals( PlayerListener.STOPPED ) || event.equals( PlayerListener.CLOSED ) )
		{
			playing = false;
		}
		else
		if( event.equals( PlayerListener.END_OF_MEDIA ) )
		{
			if( currentPlayer == player )
			{
				currentPlayer.close();
				currentPlayer = null;
			}

			playing = false;
		}

	} // playerUpdate()


	public final void playMenuMusic( boolean forced )
	{
		// Without forced, a menu player that already exists is left alone; with forced, the tune
		// restarts from a new player.
		if( !forced && (menuPlayer != null) )
			return;

		stopMenuMusic();

		try
		{
			menuPlayer = Manager.createPlayer( this.getClass().getResourceAsStream( "/menu.mid" ), "audio/midi" );

			menuPlayer.prefetch();
			// A loop count of -1 repeats the tune until stopMenuMusic closes the player.
			menuPlayer.setLoopCount(-1);
			menuPlayer.start();
		}
		catch( Exception e ) { }

	} // playMenuMusic()


	public final void stopMenuMusic()
	{
		if( menuPlayer != null )
		{
			menuPlayer.close();
			menuPlayer = null;
		}

	} // stopMenuMusic()

} // SoundManager()
