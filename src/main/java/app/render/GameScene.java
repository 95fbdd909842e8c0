/*
 * Keeps the whole game's mutable state and runs it as a frame-driven state machine. update()
 * switches on the static state code, and inside the two play states on phase. handleKey() turns
 * key codes into the static pressedKey for player.control(), or into menu and pause actions. Play
 * runs in two stages: state 2 scrolls the desk lanes forward while the player picks up packages.
 * State 20 then swaps in the second stage's images, and state 222 scrolls in reverse while
 * packages are left on desks. Images on the GameRenderer are loaded and released a few frames
 * apart, and setSprites() and setMenu() must be called before initGame() or update() reach mesh or
 * menu.
 */
package app.render;

import core.GameCanvas;
import app.model.Lane;
import app.model.Player;
import game.GameScreen;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 整个游戏的控制和游戏运行状态的变化说明
 */
public final class GameScene {
	/**
	 * Used for the onScore/onHit callbacks, the alternate key codes compared in handleKey, and the
	 * menu item count used for wrapping.
	 */
	public GameCanvas canvas;
	// 总分
	public int score;
	public int round;
	// 游戏时钟计时器
	public int timer;
	// 游戏状态计时器
	public int gameCount;
	/**
	 * The state saved when play is paused (-2) or suspended (-3), and restored when play resumes.
	 */
	private int previousState;
	/**
	 * Rises by 10 for each package picked up or delivered, and is reset at the start of each
	 * level.
	 */
	public int bonus;
	// 身上携带的包裹数
	public int packageCount;
	// 剩余生命
	public int lives;
	// 已送出的包裹数
	public int missCount;
	/**
	 * Set to the packages still carried when the reversed stage is laid out, and zeroed by
	 * layoutScene.
	 */
	public int savedPoint;
	// 猪头
	public Player player;
	/**
	 * Shared top-level state code read by update and handleKey. 1 loads, 2 and 222 are the two
	 * play stages, 20 and -20 close them, 12 waits before the next level, -100/-1/100 are end
	 * screens, -1000 is game over, and -2/-3 are paused.
	 */
	public static int state;
	/**
	 * Sub-step of states 2 and 222. -1 loads images, -2 walks the player in, 1 scrolls, 11 handles
	 * the door, 13 walks the player out, and 14 waits briefly before the state changes.
	 */
	public static int phase;
	/**
	 * The movement code is handed to player.control each frame. resetKey sets it to NO_KEY, while
	 * initGame sets it to 0.
	 */
	public static byte pressedKey;
	public static int level;
	public static int scrollLimit;
	// ===== pressed key codes for player movement =====
	public static byte KEY_2 = 50;      // up
	public static byte KEY_8 = 56;      // down
	public static byte KEY_9 = 57;      // left
	public static byte KEY_X = 58;      // right
	private static byte NO_KEY = -1;
	/**
	 * Door progress flag. In state 2, 1 means scrolling and 2 means the door is sliding in. In
	 * state 222, 2 means the entry door is leaving, 1 means it has left, 3 means the exit door is
	 * arriving and 4 means it has arrived.
	 */
	public static int dir = 1;
	private static int IItemsTotal;
	/**
	 * Overwritten with a value in 0..59 for every reversed-stage desk whose item[6] is 1, so only
	 * the last such desk's values remain.
	 */
	public static int cueY;
	public static int cueZ;
	public static int weightShift;
	public static int weightX;
	public int offsetX;
	public int offsetY;
	public int bonusCount;
	public static int scratch;
	public int rowCount;
	public int tickCount;
	public int distance;
	public static int cueX;
	public int lastSpawn;
	public int offsetDrift;
	public int weight;
	public int hitPositionX;
	public int hitPositionY;
	public Lane floorLane;
	public Lane wallLane;
	public Lane decorLane;
	/**
	 * Three lanes of desks. The collision code treats each item's [0] as y and [1] as x, and
	 * [4]/[5] as package slots.
	 */
	public Lane[] guards;
	// 各行的绘制顺序
	public int[][] row;
	/**
	 * Ten fixed x offsets inside the 690-pixel decoration span.
	 */
	int[] rows;
	/**
	 * 1 while the lanes are halted after a collision, 0 while they scroll.
	 */
	private int stopped;
	/**
	 * Counts desks on guard lane 1 that pass the player; reaching 2 starts the door phase.
	 */
	private int deskCount;
	/**
	 * Latch used in state 222 so each lane-1 desk is counted once. 1 waits for its x to reach 0,
	 * and 2 waits for it to pass the right edge.
	 */
	private int fTime;
	/**
	 * Scroll step per frame. It starts at 3 and grows by one per level until it reaches 7.
	 */
	private int step2;
	public int[][] spots;
	// 帧计数器
	int tick;
	private GameRenderer mesh;
	/**
	 * Read only by state 22.
	 */
	public int delta;
	// 上层游戏的控制
	private GameScreen menu;

	/**
	 * 游戏初始化
	 */
	public final void initGame()
	{
		// 游戏状态计时器置零
		gameCount = 0;
		// State 1 makes each following update call nextLevel, which runs the staged reload
		// countdown.
		round = 1;
		state = 11;
		level = 1;
		pressedKey = 0;
		System.gc();
		state = 1;
		step2 = 3;
		// 重置分数为0
		score = 0;
		// Five random pairs: the first value is in 15..34 and the second in 0..29.
		spots = new int[5][2];
		for (int k = 0; k < spots.length; k++)
		{
			spots[k][0] = 15 + randomInt(20);
			spots[k][1] = randomInt(30);
		}
	}

