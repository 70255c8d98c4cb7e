/*
 * Runs the game on a canvas: the constructor sets the shared statics (screen size, tile size,
 * images) and then builds the sound, the level map, the player, ten monsters and a pool of twelve
 * shot slots, and `run` drives `tick`, `repaint` and `serviceRepaints` in a 50 ms loop until
 * `running` is cleared. Each tick moves the player, the monsters and the shots in that order,
 * resolves shot hits, releases item cells under the player and then recentres the camera clamped
 * to the 48 by 12 tile map. `keyPressed` and `keyReleased` turn game actions into player actions
 * and keep the held directions in `actionState` and `actionStateAlt`. Level flow goes from
 * `startLevel` through `LevelMap` loading and building to `respawnPlayer`, while `enterZone` moves
 * between neighbouring layouts and `completeStage` goes to the next level or back to the title.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas: loads the art, runs the 50 ms tick loop, turns keys into the player's actions
 * and joins the level, the player, the monsters and the shots. Statics are set in the constructor
 * before LevelMap, Player2 and Enemy copy them.
 */
public final class GameMain extends Canvas implements Runnable
{
	// Размеры тайла и высота полосы HUD над игровым полем
	public static final byte TILE_WIDTH  = 44;
	public static final byte TILE_HEIGHT = 44;
	public static final byte TOP_BOUND   = 20;

	/**
	 * Mutable copies of the tile size; all pixel-to-cell math in this class divides or multiplies
	 * by these, not by the constants.
	 */
	public static byte tileWidth  = TILE_WIDTH;
	public static byte tileHeight = TILE_HEIGHT;

	// Верх игрового поля
	public static int viewTop = TOP_BOUND;

	/**
	 * Taken from the canvas after full screen mode is set in the constructor.
	 */
	public static short screenWidth;
	public static short screenHeight;
	public static int viewWidth;
	public static int viewHeight;

	/**
	 * Player body height, used both in hit boxes and in the feet row: with pixelY 176, (176 + 44)
	 * / 44 - 1 gives row 4.
	 */
	public static int bodyHeight  = TILE_HEIGHT;
	public static int spriteWidth = 44;

	// Камера (0 или меньше)
	public static int scrollX;
	/**
	 * Only recomputed in `tick` when `noVerticalScroll` is false; otherwise it keeps the value
	 * `respawnPlayer` gave it.
	 */
	public static int scrollY;
	public static short viewX;
	public static short viewY;
	public static short cameraOffsetY;

	// Картинки
	public static Image tileSheet;
	public static Image spriteSheet;
	public static Image attackSheet;
	public static Image projectileImage;
	public static Image effectImage;
	public static Image ladderSheet;
	public static Image objectSheet;
	public static Image itemSheet;
	public static Image hookSheet;
	public static Image characterSheet;

	/**
	 * Ten monster slots; the alive bits number them as slot + layout * 10, so this count and that
	 * factor go together.
	 */
	public static final int enemyCount = 10;

	public static byte markerCols[] = new byte[4];
	public static byte markerRows[] = new byte[4];

	// Тип и время действия сокровищ 0..39
	public static final byte itemTypes[] =
	{
		1, 3, 4, 5, 7, 1, 3, 4, 5, 7, 1, 3, 4, 5, 7, 1, 3, 4, 5, 7,
		1, 3, 4, 5, 7, 1, 3, 4, 5, 7, 1, 3, 4, 5, 7, 1, 3, 4, 5, 7,
	};
	public static final byte itemDurations[] =
	{
		20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
		20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
	};

	public static int stageTimer;
	public static boolean hurtLock;
	public static boolean glideLocked = false;
	public static int deathCount;
	public static int killCount;
	public static int score;

	public SoundManager sound;
	public LevelMap levelMap;
	public Player2 player;
	/**
	 * `shots` is one pool shared by player shots (`spawnShot`) and effects (`spawnEffect`); a slot
	 * is free when its `animIndex` is -1.
	 */
	public Monster enemies[];
	public Enemy shots[];
	public Actor enemiesA[];
	public Actor enemiesB[];

	// Монеты и прочие падающие предметы (-1 = свободно), координаты 8.8
	public byte coinTypes[] = new byte[12];
	/**
	 * 8.8 fixed point: pixel = value >> 8, as `paint` does.
	 */
	public int coinX[] = new int[12];
	public int coinY[] = new int[12];
	public short coinVel[] = new short[12];

	// Ячейки предметов
	public short cellCols[] = new short[50];
	/**
	 * Item cells set by `spawnItem` at index n; `tick` releases a drop once when the player's feet
	 * cell matches, and `paint` draws those not used yet.
	 */
	public short cellRows[] = new short[50];
	public short cellCodes[] = new short[50];
	public boolean cellUsed[] = new boolean[50];
	public byte cellState[] = new byte[50];

