import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the level's raw tile layers and builds a 48x12 grid from them. Marker tiles are replaced
 * with drawable tiles while enemies, items, triggers and the start position are spawned. Static
 * fields are shared by all instances and are reset by the constructor.
 */
public final class LevelMap
{
	public GameMain game;

	// Ширина тайлов (в пикселах)
	public static byte tileWidth;
	// Высота тайлов (в пикселах)
	public static byte tileHeight;

	// Y-координата, после которой разрешен вывод тайлов
	public static byte topBound;

	// Номер кадра анимации для тайлов (0-11)
	public static byte animFrame;

	// Количество слоёв в уровне
	public static byte layerCount;

	// Параметры раскладок (по 4 значения на раскладку)
	public static byte layerParams[][];

	// Индекс слоя данных для каждой раскладки
	public static byte layerFlags[];

	// Тайлы уровня: слой, столбец, строка
	public static byte layouts[][][];

	// Grid of 48 columns by 12 rows
	public byte grid[][];

	// Битовая маска тайлов столбца (бит на строку)
	public static int[] columnMask;

	// Параметр предмета для тайлов -128..-121
	public static final byte[] codeTable = { 3, 3, 0, 0, 6, 6, 15, 15, 0, 0, 0, 0, 0, 0, 0 };

	public static final byte tileCodesA[] = { 9, 22, 23, 8, 3, 13, 100, 8, 6, 22, 23, 2, 13, 100, 26, 28, 25, 27, 25, 26, 100 };
	public static final byte tileCodesB[] = { 6, 26, 8, 8, 100, 8, 100, 20, 13, 8, 15, 16, 9, 4, 22, 0, 13 };
	public static final byte tileCodesC[] = { 15, 16, 15, 16, 15, 16 };


	public LevelMap( GameMain game )
	{
		this.game = game;

		tileWidth  = GameMain.TILE_WIDTH;
		tileHeight = GameMain.TILE_HEIGHT;

		topBound = GameMain.TOP_BOUND;

		animFrame  = (byte)0;

		layerParams = new byte[6][4];
		layerFlags  = new byte[6];
		layouts = new byte[6][48][12];  // 6 layers, 48 columns, 12 rows
		columnMask  = new int[48];
		grid        = new byte[48][12];

	} // LevelMap()


	/**
	 * Returns the raw code from the data layer that layerFlags maps the current layout to, or -1
	 * outside the 48x12 field.
	 */
	public final short getTile( int col, int row )
	{
		short layer = 0;
		short tile;

		// Check for out-of-range
		if( col < 0 || col >= 48 || row < 0 || row >= 12 ) return -1;

		// Получим слой данных для текущей раскладки
		layer = game.currentLayout;
		layer = layerFlags[layer];

		// Получим тайл из этого слоя
		tile = (short)layouts[layer][col][row];

		return tile;

	} // getTile()


	/**
	 * Header format: the layer count n, then 4 parameters per layer, then n layer indices, then
	 * one trailing parameter. For example, layout 0 {2, 8 parameters, 0, 1, 0} gives 2 layers,
	 * layerFlags = {0, 1} and layoutParam = 0.
	 */
	public final void loadLayoutHeader( int layoutNumber )
	{
		// layoutNumber must be in 0..LAYOUTS.length-1 (11 entries). loadLevel passes
		// levelNumber-1.
		byte[] layout = LAYOUTS[ layoutNumber ];
		int offs = 0;

		layerCount = layout[ offs++ ];

		for( int layer=0; layer<layerCount; layer++)
		{
			layerParams[layer][0] = layout[ offs++ ];
			layerParams[layer][1] = layout[ offs++ ];
			layerParams[layer][2] = layout[ offs++ ];
			layerParams[layer][3] = layout[ offs++ ];
		}

		for( int layer=0; layer<layerCount; layer++)
			layerFlags[layer] = layout[ offs++ ];

		layoutFlag  = (byte)0;
		layoutParam = layout[ offs ];

	} // loadLayoutHeader()