	/**
	 * Drops the player and lane references so the following gc call can reclaim them before new
	 * ones are built.
	 */
	private void clearLevelRefs()
	{
		player = null;
		floorLane = null;
		wallLane = null;
		decorLane = null;
		guards = null;
		System.gc();
	}

	/**
	 * 下一关。。。
	 */
	private void nextLevel()
	{
		// Called once per frame in state 1, with gameCount as the frame counter. Frame 2 releases
		// images and level objects, frame 10 reloads images, and frame 25 resets the stats and
		// builds level 1. Frames 5, 15 and 20 do nothing.
		gameCount++;
		System.out.println("gameCount=" + gameCount);
		switch (gameCount)
		{
		case 2:
			mesh.releaseImages();
			clearLevelRefs();
			return;

		case 5:
			return;

		case 10:
			mesh.loadImages();
			return;

		case 15:
			return;

		case 20:
			return;

		// state is set to 2 after initNewLevel, whose layoutScene has already reset gameCount,
		// timer and the counters again.
		case 25:
			gameCount = 0;
			timer = 120;
			score = 0;
			bonus = 0;
			packageCount = 0;
			level = 1;
			phase = -1;
			deskCount = 0;
			initNewLevel();
			state = 2;
			lives = 5;
			System.out.println("init over...");
			System.gc();
			break;

		default:
			break;
		}
	}

	/**
	 * 更新当前携带的包裹数
	 */
	private void addPoints(int points)
	{
		// A change that would make packageCount negative is ignored. For example, count 0 with
		// points -1 stays 0, but a -1 still increments missCount, which counts deliveries.
		if (packageCount + points >= 0)
		{
			packageCount += points;
		}
		if (points == -1)
		{
			missCount++;
		}
	}

	/**
	 * 奖励加10
	 */
	private void addBonus(int paramInt)
	{
		// The argument is ignored, so every call adds exactly 10.
		bonus += 10;
	}

	private void addScore(int score)
	{
		// The argument is ignored as well: each call adds 10 and notifies the canvas.
		this.score += 10;
		canvas.onScore();
	}

	/**
	 * 初始化新关卡游戏
	 */
	private void initNewLevel()
	{
		// The order matters here. Fresh lanes come first, images next because layoutScene reads
		// the floor and wall image sizes, and initLineData last because it needs desk and player
		// positions.
		initResources();
		mesh.numberImages = null;
		mesh.groundImage = null;
		mesh.groundImage = GameCanvas.loadImage("/bg/floor");
		mesh.wallImage = null;
		mesh.wallImage = GameCanvas.loadImage("/bg/wall");
		mesh.carImages = null;
		// The first stage uses three desk images, and layoutScene cycles kinds 0..2 to match them.
		mesh.carImages = new Image[3];
		mesh.carImages[0] = GameCanvas.loadImage("/desk/d3");
		mesh.carImages[1] = GameCanvas.loadImage("/desk/d4");
		mesh.carImages[2] = GameCanvas.loadImage("/desk/d5");
		mesh.animateImages = null;
		mesh.animateImages = new Image[3];
		for (int i = 0; i < mesh.animateImages.length; i++)
		{
			mesh.animateImages[i] = GameCanvas.loadImage("/desk/" + (i + 1));
		}
		mesh.loadDoorImages(1);
		System.gc();
		layoutScene();
		initLineData();
		System.gc();
	}

	private void initResources()
	{
		// Old level objects are released first so that two sets never live at once.
		clearLevelRefs();
		player = new Player();
		floorLane = new Lane();
		floorLane.create(1, 3);
		wallLane = new Lane();
		wallLane.create(1, 3);
		decorLane = new Lane();
		decorLane.create(3, 2);
		guards = new Lane[3];
		for (int i = 0; i < guards.length; i++)
		{
			guards[i] = new Lane();
		}
		// Four draw slots: one for each of the three guard lanes and one for the player.
		row = new int[4][2];
	}

	/**
	 * 按深度排列各行的绘制顺序, 把猪头插入它所在的位置
	 */
	private void initLineData()
	{
		// Each entry holds an id and a kind: lanes 0..2 have kind 1, and the player is id 4 with
		// kind 2.
		for (int i = 0; i < guards.length; i++)
		{
			row[i][0] = i;
			row[i][1] = 1;
		}
		// The player goes before the first lane whose first desk y plus 40 exceeds player.y - 10,
		// and last if there is none. Example: desk ys 70, 145, 220 and player.y 150 give 110>140
		// false, then 185>140 true, so the player is in slot 1.
		int playerRow = row.length - 1;
		for (int i = 0; i < guards.length; i++)
		{
			if (guards[i].items[0][0] + 40 > player.y - 10)
			{
				playerRow = i;
				break;
			}
		}
		int i;
		// Entries from the player's slot upward shift one place toward the end, overwriting slot
		// 3. In the example the order becomes lane 0, player, lane 1, lane 2.
		for (i = row.length - 1; i > playerRow; i--)
		{
			row[i][0] = row[i - 1][0];
			row[i][1] = 1;
		}
		row[i][0] = 4;
		row[i][1] = 2;
	}

	/**
	 * 控制整个画面的滚动
	 */
	private void moveScene(int i) {
		// i is the direction: 1 in the first stage and -1 in the reversed one. The step is scaled
		// by step2.
		floorLane.setSpeed(step2 * i, 80);
		wallLane.setSpeed(step2 * i, 80);
		decorLane.setSpeed(step2 * i, 80);
		for (int j1 = 0; j1 < guards.length; j1++) {
			guards[j1].setSpeed(step2 * i, 80);
		}
	}