	// Переключатели (столбец * 12 + строка) и двери (столбец, строка)
	public short switchCells[] = new short[12];
	/**
	 * Indexed by door tile minus 75 in `spawnDoor`; bit i of `blockMask` decides whether door i is
	 * drawn.
	 */
	public byte doorCols[] = new byte[3];
	public byte doorRows[] = new byte[3];

	/**
	 * -1 means no character; `paint` and `isCharacterAhead` both test this.
	 */
	public byte charCol = -1;
	public byte charRow = -1;
	public byte charType;

	public short currentLayout;
	public boolean layoutVisited[] = new boolean[6];
	public byte layerStates[] = new byte[6];
	/**
	 * All bits set, so every door counts as closed until bits are cleared.
	 */
	public int blockMask = -1;
	public int pendingA = -1;
	public int pendingB = -1;
	public byte pendingFloor;
	public byte spawnRow2;
	/**
	 * True keeps the camera from following the player vertically.
	 */
	public boolean noVerticalScroll = true;

	/**
	 * Start layout, cell and camera used by `respawnPlayer` when there is no checkpoint.
	 */
	public short spawnLayout;
	public byte spawnCol;
	public byte spawnRow;
	public short camX;
	public short camY;

	// Контрольная точка (-1 = нет)
	public short savedLevel = -1;
	/**
	 * Checkpoint cell as column and row, read only while `savedLevel` is not -1.
	 */
	public byte savedX;
	public byte savedY;
	public short savedScrollX;
	public short savedScrollY;

	/**
	 * Latest held direction as a game action, and the one held before it; a release clears
	 * whichever of the two matches.
	 */
	public int actionState;
	public int actionStateAlt;
	public boolean grabbing;
	public int playerMode;
	/**
	 * While positive, `keyPressed` ignores every key; `tick` counts it down and `setPlayerMode`
	 * sets it.
	 */
	public int inputDelay;
	public int aimDir;

	public boolean needsRedraw;
	public boolean statusDirty;
	public boolean respawning;
	public boolean levelCleared;

	public int punchCount;
	public boolean comboLocked;
	// Бит на монстра: слот + раскладка * 10, сброшен = убит
	public int enemyAliveBits[] = { -1, -1 };

	/**
	 * `completeStage` returns to the title when this equals 11.
	 */
	public int stagesCleared;
	public int goalSound = 4;
	public int stageNumber;

	/**
	 * `tick` clears `itemActive` on the tick `itemTimer` counts down to zero.
	 */
	public boolean itemActive;
	public byte itemValue;
	public int itemTimer;
	/**
	 * One flag per entry of `itemTypes` (40 entries).
	 */
	public boolean itemTaken[] = new boolean[40];

	public int coins;
	public int coinsDisplay;

	/**
	 * While set, `tick` does nothing and `paint` shows only the prompt; FIRE clears it.
	 */
	public boolean titleScreen = true;
	/**
	 * Loop flag of `run`; `GameMIDlet.destroyApp` clears it to end the thread.
	 */
	public boolean running = true;


	/**
	 * Order matters: full screen is set before reading the size, and the statics are filled before
	 * `LevelMap`, `Player2` and `Monster` are built because they copy them.
	 */
	public GameMain()
	{
		setFullScreenMode( true );

		screenWidth  = (short)getWidth();
		screenHeight = (short)getHeight();
		viewWidth  = screenWidth;
		// The playfield excludes the HUD strip: a 240 pixel tall screen gives 220.
		viewHeight = screenHeight - TOP_BOUND;

		tileSheet       = loadImage( "/tiles.png" );
		spriteSheet     = loadImage( "/spr_player.png" );
		attackSheet     = loadImage( "/spr_attack.png" );
		projectileImage = loadImage( "/spr_projectiles.png" );
		effectImage     = loadImage( "/spr_effects.png" );
		ladderSheet     = loadImage( "/spr_ladder.png" );
		objectSheet     = loadImage( "/spr_objects.png" );
		itemSheet       = loadImage( "/spr_items.png" );
		hookSheet       = loadImage( "/spr_hook.png" );

		sound = new SoundManager();
		levelMap = new LevelMap( this );

		player = new Player2( this );
		player.loadPlayer();

		// `enemiesA` and `enemiesB` are sized 10 like `enemies`.
		enemies  = new Monster[enemyCount];
		enemiesA = new Actor[10];
		enemiesB = new Actor[10];
		for( int i=0; i<enemyCount; i++ )
		{
			enemies[i]  = new Monster( this );
			enemiesA[i] = new Actor();
			enemiesB[i] = new Actor();
		}

		// Twelve slots; when all are busy, new shots and effects are not created.
		shots = new Enemy[12];
		for( int i=0; i<shots.length; i++ )
			shots[i] = new Enemy( this );

		// `spawnDrop` only takes slots marked -1, so every slot starts free.
		for( int i=0; i<coinTypes.length; i++ )
			coinTypes[i] = -1;

		sound.playMenuMusic( false );

	} // GameMain()