	// Загрузить уровень
	public final void loadLevel( int levelNumber )
	{
		game.blockMask = -1;
		game.pendingA  = -1;
		game.pendingB  = -1;

		// Загрузим описание уровня 
		loadLayoutHeader( levelNumber - 1 );

		// Зачистим поле действий
		game.resetPlayfield();

		try
		{
			InputStream isMap = this.getClass().getResourceAsStream( "/level" + levelNumber + ".bin" );

			byte data;

			int layer, x, y;

			// Загрузим содержимое файла в массив тайлов
			for( layer=0; layer<layerCount; layer++)
				for( x=0; x<48; x++)
					for( y=0; y<12; y++)
					{
						// The file stores each tile as a byte offset by 32. Layers come first,
						// then 48 columns, then 12 rows per column. At end of stream, read()
						// returns -1, which gives -33.
						data = (byte)(isMap.read() - 32);

						layouts[layer][x][y] = data;
					}

			isMap.close();

		}
		catch( Exception e )
		{
			System.out.println( "ERROR. loadLayout: " + e );
		}

	} // loadLevel()


	// Создание уровня
	public final void buildLevel( int layoutNumber, boolean isStart )
	{
		int itemNum = 0;	// Counter for inserted items
		int spawnCount = 0;	// Counter for spawned objects

		// Ячейку под текущей (row+1) следует заполнить тайлом текущей
		boolean toSkip  = false;
		// То же, но чётный тайл заменяется на следующий (нечётный)
		boolean prePush = false;

		// Ячейку под текущей следует заполнить, поднимаясь вверх
		// по столбцу мимо тайлов 59..67
		boolean redo    = false;

		// Must be set before the scan, because getTile reads currentLayout.
		game.currentLayout = (short)layoutNumber;

		// Пре-установки для прохода по уровню
		game.resetLayer( game.layerStates, layoutNumber );

		// Зачистка игрового поля
		for( int i=49; i>=0; i-- )
		{
			game.cellCols[i] = game.cellRows[i] = -1;
			game.cellCodes[i] = (short)0;
			game.cellUsed[i]    = false;
			game.cellState[i]  = (byte)-1;
		}

		for( int i=GameMain.enemyCount-1; i>=0; i-- )
			game.enemies[i].type = (byte)-1;


		for( int i=11; i>=0; i-- )
			game.switchCells[i] = -1;

		for( int i=2; i>=0; i-- )
		{
			game.doorRows[i] = (byte)0;
			game.doorCols[i] = -1;
		}

		for( int i=9; i>=0; i-- )
			game.enemiesA[i].state = -1;

		for( int i=9; i>=0; i-- )
			game.enemiesB[i].state = -1;

		game.charCol = -1;
		game.charRow = -1;

		GameMain.characterSheet = null;
		// Releases the character sheet first so that the level reloads it only when a character
		// marker is present.
		System.gc();

		GameMain.startStage( 20 );

		// Вертикальная прокрутка разрешена, если задан второй параметр раскладки
		game.noVerticalScroll = true;
		if( layerParams[layoutNumber][1] != -1 )
			game.noVerticalScroll = false;

		// Основной цикл обработки уровней

		int col;
		int row;

		// Карта 
		for( col=47; col>=0; col--)
			for( row=11; row>=0; row--)
			{
				// Получим тайл, для заданной таблицы тайлов
				short tile = getTile( col, row );

				// A marker on row 0 has no cell above it, so its flags end with its column.
				if( row == 11 )
					toSkip = prePush = redo = false;

				if( toSkip )
				{
					grid[col][row+1] = (byte)tile;
				}
				else
				if( prePush )
				{
					// With prePush, an even tile fills the cell below as tile+1. For example, tile
					// 4 gives 5, while tile 5 stays 5.
					if( (tile % 2) == 0 )
						grid[col][row+1] = (byte)(tile + 1);
					else
						grid[col][row+1] = (byte)tile;
				}

				if( redo )
				{
					short above = tile;

					// Поднимемся вверх по столбцу мимо тайлов 59..67
					if( row < 10 && grid[col][row+2] >= 25 )
					{
						int skip = 1;

						// Skips consecutive spawn markers upward. Once above row 0, getTile
						// returns -1, which ends the loop.
						while( above >= 59 && above <= 67 )
							above = getTile( col, row-skip++ );

						if( (above % 2) == 0 && above < 12 )
							grid[col][row+1] = (byte)(above+1);
						else
							grid[col][row+1] = (byte)above;
					}
					else
					if( tile >= 59 && tile <= 67 )
					{
						int skip = 1;

						while( above >= 59 && above <= 67 )
							above = getTile( col, row-skip++ );
						grid[col][row+1] = (byte)above;
					}
				}

				// Detector reset
				toSkip  = false;
				prePush = false;
				redo  = false;

				if( tile >= 59 && tile <= 67 )
				{
					toSkip  = true;
					redo  = true;

					switch( tile )
					{
						case 59:
						{
							// Single-spawn cases pass the current count. Paired cases increment
							// between the two calls and once more after the switch, so a pair uses two
							// consecutive indices.
							game.spawnEnemy( col, row,  0, 0, spawnCount );
							break;
						}

						case 60:
						{
							game.spawnEnemy( col, row,  2, 0, spawnCount );
							break;
						}

						case 61:
						{
							game.spawnEnemy( col, row,  1, 0, spawnCount );
							break;
						}

						case 62:
						{
							game.spawnEnemy( col, row, 0, 0, spawnCount++);
							game.spawnEnemy( col, row, 0, 1, spawnCount);
							break;
						}

						case 63:
						{
							game.spawnEnemy( col, row, 0, 0, spawnCount++);
							game.spawnEnemy( col, row, 2, 1, spawnCount);
							break;
						}

						case 64:
						{
							game.spawnEnemy( col, row, 0, 0, spawnCount++);
							game.spawnEnemy( col, row, 1, 1, spawnCount);
							break;
						}

						case 65:
						{
							game.spawnEnemy( col, row, 0, 2, spawnCount);
							break;
						}

						case 66:
						{
							game.spawnEnemy( col, row, 2, 2, spawnCount);
							break;
						}

						case 67:
						{
							game.spawnEnemy( col, row, 1, 2, spawnCount);
							break;
						}

					} // switch( tile )

					spawnCount++;

				} // if( tile >= 59 && tile <= 67 )
				else
				if( tile == 85 || tile == 86 || tile == 87 )
					grid[col][row] = (byte)1;
				else
				{
					if( tile >= 108 && tile <= 127 )
						prePush = true;
					else
					if( tile == -116 || tile == -115 || tile == -114 )
					{
						// Установим координаты персонажа
						game.charCol = (byte)col;
						game.charRow = (byte)row;

						if( null == GameMain.characterSheet )
						{
							try {
								GameMain.characterSheet = Image.createImage( "/spr_characters.png" );
							}
							catch( Exception e ) { }
						}

						// Gives charType 0, 1 or 2 for codes -116, -115 and -114.
						game.charType = (byte)(tile - (-116));

						if( tile == -116 )
							grid[col][row] = col < 47 ? grid[col+1][row] : (byte)-1;
						else
							prePush = true;
					}
					else
					if( tile == 83 )
						prePush = true;
					else
					if( tile == 84 )
					{
						grid[col][row] = col < 47 ? grid[col+1][row] : (byte)-1;
					}
					else
					if( tile == 44 )
						grid[col][row] = (byte)29;
					else
					if( tile == 45 )
						grid[col][row] = (byte)30;
					else
					if( tile == 46 )
						grid[col][row] = (byte)31;
					else
					if( tile == 47 )
						grid[col][row] = (byte)32;
					else
					if( tile == 68 )
					{
						grid[col][row] = (byte)32;
					}
					else
					if( tile == 69 )
					{
						grid[col][row] = (byte)28;
					}
					else
					if( tile == 70 )
					{
						grid[col][row] = (byte)26;
					}
					else
					if( tile == 71 )
					{
						grid[col][row] = (byte)27;
					}
					else
					if( tile == 72 )
					{
						grid[col][row] = (byte)25;
					}
					else
					if( tile == 73 )
					{
						grid[col][row] = (byte)30;
					}
					else
					if( tile == 74 )
					{
						grid[col][row] = (byte)31;
					}
					else
					if( tile >= -113 && tile <= -93 )
						grid[col][row] = tileCodesA[ tile - (-113) ];
					else
					if( tile >= -86 && tile <= -70 )
						grid[col][row] = tileCodesB[ tile - (-86) ];
					else
					if( tile >= -66 && tile <= -61 )
					{
						grid[col][row] = tileCodesC[ tile - (-66) ];

						switch( tile )
						{
							case -66:
							case -65:
							{
								game.spawnEnemy( col, row,  0, 0, spawnCount );
								break;
							}

							case -64:
							case -63:
							{
								game.spawnEnemy( col, row,  1, 0, spawnCount );
								break;
							}

							case -62:
							case -61:
							{
								game.spawnEnemy( col, row,  2, 0, spawnCount );
								break;
							}

						} // switch( tile )

						spawnCount++;
					}
					else
					if( (tile == 48) || (tile == 49) )
					{
						// Установим начальные координаты уровня
						if( isStart )
						{
							game.spawnLayout = (short)layoutNumber;
							game.spawnCol = (byte)col;
							game.spawnRow = (byte)row;

							if( col < 1 )
								game.camX = 0;
							else
								game.camX = (short)(-tileWidth * (col-1));

							if( row < 6 )
								game.camY = 0;
							else
								game.camY = (short)(-tileHeight * (row-5));

						} // if( isStart )


						if( tile == 48 )
							prePush = true;
						else
							grid[col][row] = col < 47 ? grid[col+1][row] : (byte)-1;

					} // if( (tile == 48) || (tile == 49) )
					else
					if( tile >= 50 && tile <= 51 )
					{
						if( tile == 50 )
							prePush = true;
						else
							grid[col][row] = col < 47 ? grid[col+1][row] : (byte)-1;
					}
					else
					if( tile == 82 )
					{
						toSkip = true;
					}
					else
					if( tile >= -120 && tile <= -117 )
					{
						// Codes -120..-117 fill marker slots 0..3 and draw as tile 11.
						GameMain.markerCols[tile - (-120)] = (byte)col;
						GameMain.markerRows[tile - (-120)] = (byte)row;

						grid[col][row] = 11;
					}
					else
					if( (tile >= -128) && (tile <= -121) )
					{
						// Если четное - последующее заменяем на тайл
						if( (tile % 2) == 0 )
							prePush = true;
						else
							grid[col][row] = col < 47 ? grid[col+1][row] : (byte)-1;

						// Добавляем новый предмет
						game.spawnItem( col, row, codeTable[ (tile-(-128))  ], itemNum++ );

					} // if( tile >= -128 )
					else
					if( tile >= 75 && tile <= 81 )
					{
						grid[col][row] = col < 47 ? grid[col+1][row] : (byte)-1;
						game.spawnDoor( (byte)col, (byte)row, tile );
					}
					else
					if( tile >= 52 && tile <= 58 )
					{
						prePush = true;

						game.spawnSwitch( (byte)col, (byte)row );

					} // if( (tile >= 52) && (tile <= 58) )
					else
					if( (tile >= 88) && (tile <= 107) )
						prePush = true;
					else
					if( tile > 40 )
						toSkip = true;
					else
						// Простейший тайл -- копируем как есть
						grid[col][row] = (byte)tile;
				}

			} // for( row=11; row>=0; row--)

		computeSolidMasks();

		game.finishLayout();
		game.layoutVisited[game.currentLayout] = false;

	} // buildLevel()