	private void terminateScene() {
		// Every lane gets step 0, which halts the scene until moveScene is called again.
		floorLane.setSpeed(0, 100);
		wallLane.setSpeed(0, 100);
		decorLane.setSpeed(0, 100);
		for (int i = 0; i < guards.length; i++) {
			guards[i].setSpeed(0, 100);
		}
	}

	// 游戏初始化, 布置游戏背景
	private void layoutScene() {
		// Floor tiles are laid edge to edge from x 0, with spacing equal to one tile width.
		for (int i = 0; i < floorLane.items.length; i++) {
			floorLane.setTile(i, i * mesh.groundImage.getWidth(), GameCanvas.screenHeight, mesh.groundImage.getWidth(), 0);
		}
		floorLane.spacing = mesh.groundImage.getWidth();
		for (int j1 = 0; j1 < wallLane.items.length; j1++) {
			wallLane.setTile(j1, j1 * mesh.wallImage.getWidth(), 0, mesh.wallImage.getWidth(), 0);
		}
		wallLane.spacing = mesh.wallImage.getWidth();
		for (int i = 0; i < decorLane.items.length; i++) {
			// Decoration tiles sit 690 apart, just below the wall, each with a random value in
			// 0..5.
			decorLane.setTile(i, i * 690, mesh.wallImage.getHeight() + 20, 690, randomInt(6));
		}

		rows = null;
		rows = new int[10];
		initRushMoveRow(0);
		int k2 = 0;
		// i3 is the horizontal gap between desks in a lane. With a 240-pixel screen it is 200,
		// lanes 0 and 2 start at 150, and lane 1 starts at 250, half a gap later.
		int i3 = GameCanvas.screenWidth / 2 + 10 + 50 + 20;
		for (int j3 = 0; j3 < guards.length; j3++) {
			int k3;
			if (j3 == 1) {
				k3 = GameCanvas.screenWidth / 2 + 30 + i3 / 2;
			} else {
				k3 = GameCanvas.screenWidth / 2 + 30;
			}
			guards[j3].items = null;
			guards[j3].create(4, 4);
			for (int i4 = 0; i4 < guards[j3].items.length; i4++) {
				int j4;
				// The last setDesk argument is 1 for six out of ten draws (values 4..9) and 0
				// otherwise.
				if (randomInt(10) >= 4) {
					j4 = 1;
				} else {
					j4 = 0;
				}
				guards[j3].setDesk(i4, i4 * i3 + k3, 70 + j3 * 75, 80, k2, j4);
				// The desk kind cycles 0,1,2 across every desk of every lane.
				k2 = (k2 + 1) % 3;
			}

			guards[j3].spacing = i3;
		}

		player.reset();
		moveScene(1);
		gameCount = 0;
		timer = 120;
		bonus = 0;
		packageCount = 0;
		savedPoint = 0;
		phase = -1;
		deskCount = 0;
		dir = 1;
		tick = 0;
		IItemsTotal = 0;
		// Checks each lane once so that a desk already touching the player at the start is
		// registered.
		for (int j4 = 0; j4 < guards.length; j4++) {
			checkPickups(j4);
		}

		stopped = 0;
	}

	/**
	 * 转场景
	 */
	private void layoutReverse() {
		// Mirrors layoutScene. Tile k is placed at screenWidth - (k+1)*width, so the tiles run
		// leftward from the right edge.
		player.reset();
		int k2 = 0;
		int i3 = 1;
		while(k2 < floorLane.items.length) {
			floorLane.setTile(k2, GameCanvas.screenWidth - i3 * mesh.groundImage.getWidth(), GameCanvas.screenHeight, mesh.groundImage.getWidth(), 0);
			k2++;
			i3++;
		}

		floorLane.spacing = mesh.groundImage.getWidth();
		k2 = 0;
		i3 = 1;
		while(k2 < wallLane.items.length) {
			wallLane.setTile(k2, GameCanvas.screenWidth - i3 * mesh.wallImage.getWidth(), 0, mesh.wallImage.getWidth(), 0);
			k2++;
			i3++;
		}

		wallLane.spacing = mesh.wallImage.getWidth();

		k2 = 0;
		i3 = 1;
		while(k2 < decorLane.items.length) {
			decorLane.setTile(k2, GameCanvas.screenWidth - i3 * 690, mesh.wallImage.getHeight() + 20, 690, randomInt(6));
			k2++;
			i3++;
		}

		rows = null;
		rows = new int[10];
		initRushMoveRow(0);
		int kind = 0;
		// The desk gap is 1.5 screens. With a 240-pixel screen it is 360, lane 1's offset is -210,
		// and the others are -380. Lane 1's first desk then lands at 480 - 360 - 210 = -90, off
		// the left edge.
		int j3 = GameCanvas.screenWidth + GameCanvas.screenWidth / 2;
		for(int k3 = 0; k3 < guards.length; k3++) {
			int l3;
			if(k3 == 1) {
				l3 = 30 - GameCanvas.screenWidth / 2 - GameCanvas.screenWidth / 2;
			} else {
				l3 = 30 - GameCanvas.screenWidth - GameCanvas.screenWidth / 2 - 50;
			}
			guards[k3].items = null;
			guards[k3].create(4, 4);
			k2=0;
			i3=1;
			while(k2 < guards[k3].items.length) {

				int itemID;
				// Slot 4 starts as 0, an empty spot, for seven out of ten draws, and -1 otherwise.
				if(randomInt(10)>=3) {
					itemID=0;
				} else {
					itemID=-1;
				}
				guards[k3].setDesk(k2, (GameCanvas.screenWidth + GameCanvas.screenWidth) - i3 * j3 + l3, 70 + k3 * 75, 80, kind, itemID);
				randomInt(2);
				Lane lane = guards[k3];
				// Slot 5 is drawn the same way. checkLane treats it as a second drop spot one desk
				// image width to the right.
				if(randomInt(10)>=3) {
					lane.items[k2][5]=0;
				} else {
					lane.items[k2][5]=-1;
				}
				// item[6] is 1 for six draws out of ten (values 0..5). Only those desks redraw the
				// three static cue values.
				if(randomInt(10)>=6) {
					lane.items[k2][6]=0;
				} else {
					lane.items[k2][6]=1;
					cueY = randomInt(60);
					cueZ = randomInt(60);
					weightShift = randomInt(60);
				}

				// The kind cycles 0..5 over the six desk images loaded in state 20.
				kind=(kind+1)%6;
				k2++;
				i3++;
			}
			guards[k3].spacing = j3;
		}

		deskCount = 0;
		savedPoint = packageCount;
		missCount = 0;
		player.setState(-222);
		moveScene(-1);
		dir = 2;
		// The entry door starts flush with the right edge, and update pushes it right at step2 per
		// frame while dir is 2.
		scrollLimit = GameCanvas.screenWidth - mesh.doorBg.getWidth();
		phase = -1;
		tick = 0;
		fTime = 1;
		IItemsTotal = 0;
		stopped = 0;
	}