	/**
	 * Catches any load error, logs it and returns null, so construction goes on with that image
	 * missing.
	 */
	private Image loadImage( String name )
	{
		try
		{
			return Image.createImage( name );
		}
		catch( Exception e )
		{
			System.out.println( "ERROR. loadImage: " + name + " " + e );
		}

		return null;

	} // loadImage()


	/**
	 * Each pass takes at least 50 ms: a tick plus paint of 35 ms sleeps 15; an overrun still
	 * sleeps 1 ms to let other threads run.
	 */
	public final void run()
	{
		while( running )
		{
			long start = System.currentTimeMillis();

			tick();

			repaint();
			// Waits for `paint` to finish, so drawing never overlaps the next tick and the timing
			// includes it.
			serviceRepaints();

			long left = 50 - (System.currentTimeMillis() - start);

			try { Thread.sleep( left > 0 ? left : 1 ); } catch( Exception e ) { }
		}

	} // run()


	// Один такт игры
	public final void tick()
	{
		// Title screen: the world is frozen.
		if( titleScreen ) return;

		// Пока показывается заставка уровня -- мир ждёт
		if( stageTimer > 0 )
		{
			// Each banner tick returns before input and movement, so nothing moves until
			// `stageTimer` reaches 0.
			stageTimer--;
			return;
		}

		if( inputDelay > 0 )
			inputDelay--;

		// Player, then monsters, then shots, so `checkShotHits` sees the positions after this
		// tick's moves.
		player.updateState();
		player.advanceFrame();

		for( int i=0; i<enemyCount; i++ )
			enemies[i].update();

		for( int i=0; i<shots.length; i++ )
			shots[i].update( false );

		checkShotHits();

		// Player's cell on an unused item cell releases its drop
		int col = player.getTileX();
		// Feet row: (pixelY + bodyHeight) / tileHeight - 1, the same formula the UP key uses.
		int row = (player.getPixelY() + bodyHeight) / tileHeight - 1;

		// Every matching unused cell fires once; `cellUsed` keeps it from firing again on later
		// ticks.
		for( int n=0; n<50; n++ )
			if( cellCols[n] == col && cellRows[n] == row && !cellUsed[n] )
			{
				// Drop at the cell's horizontal centre; `spawnDrop` then moves it to 4 px above
				// the cell's floor line.
				spawnDrop( col * tileWidth + (tileWidth >> 1), row * tileHeight, cellCodes[n] );
				cellUsed[n] = true;
			}

		// Predecrement: a timer of 1 ends the item this tick, while a timer already at 0 leaves
		// `itemActive` unchanged.
		if( itemTimer > 0 && --itemTimer == 0 )
			itemActive = false;

		// Alternates 0 and 1 while `invulnTimer` counts, for blinking.
		player.frameParity = (byte)(player.invulnTimer % 2);

		// Камера
		scrollX = (viewWidth >> 1) - player.getPixelX();
		// Centres the player and clamps to [viewWidth - 48 * tileWidth, 0]; with viewWidth 240 the
		// range is -1872..0, and a player at x 100 gives 20, clamped to 0.
		if( scrollX > 0 ) scrollX = 0;
		if( scrollX < viewWidth - 48 * tileWidth ) scrollX = viewWidth - 48 * tileWidth;

		if( !noVerticalScroll )
		{
			// Same for rows: 12 rows of 44 are 528 px, so a 300 pixel view clamps scrollY to
			// -228..0.
			scrollY = (viewHeight >> 1) - player.getPixelY();
			if( scrollY > 0 ) scrollY = 0;
			if( scrollY < viewHeight - 12 * tileHeight ) scrollY = viewHeight - 12 * tileHeight;
		}

	} // tick()