	// Битовые маски тайлов 25..40 по столбцам
	public final void computeSolidMasks()
	{
		for( int i=47; i>=0; i-- )
		{
			columnMask[i] = 0;

			for( int j=0; j<12; j++ )
			{
				short tile = grid[i][j];

				// The two ranges overlap, so together they select tiles 25..40. Bit j is set for
				// row j, meaning row 0 is bit 0.
				if( ((tile >= 25) && (tile <= 32)) ||
					((tile >= 29) && (tile <= 40)) )
						columnMask[i] |= (1 << j);
			}
		}

	} // computeSolidMasks()


	// Рисование уровня
	public final void drawLevel( Graphics graphics )
	{
		// Координаты фона
		int offsetX = GameMain.scrollX;
		int offsetY = GameMain.scrollY;

		// Координаты первого видимого тайла
		byte col = (byte)(-offsetX / tileWidth);
		// Assumes scroll offsets are 0 or negative, with the first visible tile equal to the
		// scroll distance divided by the tile size.
		byte row = (byte)(-offsetY / tileHeight);
		byte firstRow = row;

		// Экранные координаты текущего тайла
		int dataX   = col * tileWidth + offsetX;
		int dataY   = row * tileHeight + offsetY;

		int iniY    = dataY;

		short tile;

		// Границы видимой области
		byte colMax = (byte)(col + (GameMain.viewWidth / tileWidth + 2));
		// The two extra tiles cover partially visible tiles at both edges. The limits are then
		// clamped to 48 and 12.
		byte rowMax = (byte)(row + (GameMain.viewHeight / tileHeight + 2));

		int offset;

		// Номер кадра в спрайте
		int param;

		// CLIPPING VARs
		int clipAt;
		int clipFrom;

		// EXTRA VARs
		int imgWidth;
		int imgHeight;

		if( colMax > 48 )
			colMax = 48;

		if( rowMax > 12 )
			rowMax = 12;

		// Update animation frame
		if( ++animFrame >= 12 )
			animFrame = (byte)0;

		try {

		// Разворачиваем тайловый массив
		for( ; col<colMax; col++)
		{
			for( row=firstRow; row<rowMax; row++)
			{
				// Codes 0..40 are drawn from the tile sheet. Anything else is filled black.
				if( (tile = grid[col][row]) <= 40 )
				{
					clipAt = 0;
					clipFrom = dataY;

					// Check for TOPBOUND 
					if( dataY < topBound )
					{
						clipFrom = topBound;
						// Rows above topBound are cut off by clipping, with the image shifted up
						// by the hidden amount.
						clipAt = topBound - dataY;
					}

					// Фон
					if( clipAt < tileHeight && clipAt >= 0 )   
					{
						graphics.setClip( dataX, clipFrom, tileWidth, tileHeight - clipAt );

						// The sheet has two columns of 20 tiles each. Tiles 20..40 come from the
						// second column, which is drawn shifted left by one tile width.
						if( tile < 20 )
							graphics.drawImage( GameMain.tileSheet, dataX, clipFrom - (tile * tileHeight) - (clipAt), 0 );
						else
							graphics.drawImage( GameMain.tileSheet, dataX - (tileWidth), clipFrom - ((tile - 20) * tileHeight) - (clipAt), 0 );

					}

				}
				else
				{
					// else, if (empty cell)
					graphics.setColor( 0x000000 );
					graphics.fillRect( dataX, dataY, tileWidth, tileHeight );

				} // if( tile <= 40 )

				// Overlays are chosen from the raw layer code, not the grid, so object sprites are
				// drawn over their substituted background tile.
				if( (tile = getTile( col, row )) == 82 )
				{
					clipAt = 0;
					clipFrom = 0;

					offset = dataY + ((tileHeight - 19) >> 1);

					// The overlay is 19 pixels square, centred in the cell, and taken from hookSheet
					// at vertical offset 209.
					if( offset < topBound )
					{
						clipAt = topBound - (offset);
						offset = topBound;
					}

					if( clipAt < 19 && clipAt >= 0 )
					{
						graphics.setClip( dataX + ((tileWidth - 19) >> 1), offset, 19, 19 - clipAt );
						graphics.drawImage( GameMain.hookSheet, dataX + ((tileWidth - 19) >> 1), (offset - clipAt) - 209, 0 );
					}
				}
				else
				if( tile >= -113 && tile <= -93 )
				{
					clipAt = 0;
					clipFrom = 0;

					imgWidth  = GameMain.ladderSheet.getWidth();
					imgHeight = GameMain.ladderSheet.getHeight() >> 1;

					offset = dataY + ((tileHeight - imgHeight) >> 1);

					if( offset < topBound )
					{
						clipAt = topBound - (offset);
						offset = topBound;
					}

					if( clipAt < imgHeight && clipAt >= 0 )
					{
						graphics.setClip( dataX + ((tileWidth - imgWidth) >> 1), offset, imgWidth, imgHeight - clipAt );

						param = 0;

						// ladderSheet holds two frames stacked vertically. Codes -113..-107 use the
						// lower frame.
						if( tile >= -113 && tile <= -107 )
							param = 1;

						graphics.drawImage( GameMain.ladderSheet, dataX + ((tileWidth - imgWidth) >> 1), (offset - clipAt) - (imgHeight * param), 0 );
					}
				}
				else
				if( tile >= -86 && tile <= -70 )
				{
					clipAt = 0;
					clipFrom = 0;

					imgWidth  = GameMain.objectSheet.getWidth();
					// objectSheet holds 7 frames stacked vertically, one for each code group below.
					imgHeight = GameMain.objectSheet.getHeight() / 7;

					offset = dataY + ((tileHeight - imgHeight) >> 1);

					if( offset < topBound )
					{
						clipAt = topBound - (offset);
						offset = topBound;
					}

					param = 0;

					if( tile >= -86 && tile <= -84 )
						param = 0;
					else
					if( tile >= -83 && tile <= -82 )
						param = 1;
					else
					if( tile >= -81 && tile <= -80 )
						param = 2;
					else
					if( tile >= -79 && tile <= -77 )
						param = 3;
					else
					if( tile >= -76 && tile <= -74 )
						param = 4;
					else
					if( tile >= -73 && tile <= -72 )
						param = 5;
					else
					if( tile >= -71 && tile <= -70 )
						param = 6;

					if( clipAt < imgHeight && clipAt >= 0 )
					{
						graphics.setClip( dataX + ((tileWidth - imgWidth) >> 1), offset, imgWidth, imgHeight - clipAt );
						graphics.drawImage( GameMain.objectSheet, dataX + ((tileWidth - imgWidth) >> 1), (offset - clipAt) - (imgHeight * param), 0 );
					}
				}
				else
				if( tile >= 88 && tile <= 107 )
				{
					clipAt = 0;
					clipFrom = 0;

					imgWidth  = GameMain.itemSheet.getWidth();
					imgHeight = 32;

					offset = dataY + tileHeight - imgHeight;

					// Смещение кадра зависит от фазы анимации
					param = (animFrame > 6 ? 128 : 96);

					if( offset < topBound )
					{
						clipAt = topBound - (offset);
						offset = topBound;
					}


					if( clipAt < imgHeight && clipAt >= 0 )
					{
						graphics.setClip( dataX + ((tileWidth - imgWidth) >> 1), offset, imgWidth, imgHeight - clipAt );

						graphics.drawImage( GameMain.itemSheet, dataX + ((tileWidth - imgWidth) >> 1), (offset - clipAt) - param, 0 );
					}
				}

				dataY += tileHeight;

			} // for

			dataY = iniY;
			dataX += tileWidth;

		} // for

		} catch( Exception e ) { System.out.println("ERROR1. " + e); }

	} // drawLevel()