	// 装饰物的横坐标
	private void initRushMoveRow(int i) {
		// The argument is ignored, and the offsets are fixed values below the 690 span.
		decorLane.spacing = 690;
		rows[0] = 90;
		rows[1] = 116;
		rows[2] = 230;
		rows[3] = 260;
		rows[4] = 313;
		rows[5] = 401;
		rows[6] = 437;
		rows[7] = 458;
		rows[8] = 505;
		rows[9] = 610;
	}

	private void moveControl() {
		// Input is ignored while the player is in either collision state.
		if (player.state != -10 && player.state != -24) {
			player.control(pressedKey);
		}
	}

	/**
	 * 主游戏的逻辑变化在这里
	 */
	public final void update()
	{
		// Called once per frame. Image loading and freeing are spread across frames by the tick
		// and gameCount counters.
		switch (state)
		{
		case -1000:
			gameCount = 0;
			menu.showGameOver();
			return;

		// End screens. On frame 5 they load the popup images matching the outcome, and on frame 50
		// they switch to game over.
		case -100:
		case -1:
		case 100:
			gameCount++;
			if (gameCount == 5)
			{
				switch (state)
				{
				case -100:
					mesh.popBg = null;
					mesh.popBg = GameCanvas.loadImage("/go");
					mesh.overTextImage = null;
					mesh.overTextImage = GameCanvas.loadImage("/go2");
					break;
				case -1:
					mesh.popBg = null;
					mesh.popBg = GameCanvas.loadImage("/go");
					mesh.overTextImage = null;
					mesh.overTextImage = GameCanvas.loadImage("/go3");
					break;
				case 100:
					mesh.popBg = null;
					mesh.popBg = GameCanvas.loadImage("/go");
					mesh.overTextImage = null;
					mesh.overTextImage = GameCanvas.loadImage("/go1");
					break;
				default:
					break;
				}
				mesh.doorBg = null;
				mesh.doorBg = GameCanvas.loadImage("/mask");
				System.gc();
			}
			if (gameCount >= 50)
			{
				state = -1000;
				gameCount = 0;
			}
			System.out.println("gameCountgame over..." + gameCount);
			return;

		// After 7 frames, four or fewer deliveries send the game to the failure screen. Otherwise
		// it moves to state 12 with its images.
		case -20:
			tick++;
			if (tick >= 7)
			{
				tick = 0;
				deskCount = 0;
				if (missCount <= 4)
				{
					state = -100;
					gameCount = 0;
					return;
				}
				state = 12;
				gameCount = 0;
				mesh.numberImages = null;
				mesh.numberImages = new Image[4];
				mesh.numberImages[0] = GameCanvas.loadImage("/mask");
				mesh.numberImages[1] = GameCanvas.loadImage("/l-up");
				mesh.numberImages[2] = GameCanvas.loadImage("/l-pick");
				mesh.numberImages[3] = GameCanvas.loadImage("/l-del");
				System.gc();
				return;
			}
			break;

		// Paused states do not advance; only handleKey leaves them.
		case -3:
			return;

		case -2:
			return;

		case 1:
			nextLevel();
			return;

		case 2:
			if (phase == -1)
			{
				// The loading is spread out: level images on frame 2, popups on frame 40, and the
				// walk-in from frame 81.
				if (tick == 2)
				{
					mesh.loadLevelImages();
				}
				else if (tick == 40)
				{
					mesh.loadPopImages(1);
				}
				if (tick > 80)
				{
					phase = -2;
					tick = 0;
				}
				tick++;
			} else if (phase == -2)
			{
				for (int j1 = 0; j1 < guards.length; j1++)
				{
					checkPickups(j1);
				}

				player.animate();
				if (player.x + 3 < player.targetX)
				{
					player.x += 3;
				} else
				{
					phase = 1;
					player.x = player.targetX;
					player.setState(1);
				}
			} else if (phase != 1 && phase != 11)
			{
				if (phase == 13)
				{
					// The player walks right 5 pixels per frame to 45 pixels from the edge while y
					// moves toward the band screenHeight-110..-100.
					initLineData();
					if (player.x < GameCanvas.screenWidth - 45)
					{
						player.x += 5;
						player.animate();
					} else
					{
						tick = 0;
						phase = 14;
						switch (state)
						{
						case 2:
							// Carrying four or fewer packages at the exit ends the game with state
							// 100.
							if (packageCount <= 4)
							{
								state = 100;
								gameCount = 0;
							}
							break;
						case 222:
							if (missCount <= 4)
							{
								state = -100;
								gameCount = 0;
							}
							break;
						default:
							break;
						}
					}
					if (player.y > GameCanvas.screenHeight - 100)
					{
						player.y -= 5;
					} else if (player.y < GameCanvas.screenHeight - 110)
					{
						player.y += 5;
					}
				} else if (phase == 14)
				{
					initLineData();
					// The test reads tick before incrementing it, so from tick 0 the switch
					// happens on the tenth frame. First-stage images are dropped before the next
					// ones load.
					if (tick++ > 8)
					{
						state = 20;
						tick = 0;
						mesh.numberImages = null;
						mesh.groundImage = null;
						mesh.wallImage = null;
						mesh.carImages = null;
						mesh.animateImages = null;
						System.gc();
						mesh.loadOverImages();
					}
				}
			} else
			{
				initLineData();
				player.animate();
				floorLane.move();
				wallLane.move();
				decorLane.move();
				for (int j1 = 0; j1 < guards.length; j1++)
				{
					// Lane 1's second desk is tested before it moves. Reaching -spacing counts as
					// one desk passed.
					if (j1 == 1 && guards[j1].items[1][1] <= -guards[j1].spacing)
					{
						deskCount++;
						System.out.println("deskCount=" + deskCount);
					}
					guards[j1].move();
					checkPickups(j1);
				}

				// A hit of type -10 halts the lanes once, and they resume when the player's state
				// returns to -1.
				if (stopped == 0 && player.state == -10)
				{
					terminateScene();
					stopped = 1;
					System.out.println("stop...");
				} else if (stopped == 1 && player.state == -1)
				{
					moveScene(1);
					stopped = 0;
				}
				if (phase == 1 && deskCount >= 2)
				{
					phase = 11;
					// The door starts just past the right edge, and the next branches slide it in.
					scrollLimit = GameCanvas.screenWidth;
					System.out.println("deskCount=++++" + deskCount);
				} else if (phase == 11 && dir == 1 && guards[1].items[1][1] + 5 <= GameCanvas.screenWidth / 2)
				{
					dir = 2;
				} else if (phase == 11 && dir == 2 && stopped == 0)
				{
					// the door slides in from the right and stops at the edge
					scrollLimit -= step2;
					// Clamped so the door ends flush with the right edge, and the walk-out begins.
					if (scrollLimit <= GameCanvas.screenWidth - mesh.doorBg.getWidth())
					{
						scrollLimit = GameCanvas.screenWidth - mesh.doorBg.getWidth();
						phase = 13;
					}
				}
			}
			// Movement input is ignored during loading and during the final delay.
			if(phase!=14 && phase!=-1) {
				moveControl();
			}
			// gameCount only counts while lives are 0 or less. Starting from the 0 set by
			// loseLife, state -1 begins on the 22nd frame.
			if(lives<=0 && gameCount++>20) {
				state = -1;
				gameCount = 0;
				return;
			}
			break;

		case 12:
			gameCount++;
			// From 0, the next level starts on the 51st frame. It is faster by one step unless
			// step2 is already 7.
			if (gameCount > 50)
			{
				gameCount = 0;
				level++;
				deskCount = 0;
				bonus = 0;
				packageCount = 0;
				if (step2 <= 6)
				{
					step2++;
				}
				initNewLevel();
				state = 2;
			}
			break;

		// 开始关卡变换
		case 20:
			// After 7 frames the second stage's images are loaded: six desks plus a pillar, the
			// sprites, the figures and the doors. The reversed layout is then built.
			tick++;
			if (tick >= 7)
			{
				tick = 0;
				deskCount = 0;
				initResources();
				mesh.groundImage = null;
				mesh.groundImage = GameCanvas.loadImage("/bg/floor2");
				mesh.wallImage = null;
				mesh.wallImage = GameCanvas.loadImage("/bg/wall2");
				mesh.carImages = null;
				mesh.carImages = new Image[7];
				mesh.carImages[0] = GameCanvas.loadImage("/desk/d0");
				mesh.carImages[1] = GameCanvas.loadImage("/desk/d1");
				mesh.carImages[2] = GameCanvas.loadImage("/desk/d2");
				mesh.carImages[3] = GameCanvas.loadImage("/desk/d6");
				mesh.carImages[4] = GameCanvas.loadImage("/desk/d7");
				mesh.carImages[5] = GameCanvas.loadImage("/desk/d8");
				mesh.carImages[6] = GameCanvas.loadImage("/bg/pillar");
				mesh.animateImages = null;
				mesh.animateSprites = null;
				mesh.animateSprites = new Sprite[3];
				mesh.animateImages = new Image[3];
				for (int i = 0; i < mesh.animateSprites.length; i++)
				{
					mesh.animateImages[i] = GameCanvas.loadImage("/desk/" + (i + 1));
					mesh.animateSprites[i] = new Sprite(mesh.animateImages[i]);
				}
				mesh.numberImages = null;
				mesh.numberImages = new Image[2];
				for (int i = 0; i < mesh.numberImages.length; i++)
				{
					mesh.numberImages[i] = GameCanvas.loadImage("/man" + (i + 1));
				}
				mesh.loadDoorImages(2);
				mesh.doorSprite = new Sprite(mesh.doorBg);
				mesh.doorFrameSprite = new Sprite(mesh.doorFrame);
				mesh.doorFrameAltSprite = new Sprite(mesh.doorFrameAlt);
				mesh.changeImages = null;
				System.gc();
				layoutReverse();
				initLineData();
				System.gc();
				state = 222;
				System.out.println("gameState=" + state);
				return;
			}
			break;

		case 22:
			// State 22 holds while time remains and delta is in 1..8, and otherwise returns to
			// play.
			if(timer>0&&delta>=1&&delta<=8) {
				state = 22;
				return;
			}
			state = 2;
			return;

		// 变换场景的部分
		case 222:
			if(phase==-1) {
				if(tick==2) {
					mesh.loadPopImages(2);
				}
				if(tick>40) {
					phase = -2;
					tick = 0;
				}
				tick++;
			} else
			if(phase == -2) {
				player.animate();
				if(player.x - 3 > player.targetX) {
					player.x -= 3;
				} else {
					phase = 1;
					player.setState(222);
					player.x = player.targetX;
				}
			} else
			if(phase == 1) {
				initLineData();
				player.animate();
				// Once the entry door has moved fully past the right edge, the door scrolling
				// stops.
				if(dir==2 && scrollLimit >= GameCanvas.screenWidth) {
					dir = 1;
				}
				floorLane.move();
				wallLane.move();
				decorLane.move();
				for(int j1 = 0; j1 < guards.length; j1++) {
					if(j1 == 1) {
						// A desk is counted when its x first reaches 0. The latch is re-armed once
						// the desk is past the right edge, so each desk is counted once.
						if(fTime==1) {
							if (guards[j1].items[1][1] >= 0) {
								deskCount++;
								// 过门
								fTime = 2;
								System.out.println("deskCount="+deskCount);
							}
						} else if(fTime==2 && guards[j1].items[1][1] >= GameCanvas.screenWidth) {
							fTime = 1;
						}
					}
					guards[j1].move();
					// This stage delivers instead of picking up, so checkLane replaces
					// checkPickups.
					checkLane(j1);
				}

				if(stopped == 0 && player.state == -24) {
					terminateScene();
					stopped = 1;
				} else if(stopped == 1 && player.state == -22) {
					moveScene(-1);
					stopped = 0;
				}
				if(deskCount==2) {
					// The exit door is placed off the left edge by its own width, a desk image
					// width and 75 more pixels, and then slides right.
					scrollLimit = -mesh.doorBg.getWidth() - 30 - mesh.carImages[0].getWidth() - 20 - 25;
					dir = 3;
					phase = 11;
				}
			} else

			if(phase==11) {
				initLineData();
				player.animate();
				floorLane.move();
				wallLane.move();
				decorLane.move();
				for(int j1 = 0; j1 < guards.length; j1++) {
					if(j1 == 1) {
						guards[j1].move();
					} else {
						guards[j1].move();
						// Side-lane desks that reach the door's x are moved to -300, out of its
						// way. Lane 1 is left as it is.
						for(int k1 = 0; k1 < guards[j1].items.length; k1++) {
							if(guards[j1].items[k1][1] - 20 <= scrollLimit) {
								guards[j1].items[k1][1] = -300;
							}
						}
					}
					checkLane(j1);
				}
				if(dir == 4) {
					phase = 13;
				}

				if(stopped == 0 && player.state == -24) {
					terminateScene();
					stopped = 1;
				} else if(stopped == 1 && player.state == -22) {
					moveScene(-1);
					stopped = 0;
				}
			} else if(phase==13) {
				initLineData();
				player.animate();
				for(int j1 = 0; j1 < guards.length; j1++) {
					checkLane(j1);
				}
				if(dir == 4) {
					phase = 13;
				}

				if(stopped == 0 && player.state == -24) {
					terminateScene();
					stopped = 1;
				} else if(stopped == 1 && player.state == -22) {
					moveScene(-1);
					stopped = 0;
				}
				if(player.state!=-24) {
					if(player.x > 35) {
						player.x -= 3;
					} else {
						tick = 0;
						phase = 14;
					}
				}
			} else if(phase==14) {
				initLineData();
				// The same ten-frame delay as in state 2, after which every second-stage image and
				// sprite is released.
				if(tick++>8) {
					state = -20;
					tick=0;
					mesh.numberImages = null;
					mesh.groundImage = null;
					mesh.wallImage = null;
					mesh.carImages = null;
					mesh.animateImages = null;
					mesh.groundImage = null;
					mesh.animateSprites = null;
					mesh.doorBg = null;
					mesh.doorFrameAlt = null;
					mesh.doorFrame = null;
					mesh.doorFrameAltSprite = null;
					mesh.doorFrameSprite = null;
					mesh.doorSprite = null;
					mesh.changeImages = null;
					System.gc();
					mesh.loadOverImages();
				}
			}
			// the entry door leaves to the right (dir 2), the exit door comes in from the left (dir 3)
			if((phase == 1 || phase == 11) && (dir == 2 || dir == 3) && stopped == 0) {
				scrollLimit += step2;
				if(dir == 3 && scrollLimit >= 0) {
					scrollLimit = 0;
					dir = 4;
				}
			}
			if(phase!=14 && phase!=-1) {
				moveControl();
			}
			if(lives<=0 && gameCount++>20) {
				state = -1;
				gameCount = 0;
				return;
			}
			break;

		default:
			break;
		}
	}