	// Попадания снарядов и взрывов в монстров
	private void checkShotHits()
	{
		// Each active shot of nonzero kind is tested against each live monster.
		for( int s=0; s<shots.length; s++ )
		{
			Enemy shot = shots[s];
			byte kind = shot.getKind();

			// Kind 0 shots never hurt monsters.
			if( !shot.isActive() || kind == 0 ) continue;

			// Shot box is centred on its position, sized by its animation index.
			int w = Enemy.widthTable[shot.animIndex];
			int h = Enemy.heightTable[shot.animIndex];

			// From the last slot down; the condition rechecks `isActive`, so once a hit
			// deactivates the shot no further monster is hit.
			for( int i=enemyCount-1; i>=0 && shot.isActive(); i-- )
			{
				Monster m = enemies[i];

				// Skips free slots and monsters already dying (state 7).
				if( m.type == -1 || m.state == 7 ) continue;

				// Monster box: left = x - hitCenterX, top = y + hitCenterY; type 0 at (418, 176)
				// spans x 403..433 and y 184..220.
				if( !checkHit( (shot.posX >> 8) - (w >> 1), (shot.posY >> 8) - (h >> 1), w, h,
						m.getPixelX() - EnemyTable.hitCenterX[m.type], m.getPixelY() + EnemyTable.hitCenterY[m.type],
						EnemyTable.hitW[m.type], EnemyTable.hitH[m.type] ) ) continue;

				// One point of damage per hit, whatever the kind.
				m.hitPoints--;

				// Kinds 1, 4 and 5 call `triggerAction(false)` on their hit.
				if( kind == 1 || kind == 4 || kind == 5 )
					shot.triggerAction( false );

				if( m.hitPoints <= 0 )
				{
					// Clears the monster's alive bit so `spawnEnemy` skips it when the layout is
					// built again: slot 2 in layout 3 is bit 32, word 1, bit 0.
					int bit = i + currentLayout * 10;
					enemyAliveBits[bit >> 5] &= ~(1 << (bit & 31));

					statusDirty = true;
					m.setState( (byte)7 );
					m.animMode = 1;
					++killCount;
					// Three times the kind's bonus: kindIndex 0 gives 30; then `dropCounts` drops
					// of kind 0 at the monster's position.
					score += EnemyTable.scoreBonus[m.kindIndex] * 3;

					for( int j=0; j<EnemyTable.dropCounts[m.kindIndex]; j++ )
						spawnDrop( m.getPixelX(), m.getPixelY(), 0 );
				}
				else
				{
					// Survivor flinches: state 6 from tick 0, which `Monster.update` ends after 6
					// ticks.
					m.animMode = 1;
					m.setState( (byte)6 );
					m.stateTicks = 0;
				}
			}
		}

	} // checkShotHits()


	/**
	 * Layer order: black fill, level, doors, switches, item cells, character, coins, monsters,
	 * shots, player, then the HUD on top.
	 */
	protected void paint( Graphics g )
	{
		int i;

		g.setClip( 0, 0, screenWidth, screenHeight );
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, screenWidth, screenHeight );