	public final boolean isPassable( int col, int row )
	{
		byte code;

		short tile;
		short tileBelow;

		if( col < 0 || col >= 48 || row < 0 || row >= 12 ) return false;

		// Get ABSOLUTE code
		code = grid[col][row];

		// Get RELATIVE code
		tile = getTile( col, row );
		tileBelow = getTile( col, row+1 );

		// A trigger tile whose bit is set in blockMask, whether in this cell or the one below,
		// closes the cell. A blockMask of -1 sets all bits.
		if( (tile >= 75 && tile <= 81 &&
			(game.blockMask & (1 << (tile - 75))) != 0) ||
			(tileBelow >= 75 && tileBelow <= 81 &&
			(game.blockMask & (1 << (tileBelow - 75))) != 0) )
		{
			return false;
		}
		else
		{
			// Only grid codes 0..28 count as passable.
			return code >= 0 && code <= 28;
		}

	} // isPassable()



	// Параметры из заголовка раскладки
	public static byte layoutFlag;
	public static byte layoutParam;


	// Заголовки раскладок: число слоёв, параметры слоёв, индексы слоёв, параметр
	public static final byte LAYOUTS[][] =
	{
		{ // 0
			2, -1, -1, 1, -1, -1, -1, -1, 0, 0, 1, 0,
		},

		{ // 1
			2, -1, -1, 1, -1, -1, -1, -1, 0, 0, 1, 1,
		},

		{ // 2
			3, -1, -1, 1, -1, -1, -1, 2, 0, -1, -1, -1, 1, 0, 2, 1, 0,
		},

		{ // 3
			2, -1, -1, 1, -1, -1, -1, -1, 0, 0, 1, 1,
		},

		{ // 4
			3, -1, -1, 1, -1, -1, -1, 2, 0, -1, -1, -1, 1, 0, 2, 1, 0,
		},

		{ // 5
			2, -1, -1, 1, -1, -1, -1, -1, 0, 0, 1, 0,
		},

		{ // 6
			3, -1, -1, 1, -1, -1, -1, 2, 0, -1, -1, -1, 1, 0, 2, 1, 0,
		},

		{ // 7
			2, -1, -1, 1, -1, -1, -1, -1, 0, 0, 1, 1,
		},

		{ // 8
			2, -1, -1, 1, -1, -1, -1, -1, 0, 0, 1, 0,
		},

		{ // 9
			3, -1, -1, 1, -1, -1, -1, 2, 0, -1, -1, -1, 1, 0, 2, 1, 1,
		},

		{ // 10
			1, -1, -1, -1, -1, 0, 0,
		},

	};

}