	private void loseLife()
	{
		// Reaching zero lives resets gameCount so update's 21-frame countdown starts fresh.
		lives--;
		if (lives <= 0)
		{
			gameCount = 0;
		}
		canvas.onHit();
	}

	/**
	 * Each desk has two drop spots, slot 4 at its x and slot 5 one desk image width to the right.
	 * Both are skipped while the player is in the hit state.
	 */
	private void checkLane(int lane)
	{
		if (player.state != -24)
		{
			for (int k = 0; k < guards[lane].items.length; k++)
			{
				checkDesk(lane, k, 4, 0);
				checkDesk(lane, k, 5, mesh.carImages[0].getWidth());
			}
		}
	}

	/**
	 * The hit box is 40x20 ending at y. A hit records the point, puts the player into state -24,
	 * costs a life and halts the lanes.
	 */
	final void checkObstacle(int x, int y)
	{
		if (player.state != -22 && player.state != -24
				&& intersects(x, y - 20, 40, 20, player.x + player.frames[0][1] - 5, player.y + player.frames[0][2] - 15, 20, 10))
		{
			hitPositionX = player.x + player.frames[0][1] - 5;
			hitPositionY = player.y + player.frames[0][2] - 15;
			player.setState(-24);
			loseLife();
			terminateScene();
		}
	}