		g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );

		if( titleScreen )
		{
			g.setColor( 0xFFFFFF );
			g.drawString( "PRESS FIRE", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER );
			return;
		}

		// `drawLevel` runs before the playfield clip is set, so it sets its own.
		levelMap.drawLevel( g );

		// Playfield clip below the HUD strip, so world drawing never covers the HUD.
		g.setClip( 0, viewTop, screenWidth, screenHeight - viewTop );

		// Двери, пока их бит в blockMask установлен
		g.setColor( 0x806020 );
		// Doors are two tiles tall, drawn from the row above their cell.
		for( i=0; i<3; i++ )
			if( doorCols[i] != -1 && (blockMask & (1 << i)) != 0 )
				g.fillRect( doorCols[i] * tileWidth + scrollX, (doorRows[i] - 1) * tileHeight + scrollY, tileWidth, tileHeight << 1 );

		// Переключатели
		g.setColor( 0xC0C0C0 );
		// Unpacks col * 12 + row: 64 gives column 5, row 4.
		for( i=0; i<12; i++ )
			if( switchCells[i] != -1 )
				g.fillRect( (switchCells[i] / 12) * tileWidth + 18 + scrollX, (switchCells[i] % 12) * tileHeight + 24 + scrollY, 8, 20 );

		// Ячейки предметов
		for( i=0; i<50; i++ )
			if( cellCols[i] != -1 && !cellUsed[i] )
			{
				// Code 0 cells are gold, all others red.
				g.setColor( cellCodes[i] == 0 ? 0xFFD000 : 0xFF4040 );
				g.fillRect( cellCols[i] * tileWidth + 14 + scrollX, cellRows[i] * tileHeight + 28 + scrollY, 16, 16 );
			}

		// Персонаж
		if( charCol != -1 && characterSheet != null )
		{
			// The clip keeps one tile, and the sheet is shifted up by charType tiles so only that
			// frame shows.
			int x = charCol * tileWidth + scrollX;
			int y = charRow * tileHeight + scrollY;

			// Restores the playfield clip after the one-tile clip.
			g.setClip( x, y, tileWidth, tileHeight );
			g.drawImage( characterSheet, x, y - charType * tileHeight, 0 );
			g.setClip( 0, viewTop, screenWidth, screenHeight - viewTop );
		}

		// Монеты
		g.setColor( 0xFFFF00 );
		// 6 by 6 square centred on the coin's x, ending at its y.
		for( i=0; i<12; i++ )
			if( coinTypes[i] != -1 )
				g.fillRect( (coinX[i] >> 8) - 3 + scrollX, (coinY[i] >> 8) - 6 + scrollY, 6, 6 );

		for( i=0; i<enemyCount; i++ )
			enemies[i].draw( g );

		for( i=0; i<shots.length; i++ )
			shots[i].render( g );

		// Player is drawn last, so it stays on top of monsters and shots.
		player.draw( g, 0, scrollX, scrollY );

		// HUD
		g.setClip( 0, 0, screenWidth, screenHeight );
		// Resets the clip so the HUD strip can be drawn.
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, screenWidth, TOP_BOUND );
		g.setColor( 0xFFFFFF );
		// Shows `coinsDisplay`, not `coins`, plus the charges of the current weapon slot.
		g.drawString( "HP " + player.hitPoints + "  $" + coinsDisplay + "  " + score + "  W" + player.weaponSlot + ":" + player.weaponCounts[player.weaponSlot], 2, 2, Graphics.TOP | Graphics.LEFT );

		// Banner shows while `stageTimer` freezes `tick`.
		if( stageTimer > 0 )
			g.drawString( "STAGE " + stageNumber, screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER );

	} // paint()


	/**
	 * Maps a key to a game action and drives the title screen or the player's actions.
	 */
	protected void keyPressed( int keyCode )
	{
		int action = getGameAction( keyCode );

		// The delay also blocks FIRE on the title screen.
		if( inputDelay > 0 ) return;

		if( titleScreen )
		{
			if( action == FIRE )
			{
				sound.stopMenuMusic();
				titleScreen = false;
				stagesCleared = 0;
				// FIRE on the title starts level 1 from zero cleared stages.
				startLevel( 1 );
			}
			return;
		}

		switch( action )
		{
			// UP sets `grabbing` if the feet-row tile is in -113..-107 while `jumpState` is -1,
			// otherwise starts state 20 from `jumpState` 0; then it falls through and is recorded
			// as held.
			case UP:
			{
				// Same feet-row formula as in `tick`.
				int row = (player.getPixelY() + bodyHeight) / tileHeight - 1;
				short tile = levelMap.getTile( player.getTileX(), row );

				if( player.jumpState == -1 && tile >= -113 && tile <= -107 )
					grabbing = true;
				else
				if( player.jumpState == 0 )
				{
					// Планирование
					player.setState( (byte)20 );
					player.animMode = 1;
					player.jumpState = 1;
				}
			}
			// fall through: UP is held as the others

			case DOWN:
			// A new direction becomes `actionState` and a previous nonzero one moves to
			// `actionStateAlt`; pressing the held one again changes neither.
			case LEFT:
			case RIGHT:
			{
				if( actionState != action )
				{
					if( actionState != 0 )
						actionStateAlt = actionState;
					actionState = action;
				}
				break;
			}

			// All attack logic is in `Player2.attack`.
			case FIRE:
			{
				player.attack();
				break;
			}

			case GAME_A:
			{
				// Кнут
				if( player.state < 2 )
				{
					// Only from states 0 and 1; anything higher ignores the key.
					player.setState( (byte)14 );
					player.animMode = 1;
					sound.playSound( 3 );
				}
				break;
			}

			case GAME_B:
			{
				player.fireWeapon();
				break;
			}

			case GAME_C:
			{
				// Следующее оружие, у которого есть заряды
				for( int k=1; k<=7; k++ )
				{
					// Walks slots 1..7 starting after the current one: slot 7 with k = 1 gives (7
					// + 0) % 7 + 1 = 1; k = 7 comes back to the current slot, and if no slot has
					// charges the slot stays as it is.
					int slot = (player.weaponSlot + k - 1) % 7 + 1;

					if( player.weaponCounts[slot] > 0 )
					{
						player.weaponSlot = (byte)slot;
						break;
					}
				}
				break;
			}
		}

	} // keyPressed()


	protected void keyReleased( int keyCode )
	{
		int action = getGameAction( keyCode );

		// Each of the two holds is cleared on its own, and `actionStateAlt` is not moved up into
		// `actionState`.
		if( actionState == action )
			actionState = 0;

		if( actionStateAlt == action )
			actionStateAlt = 0;

	} // keyReleased()


	// Начало уровня n
	public final void startLevel( int n )
	{
		// Load the level data, build layout 0, then place the player; respawning needs the built
		// layout.
		stageNumber = n;

		levelMap.loadLevel( n );
		levelMap.buildLevel( 0, true );

		respawnPlayer();

	} // startLevel()


	public final int abs( int value )
	{
		return value < 0 ? -value : value;

	} // abs()


	// Пересекаются ли два прямоугольника
	public final boolean checkHit( int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2 )
	{
		// Strict comparisons, so touching edges do not count: x1 0, w1 10 and x2 10 give false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;

	} // checkHit()


	/**
	 * Sets the banner length; `tick` freezes the world until it has counted down.
	 */
	public static void startStage( int ticks )
	{
		stageTimer = ticks;

	} // startStage()


	// Сброс при загрузке уровня
	public final void resetPlayfield()
	{
		// All 64 alive bits are set again, item flags cleared, checkpoint dropped, shots and coins
		// emptied.
		enemyAliveBits[0] = -1;
		enemyAliveBits[1] = -1;

		for( int i=0; i<40; i++ )
			itemTaken[i] = false;

		savedLevel = -1;

		clearShotsAndCoins();

	} // resetPlayfield()


	/**
	 * Frees every shot slot and every coin slot.
	 */
	private void clearShotsAndCoins()
	{
		for( int i=0; i<shots.length; i++ )
			shots[i].reset();

		for( int i=0; i<coinTypes.length; i++ )
			coinTypes[i] = -1;

	} // clearShotsAndCoins()


	/**
	 * Zeroes the entry for `layout` only.
	 */
	public final void resetLayer( byte states[], int layout )
	{
		states[layout] = 0;

	} // resetLayer()


	// Конец постройки раскладки
	public final void finishLayout()
	{
		// Shots and coins do not carry over into a new layout.
		clearShotsAndCoins();

		// Нет раскладки снизу -- падение в яму убивает
		levelCleared = LevelMap.layerParams[currentLayout][1] == -1;

		// Flags for a full redraw and a status update.
		needsRedraw = true;
		statusDirty = true;

	} // finishLayout()


	// Переход в соседнюю раскладку: dir -- игровое действие (UP, DOWN, RIGHT, LEFT)
	public final void enterZone( int dir )
	{
		// Side index: UP 0, DOWN 1, RIGHT 2, LEFT 3, the column order of `layerParams`.
		int side = (dir == UP) ? 0 : (dir == DOWN) ? 1 : (dir == RIGHT) ? 2 : 3;
		int next = LevelMap.layerParams[currentLayout][side];

		// -1 means no neighbour on that side: nothing changes.
		if( next == -1 ) return;

		// After the build, right puts the player at column 0 centre (22 px), left at column 47
		// centre (2090 px), down at row 0, up at row 11; the other coordinate is kept.
		levelMap.buildLevel( next, false );

		// Игрок -- на противоположный край
		if( dir == RIGHT )
			player.xFixed = (tileWidth >> 1) << 8;
		else
		if( dir == LEFT )
			player.xFixed = (47 * tileWidth + (tileWidth >> 1)) << 8;
		else
		{
			player.level = (byte)(dir == DOWN ? 0 : 11);
			player.heightOffset = 0;
		}

	} // enterZone()


	/**
	 * Places a monster in `slot` unless the slot is out of range or its alive bit for this layout
	 * is cleared.
	 */
	public final void spawnEnemy( int col, int row, int type, int variant, int slot )
	{
		if( slot >= enemyCount ) return;

		// Убит раньше
		int bit = slot + currentLayout * 10;
		// Same bit as `checkShotHits` clears: slot + layout * 10.
		if( (enemyAliveBits[bit >> 5] & (1 << (bit & 31))) == 0 ) return;

		Monster m = enemies[slot];

		if( variant == 1 )
			col++;

		// Column centre in 8.8; variant 1 has already moved it one column right.
		m.xFixed = (col * tileWidth + tileWidth / 2) << 8;
		m.level = (byte)row;
		m.heightOffset = 0;
		m.type = (byte)type;
		// Type 2 variant 1 gives kindIndex 7: score bonus 35 and 3 drops; HP is 3 + type, so 5.
		m.kindIndex = (byte)(type * 3 + variant);
		m.hitPoints = (short)(3 + type);
		m.setState( (byte)0 );
		m.animMode = 0;
		m.stateTicks = 0;
		m.knockDir = 0;

	} // spawnEnemy()


	/**
	 * Overwrites cell n and marks it unused again.
	 */
	public final void spawnItem( int col, int row, byte code, int n )
	{
		cellCols[n] = (short)col;
		cellRows[n] = (short)row;
		cellCodes[n] = code;
		cellUsed[n] = false;
		cellState[n] = 0;

	} // spawnItem()


	/**
	 * Door tiles 75..77 map to door indices 0..2.
	 */
	public final void spawnDoor( byte col, byte row, short tile )
	{
		// The index is tile minus 75, so it fits the three door slots only for tiles 75..77.
		doorCols[tile - 75] = col;
		doorRows[tile - 75] = row;

	} // spawnDoor()


	public final void spawnSwitch( byte col, byte row )
	{
		// Takes the first free slot; with all 12 in use the switch is not stored.
		for( int i=0; i<12; i++ )
			if( switchCells[i] == -1 )
			{
				// Packing needs row < 12 so that `paint` can split it with / 12 and % 12.
				switchCells[i] = (short)(col * 12 + row);
				return;
			}

	} // spawnSwitch()


	// Падающий предмет kind в пикселях x, y; ложится на линию пола ячейки
	public final void spawnDrop( int x, int y, int kind )
	{
		// First free slot; with all 12 busy the drop is lost.
		for( int i=0; i<coinTypes.length; i++ )
			if( coinTypes[i] == -1 )
			{
				coinTypes[i] = (byte)kind;
				coinX[i] = x << 8;
				// 4 px above the cell's floor: y 176 gives 216, stored as 216 << 8.
				coinY[i] = (y + tileHeight - 4) << 8;
				coinVel[i] = 0;
				return;
			}

	} // spawnDrop()


	/**
	 * True while item k has not been taken since the last reset.
	 */
	public final boolean isItemAvailable( int k )
	{
		return !itemTaken[k];

	} // isItemAvailable()


	public final void activateItem( int k )
	{
		itemTaken[k] = true;
		// The bonus is chosen by `itemValue`, not by k.
		score += Player2.itemValues[itemValue];

	} // activateItem()


	/**
	 * Counted down in `tick`; `itemActive` is cleared when it reaches zero.
	 */
	public final void setItemTimer( int ticks )
	{
		itemTimer = ticks;

	} // setItemTimer()


	/**
	 * Clears all 40 flags whatever the arguments are.
	 */
	public final void restoreTiles( int count, int layout )
	{
		for( int i=0; i<40; i++ )
			itemTaken[i] = false;

	} // restoreTiles()


	// Цель уровня достигнута
	public final void completeStage()
	{
		// After 11 cleared stages the game goes back to the title with music; otherwise the next
		// level starts.
		if( stagesCleared == 11 )
		{
			titleScreen = true;
			sound.playMenuMusic( true );
		}
		else
			startLevel( stageNumber + 1 );

	} // completeStage()


	// Возрождение на контрольной точке или на старте
	public final void respawnPlayer()
	{
		// Start position and camera, replaced by the checkpoint if there is one.
		int layout = spawnLayout;
		int col = spawnCol;
		int row = spawnRow;

		scrollX = camX;
		scrollY = camY;

		if( savedLevel != -1 )
		{
			layout = savedLevel;
			col = savedX;
			row = savedY;
			scrollX = savedScrollX;
			scrollY = savedScrollY;
		}

		// Rebuilds only when the target layout is not the current one.
		if( layout != currentLayout )
			levelMap.buildLevel( layout, false );

		// Column centre in 8.8 on the chosen row.
		player.xFixed = (col * tileWidth + tileWidth / 2) << 8;
		player.level = (byte)row;
		player.heightOffset = 0;

		// Full 12 HP and idle, grounded, motionless state.
		player.hitPoints = 12;
		player.setState( (byte)0 );
		player.animMode = 0;
		player.frameIndex = 0;
		player.jumpState = -1;
		// `jumpState` -1 is the value UP needs for grabbing.
		player.moveState = -2;
		player.speedY = 0;
		player.speedX = 0;
		grabbing = false;

	} // respawnPlayer()


	/**
	 * Top pixel of row 11: 11 * 44 = 484.
	 */
	public final short getLayerTop()
	{
		return (short)(11 * tileHeight);

	} // getLayerTop()


	/**
	 * The smaller of the two values.
	 */
	public final int findGround( int limit, short top )
	{
		return limit < top ? limit : top;

	} // findGround()


	// Верх первой твёрдой ячейки в столбце x / tileWidth, не выше строки (y + offset) / tileHeight
	public final int groundY( int x, int y, int offset )
	{
		// Column of pixel x; the column must be inside `columnMask`.
		int col = x / tileWidth;

		// Scans rows from (y + offset) / tileHeight down to 11 and returns the top of the first
		// set bit; `Monster` passes offset tileHeight, so y 176 starts at row 5, and a solid row 5
		// gives 220, minus 44 = 176: standing.
		for( int row=(y + offset) / tileHeight; row<12; row++ )
			if( (LevelMap.columnMask[col] & (1 << row)) != 0 )
				return row * tileHeight;

		// No solid cell below: the bottom edge of the map.
		return 12 * tileHeight;

	} // groundY()


	/**
	 * Lowest slot whose live monster overlaps the player's body, or -1.
	 */
	public final int checkBlockAhead()
	{
		for( int i=0; i<enemyCount; i++ )
			if( isTargetable( i ) )
				return i;

		return -1;

	} // checkBlockAhead()


	// Персонаж стоит в столбце перед игроком, в его строке
	public final boolean isCharacterAhead()
	{
		// Column in front by facing; the row must equal the player's level.
		int col = player.facingRight ? player.getRightTile() : player.getLeftTile();

		return charCol == col && charRow == player.level;

	} // isCharacterAhead()


	// Живой монстр i, чей бокс пересекает тело игрока
	public final boolean isTargetable( int i )
	{
		// Free and dying monsters are never targets.
		Monster m = enemies[i];

		if( m.type == -1 || m.state == 7 ) return false;

		// Player body: 16 px wide centred on x, `bodyHeight` tall from pixelY.
		return checkHit( m.getPixelX() - EnemyTable.hitCenterX[m.type], m.getPixelY() + EnemyTable.hitCenterY[m.type],
				EnemyTable.hitW[m.type], EnemyTable.hitH[m.type],
				player.getPixelX() - 8, player.getPixelY(), 16, bodyHeight );

	} // isTargetable()


	/**
	 * The delay blocks all key presses for `ticks` ticks.
	 */
	public final void setPlayerMode( int mode, int ticks )
	{
		playerMode = mode;
		inputDelay = ticks;

	} // setPlayerMode()


	// Удерживаемая UP больше не считается
	public final void releaseHold()
	{
		// Clears UP in either hold slot, leaving other directions held.
		if( actionState == UP ) actionState = 0;
		if( actionStateAlt == UP ) actionStateAlt = 0;

	} // releaseHold()


	public final void setAimDir( int d )
	{
		aimDir = d;

	} // setAimDir()


	// Кнут зацепился за крюк 82 в (col, row)
	public final void catchHook( int col, int row, short tile )
	{
		// Target is the hook cell's centre in 8.8.
		player.targetX = (col * tileWidth + (tileWidth >> 1)) << 8;
		player.targetY = (row * tileHeight + (tileHeight >> 1)) << 8;
		player.moveState = 0;

	} // catchHook()


	// Выстрел: x, y в 8.8
	public final void spawnShot( int x, int y, int kind )
	{
		// Uses the first free slot; with none free nothing fires and no charge is spent.
		for( int i=0; i<shots.length; i++ )
			if( shots[i].animIndex == -1 )
			{
				Enemy shot = shots[i];
				// Table speed in pixels, turned into 8.8.
				int speed = Enemy.speedTable[kind] << 8;

				shot.reset();
				shot.animIndex = (byte)kind;
				shot.posX = x;
				shot.posY = y;
				// Horizontal direction follows the player's facing.
				shot.velocityX = player.facingRight ? speed : -speed;

				// Дугой летят 3..5
				if( kind >= 3 && kind <= 5 )
					shot.velocityY = speed;

				// Charges come off the current slot only after a shot has been placed.
				player.weaponCounts[player.weaponSlot]--;
				return;
			}

	} // spawnShot()


	/**
	 * An effect with hit flag 0.
	 */
	public final void addEffect( int x, int y, int kind )
	{
		spawnEffect( x, y, kind, false, false, 0, (byte)0 );

	} // addEffect()


	/**
	 * Takes the first free pool slot and sets only kind, position and hit flag.
	 */
	public final void spawnEffect( int x, int y, int kind, boolean a, boolean b, int c, byte hitFlag )
	{
		// Shares the pool with shots, so effects can use up slots for firing.
		for( int i=0; i<shots.length; i++ )
			if( shots[i].animIndex == -1 )
			{
				shots[i].reset();
				shots[i].animIndex = (byte)kind;
				shots[i].posX = x;
				shots[i].posY = y;
				// Set after `reset`, so the reset does not clear it.
				shots[i].hitFlag = hitFlag;
				return;
			}

	} // spawnEffect()

} // GameMain