	// 检查与桌子的碰撞, 以及在桌上放下包裹
	private void checkDesk(int lane, int index, int slot, int offset)
	{
		// item is the lane's own row, so writing to a slot changes the desk itself.
		int[] item = guards[lane].items[index];
		// The body box is 30x20, starting 5 right of and 25 below the desk. A hit returns at once,
		// so no delivery happens on the same frame. update halts the lanes when it sees state -24.
		if (intersects(item[1] + 5 + offset, item[0] + 25, 30, 20, player.x + player.frames[0][1] - 5,
				player.y + player.frames[0][2] - 15, 20, 10))
		{
			hitPositionX = player.x + player.frames[0][1] - 5;
			hitPositionY = player.y + player.frames[0][2] - 15;
			player.setState(-24);
			loseLife();
			return;
		}
		// The drop zone is a 15x5 strip at the desk's shadow height.
		if (intersects(item[1] + 2 + offset, item[0] + mesh.bgShadow.getHeight(), 15, 5,
				player.x + player.frames[0][1] - 5, player.y + player.frames[0][2] - 15, 20, 10))
		{
			// Delivering needs an empty spot (0) and at least one package. It gives 10 bonus and
			// 10 score, one package fewer and one delivery more, and the spot becomes 1.
			if (item[slot] == 0 && packageCount >= 1)
			{
				addBonus(10);
				addScore(10);
				addPoints(-1);
				System.out.println("get package...");
				item[slot] = 1;
				return;
			}
		} else
		{
			// Away from the zone, -2 becomes -1 and a delivered spot (1) becomes -10.
			if (item[slot] == -2)
			{
				item[slot] = -1;
				return;
			}
			if (item[slot] == 1)
			{
				item[slot] = -10;
			}
		}
	}

	// 检查与桌子的碰撞, 以及拾取包裹
	private void checkPickups(int lane)
	{
		// Skipped while the player is already in the -10 hit state.
		if (player.state != -10)
		{
			for (int k = 0; k < guards[lane].items.length; k++)
			{
				int[] item = guards[lane].items[k];
				if (intersects(item[1] + 5, item[0] + 25, 30, 20, player.x + player.frames[0][1] - 5,
						player.y + player.frames[0][2] - 15, 20, 10))
				{
					player.setState(-10);
					loseLife();
					System.out.println("-10i=" + lane + ",j=j");
				} else if (intersects(item[1] + 2, item[0] + mesh.bgShadow.getHeight(), 15, 5,
						player.x + player.frames[0][1] - 5, player.y + player.frames[0][2] - 15, 20, 10))
				{
					// Only a desk holding a package (1) gives one, and the spot is then marked 10.
					if (item[4] == 1)
					{
						addBonus(10);
						addPoints(1);
						addScore(10);
						System.out.println("get package...");
						item[4] = 10;
					}
				} else if (item[4] == 0 && item[4] != -1 || item[4] == 10)
				{
					item[4] = -1;
				}
			}
		}
	}

	/**
	 * Edges count as touching. The second box is taken as 20x10, the size every caller passes.
	 * Example: box (100,50,30,20) and point (125,65) give 75>=50, 65<=70, 145>=100 and 125<=130,
	 * so it returns true.
	 */
	private static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		if (y2 + 10 >= y1 && y2 <= y1 + h1 && x2 + 20 >= x1 && x2 <= x1 + w1)
		{
			return true;
		}
		return false;
	}

	/**
	 * 按键处理
	 */
	public final void handleKey(int key)
	{
		// Key codes are compared with both the numeric value and the canvas's two alternate codes.
		switch (state)
		{
		// 菜单部分
		case -15:
			if(key==8 || key==canvas.fireKeyA
							|| key==canvas.fireKeyB) {
				// 返回游戏
				state = -5;
			}
			return;

		case -5:
			if(key==42 || key==canvas.starKeyA
							|| key==canvas.starKeyB) {
				menu.confirm();
				return;
			} else if(key==35
							|| key==canvas.poundKeyA || key==canvas.poundKeyB) {
				menu.releaseResources();
				mesh.releaseImages();
				menu.showMainMenu();
			}
			return;

		case -3:
			if(key==35 || key==canvas.poundKeyA
							|| key==canvas.poundKeyB) {
				state = previousState;
			}
			return;

		case -2:
			if(key==8 || key==canvas.fireKeyA
							|| key==canvas.fireKeyB) {
				// gameCount is the highlighted entry. 0 resumes, 1 restarts, 2 opens help, 3 goes
				// to the main menu and 4 quits. The selection is reset except after help.
				switch(gameCount) {
					case 0:
						state = previousState;
						mesh.handleChoice(1);
						break;

					case 1:
						menu.startGame();
						gameCount = 0;
						state = 1;
						System.gc();
						nextLevel();
						break;

					case 2:
						menu.app.showHelp();
						break;

					case 3:
						menu.releaseResources();
						mesh.releaseImages();
						menu.showMainMenu();
						break;

					case 4:
						menu.midlet.quit();
						break;

					default:
						break;
				}
				if(gameCount!=2) {
					gameCount = 0;
				}
				return;
			}
			if(key==6 || key==canvas.downKeyA
							|| key==canvas.downKeyB) {
				// The selection wraps both ways. With 5 items, moving up from 0 gives -1 + 5 = 4.
				gameCount = (gameCount+1)%canvas.menuItems.length;
				return;
			}
			if(key==1 || key==canvas.upKeyA
							|| key==canvas.upKeyB) {
				gameCount = gameCount - 1;
				if(gameCount<0) {
					gameCount += canvas.menuItems.length;
				}
			}
			return;

		case -1:
			return;

		case 2:
		case 222:
			// Up/down and left/right are separate chains, but one key matches at most one of them.
			if(key==1 || key==canvas.upKeyA
							|| key==canvas.upKeyB) {
				pressedKey = KEY_2;
			} else
			if(key==6 || key==canvas.downKeyA
							|| key==canvas.downKeyB) {
				pressedKey = KEY_8;
			}
			if(key==2 || key==canvas.leftKeyA
							|| key==canvas.leftKeyB) {
				pressedKey = KEY_9;
				System.out.println("pr="+pressedKey);
			} else
			if(key==5 || key==canvas.rightKeyA
							|| key==canvas.rightKeyB) {
				pressedKey = KEY_X;
				System.out.println("pr="+pressedKey);
			} else
			if(key==42 || key==canvas.starKeyA
							|| key==canvas.starKeyB) {
				// 暂停
				previousState = state;
				// Pausing selects the first entry and saves the state to return to.
				state = -2;
				gameCount = 0;
				mesh.handleChoice(0);
			} else
			if(key==35 || key==canvas.poundKeyA
							|| key==canvas.poundKeyB) {
				previousState = state;
				state = -3;
			} else
			if(key!=canvas.extraKey1 && key!=canvas.extraKey2 && key!=canvas.extraKey3
							&& key!=canvas.extraKey4 && key!=canvas.extraKey5 && key==canvas.extraKey6) {
				return;
			}
			return;

		case 3:
		case 4:
		case 5:
			if(key==8 || key==canvas.fireKeyA
							|| key==canvas.fireKeyB) {
				return;
			}
			if(key==42 || key==canvas.starKeyA
							|| key==canvas.starKeyB) {
				// 暂停
				previousState = state;
				state = -2;
				gameCount = 0;
				mesh.handleChoice(0);
			} else
			if(key==35 || key==canvas.poundKeyA
							|| key==canvas.poundKeyB) {
				previousState = state;
				state = -3;
			}
			return;

		case 6:
			if(key==8 || key==canvas.fireKeyA
				|| key==canvas.fireKeyB) {
				// 确定
				menu.confirm();
			}
			return;

		case 11:
			if(key==8 || key==canvas.fireKeyA
				|| key==canvas.fireKeyB) {
				// 开始游戏
				state = 1;
				score = 0;
			} else
			if(key==1 || key==canvas.upKeyA
							|| key==canvas.upKeyB) {
				// The level is kept within 1..3.
				if(level-1>0) {
					level--;
				}
			} else
			if(key==6 || key==canvas.downKeyA
							|| key==canvas.downKeyB) {
				if(level-1<2) {
					level++;
				}
			}
			return;

		case 12:
			if(key==8 || key==canvas.fireKeyA
							|| key==canvas.fireKeyB) {
				// State 1 runs nextLevel's countdown on the current gameCount.
				state = 1;
			}
			return;

		case 13:
			if(key==8 || key==canvas.fireKeyA
							|| key==canvas.fireKeyB) {
				state = 2;
				System.gc();
			}
			return;

		default:
			break;
		}
	}

	/**
	 * Only the four movement codes are cleared; any other value, such as the initial 0, is left as
	 * it is.
	 */
	public static void resetKey()
	{
		if (pressedKey == KEY_9 || pressedKey == KEY_X || pressedKey == KEY_2 || pressedKey == KEY_8)
			pressedKey = NO_KEY;
	}

	/**
	 * The mask clears the sign bit so the result is in 0..n-1, and n of 0 throws
	 * ArithmeticException. Example: nextInt -5 masks to 2147483643, and modulo 10 that gives 3.
	 */
	public static int randomInt(int n)
	{
		return (GameCanvas.random.nextInt() & 0x7fffffff) % n;
	}

	/**
	 * The timer drops by one per call only during states 2 or 22, and never below 0.
	 */
	public final void setRunning(boolean flag)
	{
		if(timer-1>=0&&flag&&
				(state==2||state==22))
		timer--;
	}

	/**
	 * Must be set before initGame's flow or update touch mesh.
	 */
	public final void setSprites(GameRenderer renderer)
	{
		mesh = renderer;
	}

	/**
	 * Must be set before update or handleKey call the menu.
	 */
	public final void setMenu(GameScreen contextMenu)
	{
		menu = contextMenu;
	}
}
