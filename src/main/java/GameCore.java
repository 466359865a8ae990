import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Core runtime state and services for the game.
 *
 * <p>This class owns global fields, text tables and shared helpers used
 * across scenes, UI, and gameplay systems. It also runs the main loop,
 * switches scenes, reads and writes saves, and renders bitmap text.</p>
 */
public class GameCore implements Runnable {
	// ########## 基础服务 ##########
	// 单例实例
	private static GameCore instance;
	// 主画布（输入、绘制）
	public static GameCanvas canvas;
	// 后缓冲绘图对象
	public static Graphics graphics;
	// 关卡/掉落状态表
	public static DropTable gameState;
	// 资源表管理器
	public static ResourceTables tables;
	// HUD（状态栏）
	public static Hud hud;

	// ########## 全局状态 ##########
	public static boolean paused;
	// 金币
	public static int coins = 0;
	public static boolean soundOn = true;
	public static boolean isLoaded = false;
	public static boolean isReady = false;
	public static int savedHp;
	public static int savedAttack;
	public static int savedMp;
	public static int savedDefense;
	public static int savedAgility;
	public static int savedLuck = 1;
	public static int savedDodge;
	public static int savedLevel;
	public static int savedExp;
	public static int savedSpeed;
	public static int savedGold;
	public static byte difficulty;
	public static boolean rareDropTaken = false;
	public static boolean wasPressed = false;
	public static boolean ultimateActive;
	// 武器说明文字
	public static String[] weaponDescriptions = {
			"剑：攻击速度快，攻击距离偏短，对敌人造成100%的伤害，适合中高阶玩家。",
			"枪：攻击速度一般，攻击距离远，对敌人造成85%的伤害，推荐新手使用。",
			"符：攻击速度一般，攻击距离很远，对敌人造成70%的伤害，适合各阶玩家。"
	};
	public static byte[] saveFlags = new byte[180];
	public static byte[] mapFlags = new byte[291];
	public static int[] currentTabs;
	public static int menuIndex;
	public static boolean needsRedraw = false;
	public static boolean needsRebuild = false;
	public static int chapterIndex = 0;
	public static int equipLevel = 0;
	public static int itemCount = 0;
	public static int tasksDone = 0;
	public static int[] stageData;
	private static int timerTick = 0;
	private static boolean running = true;
	private static int frameCounter;

	public static long playTime;
	public static long idleTime;
	public static int maxCombo;
	public static int totalKills;
	public static int stamina;
	public static int pickupCount = 0;
	public static boolean skipIntro = false;
	public static boolean autoBattle = false;
	public static boolean placeHeroOnEnter = false;
	public static int spirit;
	public static int entryIndex;
	public static int scrollX = 0;
	// 当前关卡
	public static int sceneId = 292;
	public static int homeSceneId = 292;
	public static int maxSceneReached = 0;
	public static int lastSpecialScene = -1;
	public static int titleSceneId = 291;

	// 进入关卡时的出生点
	public static int spawnX = -1;
	public static int spawnY = -1;
	private static int spawnOption = -1;
	public static int killCount = 0;
	public static int deathCount = 0;
	public static boolean isTrapped = false;
	public static boolean hasKey = false;
	public static boolean hasMap = false;
	public static boolean hasWings = false;
	// 翅膀（物品55）的重生位置
	public static int wingsX = 0;
	public static int wingsY = 0;
	// Boss掉落标志：0表示必定掉落
	public static int dropFlagA = 0;
	public static boolean isMenuOpen = false;
	public static int uiState = 0;
	public static int stateIdle = 1;
	public static int stateRun = 2;
	public static Stage currentMap;
	public static int mapTimer = 0;
	// 图片缓存
	public static Hashtable imageCache = new Hashtable();
	public static short[][] scriptTable;
	public static short[][] dialogTable;
	// 短信购买的解锁状态
	public static int unlockTutorial = 0;
	public static int unlockPistol = 1;
	public static int unlockEscape = 1;
	public static int unlockDigging = 0;
	public static int unlockFire = 0;
	public static int unlockPoison = 0;
	public static int unlockPotion = 0;
	public static int unlockMaterial = 0;
	public static int unlockShop = 0;
	public static int unlockAuto = 0;
	public static int unlockBag = 0;
	public static int unlockShortcut = 0;
	public static int unlockSpecial = 0;
	// 已发送的短信条数
	public static int smsSentCount = 0;
	public static boolean isMusicLocked = false;

	/** 操作与玩法提示 */
	public static String[] tipsText = new String[] {
			"6、4键控制移动",
			"1、2、3键控制跳跃", "8键下蹲穿越跳台", "5键普通攻击", "7键施展武器技能", "9键施展究极大招", "0键查看关卡地图",
			"高级材料需要搜集", "幸运罐子奖品多样", "最强神装尽藏其中", "惟独有缘方能获得", "任务NPC领取任务",
			"任务奖励相当丰厚", "特殊称号高等材料", "传送门可连通各关", "系统菜单控制设置", "自动吃药可以开关",
			"锻造材料档次众多", "越是稀有效果越好", "任务可得高级材料", "关卡难度逐步增强", "推荐及时锻造装备",
			"不同称号效果不同", "根据喜好更换称号", "如需更换武器铠甲", "请先准备对应装备",
	};
	/** 剧情文字 */
	public static String[] storyText = new String[] {
			"这是第一关做个试验傲慢是罪。我们不知人生的局限而要篡夺为神把持的创造权。 ",
			"傲慢是罪。我们不知人生的局限而要篡夺为神把持的创造权，所以先祖被赶出乐园，所以来自尘土的终究要归为尘土。",
			"明知向死而生的大空无，却还是有人妄然地背上谮越之名，只是为了撼动现实的一根寒毛\u2015\u2015这便是弱到极致所生的力量了，虽然还是无可奈何。",
			"人生际遇，无数的回眸邂逅，偶然中夹杂着必然，冥冥之中的天意。傲慢的男人不会相信命运。",
			"追求真相的人，当踏上这追寻之路时，已经做好了接受真相的准备工作。残酷的命运往往会带给真实以绝望，却又无法逃避。",
			"生活在阴影中的半身终于获得了解脱，生活在光明中的傲慢的半身却陷入了无尽的愤怒中。燃烧的怒火，破坏的欲望，失衡的天平预示着人性的无奈。",
			"平息了怒火的男人，失去了兄弟手足的男人，决定救出一个有趣的女人…",
			"当感性与理性失去平衡，灵魂被扭曲了。人格迷失在愤怒不安彷徨之中。傲慢的男人从愤怒中获得了强大的力量，却不知，自己的心灵已经污浊。",
			"傲慢是罪。",
	};

	public static int fontHeight;
	private static String fontChars;
	private static byte[][] glyphBitmaps;

	public static byte glyphBytes = 24;
	public static byte glyphSize = 12;
	public static int fontOffsetY = 0;
	public static int fontSpacing = 11;
	public static int hanCharWidth = GameCanvas.font.charWidth('哈');
	/**
	 * Computed once when the class loads. fontHeight is still 0 then, so this is 1 and does not
	 * track later changes to fontHeight.
	 */
	public static int lineHeight = fontHeight + 1;
	private static Hashtable glyphCache = new Hashtable();
	private static char[] fullWidthDigits = { '０', '１', '２', '３', '４', '５', '６', '７', '８', '９' };

	/**
	 * Returns the singleton instance.
	 *
	 * <p>The first call creates {@code GameCore}, and later calls return the
	 * same instance.</p>
	 *
	 * @return the singleton {@code GameCore} instance
	 */
	public static GameCore getInstance() {
		// Not synchronized. The first call is expected from a single thread during startup.
		if (instance == null) {
			instance = new GameCore();
			return instance;
		}
		return instance;
	}

	/**
	 * Initializes core services such as the canvas, graphics buffer, data
	 * tables and the bitmap font.
	 *
	 * <p>It prepares the core service objects that other classes use while the
	 * game runs, including {@code GameCanvas}, {@code DropTable},
	 * {@code ResourceTables}, and {@code Hud}.</p>
	 */
	private GameCore() {
		// The order matters. graphics comes from the canvas, the font loads last, and hanCharWidth
		// and lineHeight are static fields computed when the class loads, before this constructor
		// runs.
		canvas = new GameCanvas();
		graphics = canvas.getBufferGraphics();
		GameUtils.loadChannelId();
		gameState = new DropTable();
		tables = new ResourceTables();
		hud = new Hud();
		GameCore.loadTable();
		this.loadFont();
	}

	/**
	 * Loads static game data from resources and resets session data.
	 *
	 * <p>This method is called by the {@code GameCore} constructor,
	 * {@code reloadTable()} and {@code resetGame()}.</p>
	 *
	 * <p>It reads the <code>/e</code> resource into {@code stageData},
	 * clears {@code saveFlags} and {@code mapFlags}, resets {@code savedHp}, and
	 * returns {@code sceneId} to {@code homeSceneId}.</p>
	 */
	private static void loadTable() {
		// /e starts with a short count followed by that many shorts. The count fixes stageData's
		// length for the whole session and for every save.
		try {
			DataInputStream in = new DataInputStream("/e".getClass().getResourceAsStream("/e"));
			short stageCount = in.readShort();
			GameCore.stageData = new int[stageCount];
			int i = 0;
			while (i < stageCount) {
				GameCore.stageData[i] = in.readShort();
				++i;
			}
			i = 0;
			while (i < GameCore.saveFlags.length) {
				GameCore.saveFlags[i] = 0;
				++i;
			}
			i = 0;
			while (i < GameCore.mapFlags.length) {
				GameCore.mapFlags[i] = 0;
				++i;
			}
			GameCore.savedHp = 0;
			// Reset order matters for resetGame, which then overrides sceneId and savedHp again
			// after this runs.
			GameCore.sceneId = GameCore.homeSceneId;
			in.close();
		} catch (IOException ex) {
			GameCore.showFatalMessage(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the animation timer and resets the frame counter.
	 *
	 * @param value target value to store in {@code timerTick}
	 */
	public static void setTimer(int value) {
		// Resets the frame counter together with the timer, so frame counts start again with each
		// new timer value.
		frameCounter = 0;
		timerTick = value;
	}

	/**
	 * Runs the main loop and applies per-frame updates.
	 *
	 * <p>The loop keeps running until {@code running} becomes false.</p>
	 *
	 * <p>Each frame, it calls {@code buildScene()}, advances {@code frameCounter}, and
	 * if needed calls {@code drawLoading(int)} and {@code UiRenderer.runMainMenu}
	 * to redraw the menu screen.</p>
	 */
	public void run() {
		GameCore.showSplash();
		GameCore.showMusicPrompt();
		this.initData();
		UiRenderer.runMainMenu(graphics);
		if (running && savedHp == 0 && sceneId == GameCore.homeSceneId) {
		}
		while (running) {
			uiState = GameCore.stateRun;
			// Each pass lasts at least 80 ms, measured from before buildScene. Because buildScene
			// blocks for the whole scene, this mainly spaces out rebuilds.
			long nextTick = System.currentTimeMillis() + 80L;
			GameCore.buildScene();
			while (nextTick > System.currentTimeMillis()) {
				Thread.yield();
			}
			++frameCounter;
			// Set elsewhere to return to the menu. The bar fills from 30 to 100 in steps of 2 and
			// keys are cleared before the menu runs, so a held key does not pass straight through
			// it.
			if (needsRebuild) {
				int i = 30;
				while (i < 100) {
					i += 2;
					GameCore.drawLoading(i);
				}
				GameCanvas.resetKeys();
				UiRenderer.runMainMenu(graphics);
				if (savedHp == 0 && sceneId == GameCore.homeSceneId) {
					uiState = GameCore.stateIdle;
				}
				needsRebuild = false;
			}
		}
		// Reached only after stopLoop clears running. It also halts the current stage so that
		// runLoop returns.
		GameMIDlet.instance.destroyApp(true);
		GameMIDlet.instance = null;
	}

	/**
	 * Requests the main loop to stop.
	 *
	 * <p>It stops the current stage script and sets {@code running} to false,
	 * and {@code run()} exits on the next loop check.</p>
	 */
	public static void stopLoop() {
		if (currentMap != null) {
			currentMap.scriptStop = true;
			currentMap.running = false;
		}
		running = false;
	}

	/**
	 * Blocks the current thread for {@code duration} milliseconds.
	 *
	 * <p>@param duration milliseconds to wait</p>
	 */
	public static void waitMillis(long duration) {
		// Busy-waits with yield instead of sleeping, so the thread stays runnable for the whole
		// wait.
		long waitUntil = duration + System.currentTimeMillis();
		while (waitUntil > System.currentTimeMillis()) {
			Thread.yield();
		}
	}

	/**
	 * Blocks until any key is pressed.
	 *
	 * <p>It polls the canvas input every 80 ms and returns when a key is
	 * pressed.</p>
	 */
	public static void waitForKey() {
		// Clearing released keys before polling makes the wait react only to presses that happen
		// during it.
		GameCanvas.clearReleased();
		GameCanvas.advanceFrame();
		while (!GameCanvas.anyKeyPressed()) {
			GameCanvas.advanceFrame();
			Thread.yield();
			GameCanvas.clearReleased();
			GameCore.waitMillis(80L);
		}
	}

	/**
	 * Waits up to {@code duration} milliseconds, returning early if any key is
	 * pressed.
	 *
	 * <p>@param duration max wait duration in ms</p>
	 */
	public static void waitForKeyUntil(long duration) {
		GameCanvas.clearReleased();
		GameCanvas.advanceFrame();
		long deadline = duration + System.currentTimeMillis();
		while (!GameCanvas.anyKeyPressed() && System.currentTimeMillis() < deadline) {
			GameCanvas.advanceFrame();
			Thread.yield();
			GameCanvas.clearReleased();
			GameCore.waitMillis(80L);
		}
	}

	/**
	 * Displays the splash screens and forces a repaint.
	 *
	 * <p>This method is called at the start of {@code run()}.</p>
	 *
	 * <p>It loads the splash images, draws them into {@code GameCanvas.screenWidth}
	 * and {@code GameCanvas.screenHeight}, then calls
	 * {@code GameCanvas.requestRepaint()}.</p>
	 */
	public static void showSplash() {
		try {
			Image img1 = Image.createImage("/x6.png");
			Image img2 = Image.createImage("/x6_2008.png");
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.drawImage(img1, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(img2, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - img2.getHeight() - 1, Graphics.HCENTER | Graphics.VCENTER);
			canvas.requestRepaint();
			img1 = null;
			img2 = null;
			GameCore.waitMillis(1500L);
		} catch (IOException ex) {
			GameCore.showFatalMessage(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Prompts the user to enable music and stores the choice.
	 *
	 * <p>This method runs in {@code run()} after {@code showSplash()} and before
	 * {@code UiRenderer.runMainMenu}.</p>
	 *
	 * <p>It draws the prompt UI, handles key input, and updates
	 * {@code GameUtils.musicEnabled} based on {@code GameCanvas.isSelectPressed()}
	 * or {@code GameCanvas.isActionKeyPressed()}.</p>
	 */
	public static void showMusicPrompt() {
		boolean done = false;
		while (!done) {
			GameCanvas.advanceFrame();
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setColor(0xFFFFFF);
			// Anchor 65 is horizontal centre (1) combined with the 64 bit. Only 1, 2, 4, 8, 16 and
			// 32 are interpreted, so the text centres horizontally and keeps y as given.
			GameCore.drawAlignedText(graphics, "是否开启音乐？", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
					65);
			UiRenderer.drawButtonPair(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, true);
			if (GameCanvas.isSelectPressed()) {
				GameUtils.musicEnabled = true;
				done = true;
			} else if (GameCanvas.isActionKeyPressed()) {
				GameUtils.musicEnabled = false;
				done = true;
			}
			GameCanvas.clearReleased();
			canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
	}

	/**
	 * Draws a loading bar with the given progress.
	 *
	 * <p>@param progress loading percentage</p>
	 *
	 * <p>This method is called by {@code run()} and {@code buildScene()}.</p>
	 *
	 * <p>It asks {@code hud} to draw a progress bar and then calls
	 * {@code GameCanvas.requestRepaint()}.</p>
	 */
	public static void drawLoading(int progress) {
		if (hud != null) {
			hud.drawMenuBackground(graphics, progress);
		}
		canvas.requestRepaint();
		GameCore.waitMillis(50L);
	}

	/**
	 * Moves to another scene and clears transient scene state.
	 *
	 * <p>@param newScene destination stage id</p>
	 * <p>@param spawnX spawn x</p>
	 * <p>@param spawnY spawn y</p>
	 * <p>@param spawnOption spawn option flags</p>
	 *
	 * <p>{@code sceneId} is set, and {@code buildScene()} loads the scene on the
	 * next main loop iteration.</p>
	 *
	 * <p>It may stop the current script via {@code scriptStop}, update chapter
	 * state and timers, adjust {@code maxSceneReached}, and call
	 * {@code setTimer(int)} and {@code hud.drawHud(graphics)}.</p>
	 */
	public static void enterScene(int newScene, int spawnX, int spawnY, int spawnOption) {
		if (GameCore.currentMap != null) {
			GameCore.currentMap.scriptStop = true;
			GameCore.currentMap.running = false;
		}
		GameCore.isMenuOpen = false;
		// Leaving the title clears chapter state. Leaving a chapter hub scene (275, 277 and so on
		// up to 287) while on its matching chapter sets stageData[49] to 1 and fixes chapterIndex
		// from the hub id.
		if (GameCore.sceneId == GameCore.titleSceneId) {
			GameCore.stageData[49] = 0;
			GameCore.chapterIndex = 0;
			GameCore.hasKey = false;
		} else if (GameCore.chapterIndex == 0 && GameCore.sceneId == 275
				|| GameCore.chapterIndex == 1 && GameCore.sceneId == 277
				|| GameCore.chapterIndex == 2 && GameCore.sceneId == 279
				|| GameCore.chapterIndex == 3 && GameCore.sceneId == 281
				|| GameCore.chapterIndex == 4 && GameCore.sceneId == 283
				|| GameCore.chapterIndex == 5 && GameCore.sceneId == 285
				|| GameCore.chapterIndex == 6 && GameCore.sceneId == 287) {
			GameCore.stageData[49] = 1;
			if (GameCore.sceneId == 275) {
				GameCore.chapterIndex = 0;
			} else if (GameCore.sceneId == 277) {
				GameCore.chapterIndex = 1;
			} else if (GameCore.sceneId == 279) {
				GameCore.chapterIndex = 2;
			} else if (GameCore.sceneId == 281) {
				GameCore.chapterIndex = 3;
			} else if (GameCore.sceneId == 283) {
				GameCore.chapterIndex = 4;
			} else if (GameCore.sceneId == 285) {
				GameCore.chapterIndex = 5;
			} else if (GameCore.sceneId == 287) {
				GameCore.chapterIndex = 6;
			}
		} else if (GameCore.sceneId == 20 && newScene == 21 || GameCore.sceneId == 52 && newScene == 53
				|| GameCore.sceneId == 83 && newScene == 84 || GameCore.sceneId == 123 && newScene == 124
				|| GameCore.sceneId == 159 && newScene == 160 || GameCore.sceneId == 200 && newScene == 201
				|| GameCore.sceneId == 236 && newScene == 237 || GameCore.sceneId == 274 && newScene == 275) {
			GameCore.stageData[49] = 0;
			GameCore.hasKey = false;
			GameCore.playTime = 0L;
		}
		if (newScene == 19 || newScene == 51 || newScene == 82 || newScene == 122 || newScene == 158
				|| newScene == 199 || newScene == 235 || newScene == 273 || newScene == 288) {
			GameCore.idleTime = 0L;
		}
		GameCore.menuIndex = -1;
		// Only a transition from the title into a scene that has a drop entry picks a menu index.
		// Everything else gets a random tab set from getTabIndices.
		if (GameCore.hud.isStageId(newScene) && GameCore.sceneId == GameCore.titleSceneId) {
			GameCore.menuIndex = DropTable.floorStartingAt(newScene);
		} else {
			GameCore.currentTabs = GameCore.getTabIndices(GameUtils.randomRange(0, 10));
		}
		// maxSceneReached is kept one past the highest ordinary scene entered. Scenes 290, the
		// title and home are excluded, and entering 290 is recorded separately in
		// lastSpecialScene.
		if (newScene >= GameCore.maxSceneReached && newScene != 290 && newScene != GameCore.titleSceneId
				&& newScene != GameCore.homeSceneId) {
			GameCore.maxSceneReached = newScene + 1;
		} else if (newScene == 290) {
			GameCore.lastSpecialScene = 290;
		}
		GameCore.gameState.unbindHero();
		// Only state is set here. The main loop rebuilds currentMap from sceneId on its next pass.
		GameCore.sceneId = newScene;
		GameCore.skipIntro = false;
		GameCore.rareDropTaken = false;
		GameCore.needsRedraw = true;
		GameCore.spawnX = spawnX;
		GameCore.spawnY = spawnY;
		GameCore.spawnOption = spawnOption;
		GameCore.setTimer(0);
		Hud.needsRefresh = false;
		GameCore.hud.animateCurtain(graphics);
	}

	/**
	 * Moves to another scene and places the hero at an entry sprite of the
	 * new scene.
	 *
	 * <p>@param arg entry sprite index in the destination scene</p>
	 * <p>@param skipFlag skip-intro flag</p>
	 * <p>@param newScene destination stage id</p>
	 * <p>@param autoFlag auto-battle flag</p>
	 *
	 * <p>It updates {@code sceneId}, processes {@code skipIntro} and
	 * {@code autoBattle}, sets {@code placeHeroOnEnter} and {@code entryIndex},
	 * updates chapter state, and then calls {@code hud.drawHud(graphics)}.</p>
	 */
	public static void enterSubScene(int arg, int skipFlag, int newScene, int autoFlag) {
		// Unlike enterScene, this dereferences currentMap without a null check, so it must only be
		// called while a stage exists.
		GameCore.currentMap.scriptStop = true;
		GameCore.currentMap.running = false;
		GameCore.isMenuOpen = false;
		if (GameCore.sceneId == GameCore.titleSceneId) {
			GameCore.stageData[49] = 0;
			GameCore.chapterIndex = 0;
			GameCore.hasKey = false;
		} else if (GameCore.chapterIndex == 0 && newScene == 276 || GameCore.chapterIndex == 1 && newScene == 278
				|| GameCore.chapterIndex == 2 && newScene == 280 || GameCore.chapterIndex == 3 && newScene == 282
				|| GameCore.chapterIndex == 4 && newScene == 284 || GameCore.chapterIndex == 5 && newScene == 286
				|| GameCore.chapterIndex == 6 && newScene == 288) {
			GameCore.stageData[49] = 0;
			if (GameCore.sceneId == 275) {
				GameCore.chapterIndex = 1;
			} else if (GameCore.sceneId == 277) {
				GameCore.chapterIndex = 2;
			} else if (GameCore.sceneId == 279) {
				GameCore.chapterIndex = 3;
			} else if (GameCore.sceneId == 281) {
				GameCore.chapterIndex = 4;
			} else if (GameCore.sceneId == 283) {
				GameCore.chapterIndex = 5;
			} else if (GameCore.sceneId == 285) {
				GameCore.chapterIndex = 6;
			} else if (GameCore.sceneId == 287) {
				GameCore.chapterIndex = 7;
			}
		} else if (GameCore.sceneId == 20 && newScene == 21 || GameCore.sceneId == 52 && newScene == 53
				|| GameCore.sceneId == 83 && newScene == 84 || GameCore.sceneId == 123 && newScene == 124
				|| GameCore.sceneId == 159 && newScene == 160 || GameCore.sceneId == 200 && newScene == 201
				|| GameCore.sceneId == 236 && newScene == 237 || GameCore.sceneId == 274 && newScene == 275) {
			GameCore.stageData[49] = 0;
			GameCore.playTime = 0L;
			GameCore.hasKey = false;
		}
		if (newScene == 19 || newScene == 51 || newScene == 82 || newScene == 122 || newScene == 158
				|| newScene == 199 || newScene == 235 || newScene == 273 || newScene == 288) {
			GameCore.idleTime = 0L;
		}
		GameCore.menuIndex = -1;
		if (GameCore.hud.isStageId(arg) && GameCore.sceneId == GameCore.titleSceneId) {
			GameCore.menuIndex = DropTable.floorStartingAt(arg);
		} else {
			GameCore.currentTabs = GameCore.getTabIndices(GameUtils.randomRange(0, 10));
		}
		if (newScene >= GameCore.maxSceneReached && newScene != 290 && newScene != GameCore.titleSceneId
				&& newScene != GameCore.homeSceneId) {
			GameCore.maxSceneReached = newScene + 1;
		} else if (newScene == 290) {
			GameCore.lastSpecialScene = 290;
		}
		GameCore.sceneId = newScene;
		GameCore.gameState.unbindHero();
		if (skipFlag == 1) {
			GameCore.skipIntro = true;
		}
		if (autoFlag == 1) {
			GameCore.autoBattle = true;
		}
		GameCore.rareDropTaken = false;
		GameCore.needsRedraw = true;
		// The hero is placed at sprite entryIndex during the next buildScene, so arg must be a
		// valid index into the new stage's sprites. Explicit spawn coordinates are cleared so that
		// they do not override it.
		GameCore.placeHeroOnEnter = true;
		GameCore.entryIndex = arg;
		GameCore.spawnX = -1;
		GameCore.spawnY = -1;
		Hud.needsRefresh = false;
		GameCore.setTimer(0);
		GameCore.hud.animateCurtain(graphics);
	}

	/**
	 * Reloads the current scene without changing the current stage id.
	 *
	 * <p>It reuses the current spawn settings and calls
	 * {@code enterScene(sceneId, spawnX, spawnY, spawnOption)} again.</p>
	 */
	public static void reenterScene() {
		GameCore.enterScene(GameCore.sceneId, spawnX, spawnY, spawnOption);
	}

	/**
	 * Builds the {@code Stage} for the current scene and runs its loop.
	 *
	 * <p>This method is called every frame inside {@code run()} after
	 * {@code uiState} becomes {@code stateRun}.</p>
	 *
	 * <p>It may show a partial loading progress first, then creates
	 * {@code currentMap} with {@code Stage.loadLevel}, updates {@code hud},
	 * applies spawn coordinates and {@code placeHeroOnEnter}, finally calling
	 * {@code currentMap.runLoop()}.</p>
	 */
	public static void buildScene() {
		// A partial loading bar (up to 30) appears only when no stage exists yet. After a scene
		// change the old currentMap is still set, so the bar is skipped.
		if (currentMap == null) {
			int i = 0;
			while (i < 30) {
				i += 2;
				GameCore.drawLoading(i);
			}
		}
		GameCore.currentMap = Stage.loadLevel(sceneId, GameCanvas.screenWidth,
				GameCanvas.screenHeight - (GameCanvas.topBarHeight + GameCanvas.bottomBarHeight));
		GameCore.hud.loadStageImages(GameCore.sceneId);
		if (GameCore.sceneId == GameCore.homeSceneId) {
			// Only the home scene, 292, computes this from the first weapon text and stores the
			// line count in descLineCount.
			currentMap.descLineCount = UiRenderer.countLines(graphics, GameCore.weaponDescriptions[0], 4, 285,
					GameCanvas.screenWidth - 96);
		}
		GameCore.gameState.bindHero(currentMap.currentSprite);
		if (GameCore.currentMap.currentSprite != null) {
			// Each pending spawn value is consumed once and reset to -1, so a stage rebuilt from
			// the same scene does not reapply it.
			if (GameCore.spawnX != -1) {
				GameCore.currentMap.currentSprite.posX = GameCore.spawnX;
				GameCore.spawnX = -1;
			}
			if (GameCore.spawnY != -1) {
				GameCore.currentMap.currentSprite.posY = GameCore.spawnY;
				GameCore.spawnY = -1;
			}
			if (GameCore.spawnOption != -1) {
				GameCore.currentMap.currentSprite.applySpawnOption(GameCore.spawnOption, true);
				GameCore.spawnOption = -1;
			}
			// Snaps the hero to the row below the entry sprite's cell. With posY 50 and cellHeight
			// 16 that gives (3+1)*16 = 64. The hero faces away from the entry sprite, and the
			// companion is placed gapY above the hero.
			if (GameCore.placeHeroOnEnter && GameCore.sceneId != GameCore.titleSceneId) {
				GameCore.currentMap.currentSprite.posX = GameCore.currentMap.sprites[GameCore.entryIndex].posX;
				GameCore.currentMap.currentSprite.posY = (GameCore.currentMap.sprites[GameCore.entryIndex].posY
						/ GameCore.currentMap.tileMap.cellHeight + 1) * GameCore.currentMap.tileMap.cellHeight;
				GameCore.currentMap.currentSprite.facingLeft = !GameCore.currentMap.sprites[GameCore.entryIndex].facingLeft;
				GameCore.currentMap.firstCompanion.posX = GameCore.currentMap.sprites[GameCore.entryIndex].posX;
				GameCore.currentMap.firstCompanion.posY = GameCore.currentMap.currentSprite.posY - EnemySprite.gapY;
				GameCore.currentMap.firstCompanion.facingLeft = !GameCore.currentMap.sprites[GameCore.entryIndex].facingLeft;
				GameCore.currentMap.currentSprite.fallCounter = 0;
				if (equipLevel == 1) {
					currentMap.currentSprite.useBomb();
				}
			}
			GameCore.placeHeroOnEnter = false;
			GameCore.needsRedraw = false;
		}
		try {
			// runLoop runs the scene until its script stops, so buildScene returns only when the
			// scene ends. An exception shows an error screen and waits for a key before the loop
			// builds the scene again.
			GameCore.currentMap.runLoop();
		} catch (Exception e) {
			GameCore.showFatalMessage(e.toString());
			e.printStackTrace();
			GameCore.waitForKey();
		}
	}

	/**
	 * Shows an error message and waits until the user confirms it.
	 *
	 * <p>@param message preformatted message text</p>
	 * <p>@param e exception or error, may be null</p>
	 *
	 * <p>It wraps the message into lines, draws them with
	 * {@code GameCore.drawLines}, requests a repaint, and waits in a loop until
	 * the user presses the confirm key.</p>
	 */
	public static void showError(String message, Throwable e) {
		String text = message;
		if (e != null) {
			text = text + e.toString();
			e.printStackTrace();
		}
		// The text is split at '|' and wrapped to the screen width minus a 10-pixel margin. Lines
		// are drawn 20 pixels apart starting at y 10.
		String[] lines = GameUtils.wrapText(text, '|', GameCanvas.screenWidth - 10);
		boolean done = false;
		Graphics g = graphics;
		while (!done) {
			GameCanvas.advanceFrame();
			if (GameCanvas.isKeyJustPressed(4096)) {
				done = true;
			}
			GameCanvas.clearReleased();
			GameCore.drawLines(g, lines);
			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
	}

	private static void drawLines(Graphics g, String[] lines) {
		g.setColor(0xFFFF);
		int i = 0;
		while (i < lines.length) {
			g.drawString(lines[i], 5, 10 + i * 20, Graphics.TOP | Graphics.LEFT);
			++i;
		}
		g.drawString("\u8fd4\u56de", 5, GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Loads and caches an image by name.
	 *
	 * <p>@param path image resource path</p>
	 * <p>@return loaded image, cached image, or null</p>
	 *
	 * <p>It uses {@code GameCore.imageCache} with the path as the key, stores
	 * failed loads as null, and returns the cached image on later calls.</p>
	 */
	public static Image loadImage(String path) {
		// A failed load stores null, and later calls return that null without trying again until
		// releaseImage removes the key.
		if (imageCache.containsKey(path)) {
			return (Image) imageCache.get(path);
		}
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageCache.put(path, img);
		return img;
	}

	/**
	 * Loads an image by path and number.
	 *
	 * <p>It builds the cache key from {@code path} and {@code number}, checks
	 * {@code imageCache} for that key, and calls
	 * {@code GameUtils.loadImage(int, String)} on a cache miss.</p>
	 */
	public static Image loadNumberedImage(String path, int number) {
		// The key is the path followed by the number, so ("a", 12) and ("a1", 2) share a cache
		// slot.
		String key = path + number;
		if (imageCache.containsKey(key)) {
			return (Image) imageCache.get(key);
		}
		Image img = null;
		try {
			img = GameUtils.loadImage(number, path);
		} catch (Exception ex) {
			GameCore.showFatalMessage(ex.toString());
			ex.printStackTrace();
		}
		imageCache.put(key, img);
		return img;
	}

	public static Image loadKeyedImage(String baseName, int number, byte[] channelId) {
		// Uses the last four bytes of channelId as the name suffix, so the array needs at least
		// four bytes.
		String path = baseName
				+ GameUtils.packBytes(channelId[channelId.length - 4], channelId[channelId.length - 3],
						channelId[channelId.length - 2], channelId[channelId.length - 1]);
		if (imageCache.containsKey(path)) {
			return (Image) imageCache.get(path);
		}
		Image img = null;
		imageCache.put(path, img);
		return img;
	}

	/**
	 * Removes an image from the cache.
	 *
	 * <p>@param path image resource path</p>
	 *
	 * <p>It removes the path from {@code imageCache} and triggers {@code gc}.</p>
	 */
	public static void releaseImage(String path) {
		if (path == null) {
			return;
		}
		imageCache.remove(path);
		// Removing the key lets the image be collected. The gc call only requests collection.
		System.gc();
	}

	/**
	 * Loads the script and dialog tables.
	 *
	 * <p>This method is called from {@code run()} before the main menu is
	 * shown.</p>
	 */
	private void initData() {
		GameCore.loadTextTables();
	}

	private static void loadTextTables() {
		String dialogText = GameCore.readResourceText("/g.data");
		String scriptText = GameCore.readResourceText("/f.data");
		// dialogText feeds scriptTable and scriptText feeds dialogTable. Callers index the tables
		// by these field names, so the pairing must stay as it is.
		scriptTable = GameCore.parseShortTable(dialogText);
		dialogTable = GameCore.parseShortTable(scriptText);
	}

	/**
	 * Each row is the quoted value of a '<name="..."' entry, with numbers separated by '-'. For
	 * example "3-10-7" becomes {3, 10, 7}. Because '-' is the separator, values cannot carry a
	 * minus sign. Each value is cast to short.
	 */
	public static short[][] parseShortTable(String text) {
		short[][] table = null;
		int start = 0;
		int end = 0;
		Vector rawRows = new Vector();
		// collects the quoted value after each "<...=" as one row
		do {
			// The scan stops at the first '<' that is not followed by '=' and a closed quote pair,
			// so the entries must be well formed all the way to the last one.
			end = text.indexOf("<", start);
			if (end >= 0) {
				int equals = text.indexOf("=", end);
				if (equals >= 0) {
					start = text.indexOf("\"", equals);
					if (start >= 0) {
						end = text.indexOf("\"", start + 1);
						if (end >= 0) {
							start++;
							rawRows.addElement(text.substring(start, end));
						}
					}
				}
			}
		} while (start >= 0 && end >= 0);
		table = new short[rawRows.size()][];
		int i = 0;
		while (i < rawRows.size()) {
			int dash;
			int last;
			String line = (String) rawRows.elementAt(i);
			int column = 0;
			start = 0;
			end = 0;
			// countDashes sizes the row exactly. For "3-10-7" that is 2 dashes plus 1, giving 3
			// slots, so the last token after the loop fills the final slot.
			table[i] = new short[GameCore.countDashes(line)];
			while ((last = start) >= 0 && (dash = line.indexOf("-", start)) >= 0) {
				String token = line.substring(last, dash);
				table[i][column++] = (short) Integer.parseInt(token);
				start = dash + 1;
			}
			String token = line.substring(start);
			table[i][column] = (short) Integer.parseInt(token);
			++i;
		}
		return table;
	}

	/**
	 * The resource is opened twice. The first pass only counts bytes one at a time, since the
	 * stream length is not known in advance. The second pass reads them in a single call.
	 */
	private static String readResourceText(String resName) {
		String text = null;
		int c = 0;
		InputStream stream = resName.getClass().getResourceAsStream(resName);
		DataInputStream in = new DataInputStream(stream);
		byte[] src = null;
		int size = 0;
		try {
			byte[] b = new byte[1];
			while ((c = in.read(b)) > 0) {
				++size;
			}
			src = new byte[size];
			in.close();
			stream = resName.getClass().getResourceAsStream(resName);
			in = new DataInputStream(stream);
			in.readFully(src);
			char[] data = new char[src.length];
			// One byte becomes one char, so the text is treated as single-byte. Bytes of 0x80 and
			// above are sign-extended by readLittleEndian.
			for (int i = 0; i < src.length; ++i) {
				data[i] = (char) GameCore.readLittleEndian(src, i, 1);
			}
			text = new String(data);
			in.close();
		} catch (IOException e) {
			GameCore.showFatalMessage(e.toString());
		}
		return text;
	}

	/**
	 * Assembles size bytes starting at offset, least significant byte first, and keeps the sign of
	 * the top byte. For example {0x34, 0x12} with size 2 gives 0x1234, and {0xFF} with size 1
	 * gives -1.
	 */
	private static int readLittleEndian(byte[] src, int offset, int size) {
		int v = 0;
		int i = size - 1;
		while (i >= 0) {
			v <<= 8;
			v = i == size - 1 ? (v |= src[i + offset]) : (v |= (src[i + offset] & 0xFF));
			--i;
		}
		return v;
	}

	/**
	 * Returns the number of '-'-separated tokens, not the number of dashes. "5" gives 1 and "1-2"
	 * gives 2.
	 */
	public static int countDashes(String srcStr) {
		int searchIdx = 0;
		int count = 0;
		while ((searchIdx = srcStr.indexOf("-", searchIdx)) >= 0) {
			++searchIdx;
			++count;
		}
		return count + 1;
	}

	/**
	 * Reloads and initializes the game table data.
	 *
	 * <p>It simply delegates to {@code loadTable()} again.</p>
	 */
	public static void reloadTable() {
		GameCore.loadTable();
	}

	/**
	 * Persists progress, scene, and settings to record storage.
	 *
	 * <p>@param which 1 for full state, 2 for settings/flags chunk</p>
	 *
	 * <p>It builds {@code ByteArrayOutputStream} and
	 * {@code DataOutputStream}, writes via {@code writeState} or
	 * {@code writeExtra}, flushes the buffer, and stores it in the save
	 * record.</p>
	 */
	public static void saveGame(int which) {
		// which must be 1 or 2. Any other value still opens the store but writes nothing.
		RecordStore rs = null;
		ByteArrayOutputStream out = null;
		DataOutputStream dout = null;
		try {
			rs = RecordStore.openRecordStore("470gamesave", true);
			out = new ByteArrayOutputStream();
			dout = new DataOutputStream(out);
			switch (which) {
				case 1: {
					GameCore.writeState(dout);
					break;
				}
				case 2: {
					GameCore.writeExtra(dout);
					break;
				}
			}
			dout.flush();
			byte[] datas = out.toByteArray();
			// For a full save, the first add creates record 1. Later saves overwrite it in place,
			// which leaves record 2 untouched.
			if (which == 1) {
				if (rs.getNumRecords() < 1) {
					rs.addRecord(datas, 0, datas.length);
				} else {
					rs.setRecord(1, datas, 0, datas.length);
				}
			} else if (which == 2) {
				// Record 2 can only exist after record 1, so an empty store gets a one-byte
				// placeholder first. readRecord recognises that placeholder by its length.
				if (rs.getNumRecords() < 1) {
					rs.addRecord(new byte[1], 0, 1);
					rs.addRecord(datas, 0, datas.length);
				} else if (rs.getNumRecords() < 2) {
					rs.addRecord(datas, 0, datas.length);
				} else {
					rs.setRecord(2, datas, 0, datas.length);
				}
			}
			rs.closeRecordStore();
			dout.close();
			out.close();
			datas = null;
			rs = null;
			dout = null;
			out = null;
		} catch (Exception e) {
			GameCore.showFatalMessage(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Writes the full-state record. Every write here must keep its position in step with
	 * readState, including the calls into hud.writeHud and gameState.writeTable. The progress bar
	 * calls only repaint and do not touch the stream.
	 */
	private static void writeState(DataOutputStream os) throws IOException {
		int i = 0;
		while (i < stageData.length) {
			// The progress marks fall at quarter points of stageData. With 200 entries they fire
			// at i = 50, 100, 150 and 199.
			if (i == GameCore.stageData.length / 4) {
				hud.drawLoading(GameCore.graphics, 5);
			} else if (i == GameCore.stageData.length / 2) {
				hud.drawLoading(GameCore.graphics, 15);
			} else if (i == GameCore.stageData.length * 3 / 4) {
				hud.drawLoading(GameCore.graphics, 25);
			} else if (i == GameCore.stageData.length - 1) {
				hud.drawLoading(GameCore.graphics, 35);
			}
			os.writeInt(GameCore.stageData[i]);
			++i;
		}
		i = 0;
		while (i < saveFlags.length) {
			os.writeByte(GameCore.saveFlags[i]);
			++i;
		}
		i = 0;
		while (i < mapFlags.length) {
			os.writeByte(GameCore.mapFlags[i]);
			++i;
		}
		os.writeInt(GameCore.sceneId);
		os.writeInt(GameCore.maxSceneReached);
		hud.drawLoading(GameCore.graphics, 50);
		hud.save(os);
		os.writeByte(GameCore.difficulty);
		os.writeInt(GameCore.spawnX);
		os.writeInt(GameCore.spawnY);
		os.writeInt(GameCore.coins);
		hud.drawLoading(GameCore.graphics, 92);
		GameCore.gameState.writeTable(os);
		hud.drawLoading(GameCore.graphics, 95);
		os.writeInt(GameCore.equipLevel);
		os.writeInt(GameCore.itemCount);
		hud.drawLoading(GameCore.graphics, 98);
		// Needs a loaded currentMap with a currentSprite, so a full save is only possible once a
		// scene has been built.
		os.writeInt(GameCore.currentMap.currentSprite.hp);
		os.writeInt(GameCore.currentMap.currentSprite.attack);
		os.writeInt(GameCore.currentMap.currentSprite.mp);
		os.writeInt(GameCore.currentMap.currentSprite.defense);
		os.writeInt(GameCore.currentMap.currentSprite.speed);
		os.writeInt(GameCore.currentMap.currentSprite.luck);
		os.writeInt(GameCore.currentMap.currentSprite.agility);
		hud.drawLoading(GameCore.graphics, 99);
		os.writeInt(GameCore.currentMap.currentSprite.dodge);
		os.writeInt(GameCore.currentMap.currentSprite.level);
		os.writeInt(GameCore.currentMap.currentSprite.exp);
		os.writeInt(GameCore.currentMap.currentSprite.getGold());
		os.writeInt(GameCore.chapterIndex);
		os.writeInt(GameCore.totalKills);
		os.writeInt(GameCore.tasksDone);
		os.writeInt(GameCore.lastSpecialScene);
		os.writeInt(GameCore.spirit);
		os.writeBoolean(GameCore.hasKey);
		os.writeBoolean(GameCore.hasMap);
		os.writeBoolean(GameCore.hasWings);
		os.writeInt(GameCore.killCount);
		os.writeInt(GameCore.deathCount);
		hud.drawLoading(GameCore.graphics, 100);
		os.writeBoolean(GameCore.soundOn);
	}

	/**
	 * Writes the settings record, 14 ints read back by readExtra in the same order. smsSentCount
	 * sits between unlockAuto and unlockBag, not at the end.
	 */
	private static void writeExtra(DataOutputStream os) throws IOException {
		os.writeInt(GameCore.unlockTutorial);
		os.writeInt(GameCore.unlockPistol);
		os.writeInt(GameCore.unlockEscape);
		os.writeInt(GameCore.unlockDigging);
		os.writeInt(GameCore.unlockFire);
		os.writeInt(GameCore.unlockPoison);
		os.writeInt(GameCore.unlockPotion);
		os.writeInt(GameCore.unlockMaterial);
		os.writeInt(GameCore.unlockShop);
		os.writeInt(GameCore.unlockAuto);
		os.writeInt(GameCore.smsSentCount);
		os.writeInt(GameCore.unlockBag);
		os.writeInt(GameCore.unlockShortcut);
		os.writeInt(GameCore.unlockSpecial);
	}

	/**
	 * Checks whether any save exists and loads the settings record if present.
	 *
	 * <p>Called by title/menu code to enable or disable the continue option.</p>
	 */
	public static boolean hasSave() {
		// Returns true when record 1 exists, even if it is only the placeholder. As a side effect
		// it loads the settings record into the unlock fields whenever record 2 exists.
		boolean found = true;
		try {
			RecordStore rs = RecordStore.openRecordStore("470gamesave", true);
			if (rs.getNumRecords() > 0) {
				if (rs.getNumRecords() > 1) {
					GameCore.readRecord(2, rs);
				}
			} else {
				found = false;
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			GameCore.showFatalMessage(ex.toString());
			ex.printStackTrace();
		}
		return found;
	}

	/**
	 * Attempts to load the saved game.
	 *
	 * <p>It restores {@code stageData}, flags, scene, saved hero stats, and extra
	 * settings, and returns whether a save was loaded.</p>
	 */
	public static boolean loadGame() {
		// Returns false only when the store is empty. On an exception the flag stays true, because
		// the error screen is shown instead of clearing it.
		boolean found = true;
		try {
			RecordStore rs = RecordStore.openRecordStore("470gamesave", true);
			if (rs.getNumRecords() > 0) {
				GameCore.readRecord(1, rs);
				if (rs.getNumRecords() > 1) {
					GameCore.readRecord(2, rs);
				}
			} else {
				found = false;
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			GameCore.showFatalMessage(ex.toString());
			ex.printStackTrace();
		}
		return found;
	}

	/**
	 * Reports only whether any record exists and loads nothing.
	 */
	public static boolean hasAnySave() {
		boolean found = true;
		try {
			RecordStore rs = RecordStore.openRecordStore("470gamesave", true);
			if (rs.getNumRecords() >= 1) {
				rs.closeRecordStore();
				return true;
			}
			found = false;
			rs.closeRecordStore();
		} catch (Exception ex) {
			GameCore.showFatalMessage(ex.toString());
			ex.printStackTrace();
		}
		return found;
	}

	/**
	 * Record 1 holds the full state and record 2 holds the unlock and SMS settings. RecordStore
	 * ids start at 1.
	 */
	private static void readRecord(int which, RecordStore rs) throws IOException, RecordStoreException {
		byte[] datas = rs.getRecord(which);
		// a one-byte record is only a placeholder
		if (datas.length == 1) {
			GameCore.reloadTable();
			return;
		}
		ByteArrayInputStream ins = new ByteArrayInputStream(datas);
		DataInputStream din = new DataInputStream(ins);
		switch (which) {
			case 1: {
				GameCore.readState(din);
				break;
			}
			case 2: {
				GameCore.readExtra(din);
				break;
			}
		}
		din.close();
		ins.close();
		datas = null;
		ins = null;
		din = null;
	}

	/**
	 * Field order here must match writeState exactly, because both sides are raw DataStream calls
	 * with no tags or lengths. The eleven ints after itemCount come from the sprite in the order
	 * hp, attack, mp, defense, speed, luck, crit, dodge, level, exp, gold. They land in savedHp,
	 * savedAttack, savedMp, savedDefense, savedSpeed, savedLuck, savedAgility, savedDodge,
	 * savedLevel, savedExp, savedGold, the same mapping copyHeroStats uses.
	 */
	private static void readState(DataInputStream is) throws IOException {
		int i = 0;
		// Reads as many ints as the /e resource declared, so a save is only readable while that
		// resource keeps the same stage count it had when the save was written.
		while (i < GameCore.stageData.length) {
			GameCore.stageData[i] = is.readInt();
			++i;
		}
		i = 0;
		while (i < saveFlags.length) {
			GameCore.saveFlags[i] = is.readByte();
			++i;
		}
		i = 0;
		while (i < mapFlags.length) {
			GameCore.mapFlags[i] = is.readByte();
			++i;
		}
		GameCore.sceneId = is.readInt();
		GameCore.maxSceneReached = is.readInt();
		hud.load(is);
		GameCore.difficulty = is.readByte();
		GameCore.spawnX = is.readInt();
		GameCore.spawnY = is.readInt();
		GameCore.coins = is.readInt();
		GameCore.gameState.readTable(is);
		GameCore.equipLevel = is.readInt();
		GameCore.itemCount = is.readInt();
		GameCore.savedHp = is.readInt();
		GameCore.savedAttack = is.readInt();
		GameCore.savedMp = is.readInt();
		GameCore.savedDefense = is.readInt();
		GameCore.savedSpeed = is.readInt();
		GameCore.savedLuck = is.readInt();
		GameCore.savedAgility = is.readInt();
		GameCore.savedDodge = is.readInt();
		GameCore.savedLevel = is.readInt();
		GameCore.savedExp = is.readInt();
		GameCore.savedGold = is.readInt();
		GameCore.chapterIndex = is.readInt();
		GameCore.totalKills = is.readInt();
		GameCore.tasksDone = is.readInt();
		GameCore.lastSpecialScene = is.readInt();
		GameCore.spirit = is.readInt();
		GameCore.hasKey = is.readBoolean();
		GameCore.hasMap = is.readBoolean();
		GameCore.hasWings = is.readBoolean();
		GameCore.killCount = is.readInt();
		GameCore.deathCount = is.readInt();
		GameCore.soundOn = is.readBoolean();
	}

	private static void readExtra(DataInputStream is) throws IOException {
		GameCore.unlockTutorial = is.readInt();
		GameCore.unlockPistol = is.readInt();
		GameCore.unlockEscape = is.readInt();
		GameCore.unlockDigging = is.readInt();
		GameCore.unlockFire = is.readInt();
		GameCore.unlockPoison = is.readInt();
		GameCore.unlockPotion = is.readInt();
		GameCore.unlockMaterial = is.readInt();
		GameCore.unlockShop = is.readInt();
		GameCore.unlockAuto = is.readInt();
		GameCore.smsSentCount = is.readInt();
		GameCore.unlockBag = is.readInt();
		GameCore.unlockShortcut = is.readInt();
		GameCore.unlockSpecial = is.readInt();
	}

	/**
	 * Performs a percentage roll.
	 *
	 * <p>@param rate 0-100</p>
	 * <p>@return true on hit, false otherwise</p>
	 *
	 * <p>It returns true when {@code GameUtils.randomRange(0, 100)} falls under
	 * the requested percentage.</p>
	 */
	public static boolean rollPercent(int rate) {
		// Strict less-than, so rate 0 never hits.
		if (GameUtils.randomRange(0, 100) < rate) {
			return true;
		}
		return false;
	}

	/**
	 * Copies current player stats into the saved globals.
	 *
	 * <p>@param p player sprite</p>
	 */
	public static void copyHeroStats(Player2 p) {
		// Each saved field takes the stat of its name (savedGold the gold getGold returns), in
		// exactly the order readState fills them. Changing either side alone shifts every stat
		// after the change.
		GameCore.savedHp = p.hp;
		GameCore.savedAttack = p.attack;
		GameCore.savedMp = p.mp;
		GameCore.savedDefense = p.defense;
		GameCore.savedSpeed = p.speed;
		GameCore.savedLuck = p.luck;
		GameCore.savedAgility = p.agility;
		GameCore.savedDodge = p.dodge;
		GameCore.savedLevel = p.level;
		GameCore.savedExp = p.exp;
		GameCore.savedGold = p.getGold();
	}

	/**
	 * loadTable already clears flags and sets sceneId home. The explicit values that follow pin
	 * the start scene to 292 and reset the HUD charge and spawn point as well.
	 */
	public static void resetGame() {
		GameCore.loadTable();
		GameCore.savedHp = 0;
		GameCore.hasKey = false;
		GameCore.placeHeroOnEnter = false;
		GameCore.sceneId = GameCore.homeSceneId;
		GameCore.maxSceneReached = 0;
		Hud.pageIndex = 0;
		Hud.pageCount = 0;
		GameCore.hud.reset();
		GameCore.spawnX = -1;
		GameCore.spawnY = -1;
		GameCore.coins = 0;
		// The rest of record 1 starts over too, so a new game begun after playing another one in
		// the same run keeps nothing of it. soundOn is an option and stays.
		GameCore.difficulty = 0;
		GameCore.equipLevel = 0;
		GameCore.itemCount = 0;
		GameCore.chapterIndex = 0;
		GameCore.totalKills = 0;
		GameCore.tasksDone = 0;
		GameCore.lastSpecialScene = -1;
		GameCore.spirit = 0;
		GameCore.hasMap = false;
		GameCore.hasWings = false;
		GameCore.killCount = 0;
		GameCore.deathCount = 0;
	}

	public static boolean isBossStage() {
		int i = 0;
		while (i < DropTable.bossExitScenes.length) {
			// A stage counts as a boss stage when the scene after it is listed in bossExitScenes, or
			// when it is one of the fixed chapter finale scenes.
			if (DropTable.bossExitScenes[i] - 1 == GameCore.sceneId) {
				return true;
			}
			++i;
		}
		if (sceneId == 276 || sceneId == 278 || sceneId == 280 || sceneId == 282 || sceneId == 284
				|| sceneId == 286 || sceneId == 288) {
			return true;
		}
		return false;
	}

	public static boolean containsStage(int target) {
		int[] stages = DropTable.bossExitScenes;
		int i = 0;
		while (i < stages.length) {
			if (stages[i] == target) {
				return true;
			}
			++i;
		}
		return false;
	}

	/**
	 * Shows the SMS purchase prompt for an item and applies the unlock once
	 * enough messages have been sent.
	 */
	public static boolean handleSmsPrompt(Graphics g, int itemIdx) {
		// Returns true when the item is already unlocked or is granted during this call, and false
		// when the player declines or sending fails. Item 2 goes only through the HUD item prompt.
		int index = itemIdx;
		if (GameCore.isFlagSet(index)) {
			return true;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer().append(GameUtils.descriptions[index]).append(GameUtils.smsPrompts[index]).toString());
		UiRenderer.textColor = 0;
		String text;
		if (smsSentCount == 0) {
			text = sb.toString();
		} else {
			text = new StringBuffer().append(sb.toString()).append("|#ff0000您已发送").append(smsSentCount).append("条短信#000000").toString();
		}
		if (itemIdx == 2 && GameCore.hud.runSmsSendMenu(g, itemIdx)) {
			return true;
		}
		if (itemIdx == 2) {
			return false;
		}
		boolean keepGoing = true;
		// smsSentCount carries over across calls and is saved with saveGame(2) after each
		// successful send, so a purchase that needs several messages can resume later. Reaching
		// XYPrices[index] applies the unlock and sets the counter back to zero.
		while (GameCore.smsSentCount <= GameUtils.XYPrices[index] && keepGoing) {
			if (smsSentCount == 0) {
				text = sb.toString();
			} else {
				text = new StringBuffer().append(sb.toString()).append("|#ff0000您已发送").append(smsSentCount).append("条短信#000000").toString();
			}
			if (GameCore.hud.runTextChoiceWithOption(g, text, true)) {
				if (GameCore.smsSentCount == GameUtils.XYPrices[index]) {
					smsSentCount = 0;
					int n = 0;
					GameCore.applyUnlock(index, n);
					UiRenderer.showCenterBanner(g, GameUtils.messages[index], 100);
					UiRenderer.showCenterBanner(g, "请及时存档", 100);
					GameCore.saveGame(2);
					return true;
				}
				if (GameUtils.orderItem(index)) {
					smsSentCount = smsSentCount + 1;
					if (GameCore.smsSentCount == GameUtils.XYPrices[index]) {
						smsSentCount = 0;
						int n = 0;
						GameCore.applyUnlock(index, n);
						UiRenderer.showCenterBanner(g, GameUtils.messages[index], 100);
						UiRenderer.showCenterBanner(g, "请及时存档", 100);
						GameCore.saveGame(2);
						return true;
					}
					GameCore.saveGame(2);
					UiRenderer.showCenterBanner(g, new StringBuffer().append("第").append(smsSentCount).append("条短信发送成功").toString(), 100);
					continue;
				}
				UiRenderer.showCenterBanner(g, "短信发送失败", 10);
				continue;
			}
			// Declining the prompt for item 3 still restores hp and mp before returning false.
			if (itemIdx == 3) {
				GameCore.currentMap.currentSprite.hp = GameCore.currentMap.currentSprite.getMaxHp();
				GameCore.currentMap.currentSprite.mp = GameCore.currentMap.currentSprite.getMaxMp();
			}
			return false;
		}
		// Reached once the counter is already above the required count. Only the required amount
		// is subtracted, and the remainder is kept for later purchases.
		if (GameCore.smsSentCount >= GameUtils.XYPrices[index] && GameCore.hud.runTextChoiceWithOption(g, text, true)) {
			smsSentCount -= GameUtils.XYPrices[index];
			int n = 0;
			GameCore.applyUnlock(index, n);
			UiRenderer.showCenterBanner(g, GameUtils.messages[index], 100);
			UiRenderer.showCenterBanner(g, "请及时存档", 100);
			GameCore.saveGame(2);
			return true;
		}
		return false;
	}

	/**
	 * The values checked here must match what applyUnlock writes. Pistol and Escape start at 1, so
	 * they count as bought only at 2.
	 */
	private static boolean isFlagSet(int itemIdx) {
		switch (itemIdx) {
			case 1: {
				if (GameCore.unlockTutorial == 1) {
					return true;
				}
				return false;
			}
			case 0: {
				if (GameCore.unlockPistol == 2) {
					return true;
				}
				return false;
			}
			case 15: {
				return GameCore.unlockSpecial == 1;
			}
			case 6: {
				return GameCore.unlockEscape == 2;
			}
			case 7: {
				return GameCore.unlockFire == 1;
			}
			case 8: {
				return GameCore.unlockPoison == 1;
			}
			case 9: {
				return GameCore.unlockPotion == 1;
			}
			case 10: {
				return GameCore.unlockMaterial == 1;
			}
			case 11: {
				return GameCore.unlockShop == 1;
			}
			case 12: {
				return GameCore.unlockAuto == 1;
			}
			case 13: {
				return GameCore.unlockBag == 1;
			}
			case 14: {
				return GameCore.unlockShortcut == 1;
			}
		}
		return false;
	}

	/**
	 * Most items set a persistent unlock field that isFlagSet tests later. Items 2, 3 and 5 only
	 * grant resources once and have no flag. Some fields count as unlocked at 2 rather than 1,
	 * because their default is already 1.
	 */
	public static void applyUnlock(int itemIdx, int payIdx) {
		switch (itemIdx) {
			case 1: {
				GameCore.unlockTutorial = 1;
				GameCore.currentMap.currentSprite.addGold(10000);
				break;
			}
			case 3: {
				Hud.pageIndex = Hud.pageCount;
				GameCore.currentMap.currentSprite.hp = GameCore.currentMap.currentSprite.getMaxHp();
				GameCore.currentMap.currentSprite.mp = GameCore.currentMap.currentSprite.getMaxMp();
				int lu = GameCore.currentMap.currentSprite.level;
				// Two levels of experience ("连升两级"): getExpNeeded of this level and the next, in
				// hundredths. For level 1: ((14+4)*2 + 16*1)*150 = 7800.
				int n = ((14 + 2 * (lu + 1)) * (lu + 1) + (14 + 2 * lu) * lu) * 150;
				GameCore.currentMap.currentSprite.addExp(n);
				break;
			}
			case 4: {
				GameCore.unlockDigging = 1;
				break;
			}
			case 2: {
				// payIdx selects the gold amount for item 2. Every caller shown passes 0.
				if (payIdx == 0) {
					GameCore.currentMap.currentSprite.addGold(5000);
					break;
				}
				GameCore.currentMap.currentSprite.addGold(20000);
				break;
			}
			case 5: {
				Hud.pageIndex = Hud.pageCount;
				break;
			}
			case 6: {
				GameCore.unlockEscape = 2;
				break;
			}
			case 0: {
				GameCore.unlockPistol = 2;
				break;
			}
			case 7: {
				GameCore.unlockFire = 1;
				break;
			}
			case 8: {
				GameCore.unlockPoison = 1;
				break;
			}
			case 9: {
				GameCore.unlockPotion = 1;
				break;
			}
			case 10: {
				GameCore.unlockMaterial = 1;
				break;
			}
			case 11: {
				GameCore.unlockShop = 1;
				break;
			}
			case 12: {
				GameCore.unlockAuto = 1;
				break;
			}
			case 13: {
				GameCore.unlockBag = 1;
				break;
			}
			case 14: {
				GameCore.unlockShortcut = 1;
				break;
			}
			case 15: {
				GameCore.unlockSpecial = 1;
				break;
			}
		}
	}

	public static boolean isTimeLow() {
		// idleTime counts tenths of a second. For idleTime 450: totalSeconds 45, hours 0, minutes
		// 0, seconds 45/10 = 4, so the result is true.
		long totalSeconds = GameCore.idleTime / 10L;
		long hours = totalSeconds / 3600L;
		long minutes = (totalSeconds - hours * 3600L) / 60L;
		long seconds = (totalSeconds - hours * 3600L - minutes * 60L) / 10L;
		long deciseconds = totalSeconds - hours * 3600L - minutes * 60L - seconds * 10L;
		if (hours <= 0L && minutes <= 0L) {
			if (seconds < 60L) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The result ranges from 0 to 4, one point for each threshold met.
	 */
	public static int countBonuses() {
		int count = 0;
		// playTime is split without first dividing by 10. For playTime 1500: hours 0, minutes 25,
		// so the first bonus is not counted.
		long hours = GameCore.playTime / 3600L;
		long minutes = (GameCore.playTime - hours * 3600L) / 60L;
		long seconds = (GameCore.playTime - hours * 3600L - minutes * 60L) / 10L;
		long deciseconds = GameCore.playTime - hours * 3600L - minutes * 60L - seconds * 10L;
		if (hours <= 0L && minutes <= 20L) {
			++count;
		}
		if (GameCore.maxCombo <= 50) {
			++count;
		}
		if (GameCore.totalKills >= 200) {
			++count;
		}
		if (GameCore.stamina <= 50) {
			++count;
		}
		return count;
	}

	/**
	 * type ranges over the 0..10 that enterScene draws. Type 11 is only reachable by direct calls.
	 * Any other value returns null.
	 */
	public static int[] getTabIndices(int type) {
		int[] indices = null;
		switch (type) {
			case 0: {
				indices = new int[3];
				indices[0] = 0;
				indices[1] = 1;
				indices[2] = 2;
				break;
			}
			case 1: {
				indices = new int[3];
				indices[0] = 3;
				indices[1] = 4;
				indices[2] = 5;
				break;
			}
			case 2: {
				indices = new int[1];
				indices[0] = 6;
				break;
			}
			case 3: {
				indices = new int[1];
				indices[0] = 7;
				break;
			}
			case 4: {
				indices = new int[3];
				indices[0] = 8;
				indices[1] = 9;
				indices[2] = 10;
				break;
			}
			case 5: {
				indices = new int[3];
				indices[0] = 11;
				indices[1] = 12;
				indices[2] = 13;
				break;
			}
			case 6: {
				indices = new int[1];
				indices[0] = 14;
				break;
			}
			case 7: {
				indices = new int[2];
				indices[0] = 15;
				indices[1] = 16;
				break;
			}
			case 8: {
				indices = new int[3];
				indices[0] = 17;
				indices[1] = 18;
				indices[2] = 19;
				break;
			}
			case 9: {
				indices = new int[2];
				indices[0] = 20;
				indices[1] = 21;
				break;
			}
			case 10: {
				indices = new int[2];
				indices[0] = 22;
				indices[1] = 23;
				break;
			}
			case 11: {
				indices = new int[2];
				indices[0] = 24;
				indices[1] = 25;
				break;
			}
		}
		return indices;
	}

	/**
	 * The flag bits follow the Graphics anchor constants. A left (4) or top (16) bit overrides the
	 * others. Vertical centring assumes a fixed 12-pixel line, so it subtracts 6 for centre and 12
	 * for bottom.
	 */
	public static void drawAlignedText(Graphics g, String text, int x, int y, int flags) {
		int drawX = x;
		if ((flags & Graphics.LEFT) != Graphics.LEFT) {
			if ((flags & Graphics.RIGHT) == Graphics.RIGHT) {
				drawX -= GameCore.stringWidth(text);
			} else if ((flags & Graphics.HCENTER) == Graphics.HCENTER) {
				drawX -= GameCore.stringWidth(text) >> 1;
			}
		}
		int drawY = y;
		if ((flags & Graphics.TOP) != Graphics.TOP) {
			if ((flags & Graphics.BOTTOM) == Graphics.BOTTOM) {
				drawY -= 12;
			} else if ((flags & Graphics.VCENTER) == Graphics.VCENTER) {
				drawY -= 6;
			}
		}
		g.drawString(text, drawX, drawY, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawAlignedDefault(Graphics g, String text, int x, int y, int flags) {
		GameCore.drawBitmapText(g, text, x, y, flags, true);
	}

	/**
	 * Adds a fixed 2-pixel gap to the font's own width.
	 */
	public static int charAdvance(char c) {
		return GameCanvas.font.charWidth(c) + 2;
	}

	public static int stringWidth(String text) {
		return graphics.getFont().stringWidth(text);
	}

	public static void drawCharAt(Graphics g, char c, int x, int y) {
		g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Loads the bitmap font.
	 *
	 * <p>This method is called during startup from the {@code GameCore} constructor.</p>
	 *
	 * <p>It loads the glyph database (chars + bit patterns) used by
	 * {@code drawBitmapText} and {@code drawBitmapChar}.</p>
	 */
	private void loadFont() {
		try {
			String path = "/47font.dft";
			DataInputStream is = new DataInputStream(path.getClass().getResourceAsStream(path));
			fontChars = is.readUTF();
			// A single byte between the character list and the bitmaps is skipped.
			is.readByte();
			glyphBitmaps = new byte[fontChars.length()][glyphBytes];
			int i = 0;
			while (i < fontChars.length()) {
				is.readFully(glyphBitmaps[i]);
				++i;
			}
			is.close();
			is = null;
		} catch (IOException ex) {
			GameCore.showFatalMessage(ex.toString());
			System.out.println(ex.toString());
		}
	}

	public static void drawBitmapText(Graphics g, String text, int x, int y, int flags, boolean fontBitmap) {
		if (fontBitmap) {
			GameCore.drawBitmapTextImpl(g, text, x, y, flags, fontBitmap, false, 1);
		} else {
			GameCore.drawAlignedText(g, text, x, y, flags);
		}
	}

	private static void drawBitmapTextImpl(Graphics g, String text, int x, int y, int flags, boolean fontBitmap, boolean vertical, int spacing) {
		int charWidth = fontBitmap ? glyphSize : hanCharWidth;
		int charSpacing = vertical ? 0 : charWidth + spacing;
		int otherSpacing = vertical ? charWidth + spacing : 0;
		// Total width leaves out the trailing spacing. Three bitmap characters with spacing 1 give
		// 3*13-1 = 38, so centring moves x left by 19.
		int textWidth = ((fontBitmap ? glyphSize : hanCharWidth) + spacing) * text.length() - spacing;
		int textHeight = fontBitmap ? glyphSize : fontHeight;
		int drawX = x;
		if ((flags & Graphics.RIGHT) != 0) {
			drawX -= textWidth;
		} else if ((flags & Graphics.HCENTER) != 0) {
			drawX -= textWidth >> 1;
		}
		int drawY = fontBitmap ? y : y - fontOffsetY;
		if ((flags & Graphics.BOTTOM) != 0) {
			drawY -= textHeight;
		} else if ((flags & Graphics.VCENTER) != 0) {
			drawY -= textHeight >> 1;
		}
		int i = 0;
		while (i < text.length()) {
			// Characters are already placed for alignment, so each one is drawn with flags 0,
			// which means top-left.
			GameCore.drawBitmapChar(g, text.charAt(i), drawX + i * charSpacing, drawY + i * otherSpacing, 0, fontBitmap);
			++i;
		}
	}

	public static void drawBitmapChar(Graphics g, char c, int drawX, int drawY, int flags, boolean fontBitmap) {
		// Outside bitmap mode the width comes from g's font plus one pixel, while the height still
		// uses fontHeight.
		int charWidth = fontBitmap ? glyphSize : g.getFont().charWidth(c) + 1;
		int charHeight = fontBitmap ? glyphSize : fontHeight;
		int sx = drawX;
		if ((flags & Graphics.RIGHT) != 0) {
			sx -= charWidth;
		} else if ((flags & Graphics.HCENTER) != 0) {
			sx -= charWidth >> 1;
		}
		int sy = fontBitmap ? drawY : drawY - fontOffsetY;
		if ((flags & Graphics.BOTTOM) != 0) {
			sy -= charHeight;
		} else if ((flags & Graphics.VCENTER) != 0) {
			sy -= charHeight >> 1;
		}
		if (fontBitmap) {
			GameCore.drawGlyph(g, c, sx, sy);
		} else {
			g.drawChar(c, sx, sy, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws a single glyph using the bitmap font in the current color of
	 * {@code g}.
	 */
	private static void drawGlyph(Graphics g, char c, int x, int y) {
		GameCore.drawPixelGlyph(c, g.getColor(), x, y);
	}

	/**
	 * Draws a glyph pixel by pixel.
	 *
	 * <p>It draws individual pixels based on {@code glyphBitmaps} via
	 * {@code drawLine} on {@code GameCore.graphics}.</p>
	 */
	private static void drawPixelGlyph(char c, int color, int x, int y) {
		StringBuffer sb = new StringBuffer();
		sb.append(c);
		sb.append(color);
		// A color with zero alpha, which is how plain 0xRRGGBB values from getColor arrive, is
		// forced fully opaque.
		if (color >> 24 == 0) {
			color |= 0xFF000000;
		}
		int[] pix = GameCore.buildGlyphBits(c, color);
		int i = 0;
		while (i < 12) {
			int j = 0;
			while (j < 12) {
				if (pix[i * 12 + j] != 0) {
					// Pixels are drawn as one-pixel lines on the shared back buffer and not on g,
					// using whatever color that buffer currently has.
					GameCore.graphics.drawLine(x + j, y + i, x + j, y + i);
				}
				++j;
			}
			++i;
		}
	}

	/**
	 * Each glyph takes 24 bytes, two per row over 12 rows. x advances 8 per byte and returns to 0
	 * after every odd byte, so a row is built from a byte pair.
	 */
	private static int[] buildGlyphBits(char c, int color) {
		int[] pix = new int[glyphSize * glyphSize];
		int[] bitMasks = new int[]{128, 64, 32, 16, 8, 4, 2, 1};
		int x = 0;
		int y = 0;
		// ASCII digits are looked up as their full-width forms
		char idx = c;
		// The font stores digits only as full-width characters, so ASCII digits are redirected to
		// them before lookup.
		if (c == '0') {
			idx = fullWidthDigits[0];
		} else if (c == '1') {
			idx = fullWidthDigits[1];
		} else if (c == '2') {
			idx = fullWidthDigits[2];
		} else if (c == '3') {
			idx = fullWidthDigits[3];
		} else if (c == '4') {
			idx = fullWidthDigits[4];
		} else if (c == '5') {
			idx = fullWidthDigits[5];
		} else if (c == '6') {
			idx = fullWidthDigits[6];
		} else if (c == '7') {
			idx = fullWidthDigits[7];
		} else if (c == '8') {
			idx = fullWidthDigits[8];
		} else if (c == '9') {
			idx = fullWidthDigits[9];
		}
		int at = fontChars.indexOf(idx);
		// A character missing from the font is logged and left blank.
		if (at < 0) {
			System.out.println(new StringBuffer().append("字库中无此字符 ").append(c).toString());
			return pix;
		}
		byte[] glyph = glyphBitmaps[at];
		int k = 0;
		while (k < glyph.length) {
			int l = 0;
			while (l < bitMasks.length) {
				if ((glyph[k] & bitMasks[l]) != 0 && x < glyphSize) {
					pix[y * glyphSize + x] = color;
				}
				++x;
				++l;
			}
			if (k % 2 == 1) {
				x = 0;
				++y;
			}
			++k;
		}
		return pix;
	}

	public static void drawImageText(Graphics g, String text, int x, int y, int flags, int[] charColors) {
		int dx = 0;
		int dy = 0;
		// Advance per character is the glyph size plus the number of colors. Two colors give 14
		// pixels, so four characters centred shift left by 28.
		int charSpace = glyphSize + charColors.length;
		if ((flags & Graphics.HCENTER) != 0) {
			dx -= text.length() * charSpace >> 1;
		} else if ((flags & Graphics.RIGHT) != 0) {
			dx -= text.length() * charSpace;
		}
		if ((flags & Graphics.VCENTER) != 0) {
			dy -= charSpace >> 1;
		} else if ((flags & Graphics.BOTTOM) != 0) {
			dy -= charSpace;
		}
		int i = 0;
		while (i < text.length()) {
			Image img = GameCore.buildGlyphImage(text.charAt(i), charColors, true);
			g.drawImage(img, x + i * charSpace + dx, y + dy, 0);
			++i;
		}
	}

	/**
	 * The cache key joins the character, every color and the flag, so each color combination gets
	 * its own cached image.
	 */
	private static Image buildGlyphImage(char c, int[] charColors, boolean flag) {
		StringBuffer sb = new StringBuffer();
		sb.append(c);
		int i = 0;
		while (i < charColors.length) {
			sb.append(charColors[i]);
			++i;
		}
		sb.append(flag);
		String key = sb.toString();
		if (glyphCache.containsKey(key)) {
			return (Image) glyphCache.get(key);
		}
		i = 0;
		int src = 0;
		while (src < charColors.length) {
			int alpha = charColors[src] >> 24;
			if (alpha == 0) {
				// This changes the caller's charColors array in place so the colors become opaque.
				charColors[src] |= 0xFF000000;
			}
			++src;
		}
		// With flag set, the image grows by 2 pixels per extra color so outlines fit. Three colors
		// on a 12-pixel glyph give 16 by 16. Without the flag it is 13 by 13, which leaves room
		// for a one-pixel shadow.
		int side = flag ? glyphSize + (charColors.length - 1) * 2 : glyphSize + 1;
		int[] target = new int[side * side];
		int[][] buffer = new int[charColors.length][];
		int j = 0;
		while (j < buffer.length) {
			buffer[j] = GameCore.buildGlyphBits(c, charColors[j]);
			++j;
		}
		int k;
		if (flag) {
			j = charColors.length - 1;
			// Colors are drawn from the last to the first. Color j is stamped (2j+1) squared times
			// around its offset, so earlier colors land on top as the inner fill and later ones
			// form wider outlines.
			while (j >= 0) {
				k = charColors.length - j - 1;
				int dy = 0;
				while (dy < j * 2 + 1) {
					int dx2 = 0;
					while (dx2 < j * 2 + 1) {
						GameUtils.blitPixels(target, side, buffer[j], glyphSize, k + dx2, k + dy, true);
						++dx2;
					}
					++dy;
				}
				--j;
			}
		} else {
			// The shadow path reads buffer[1], so it needs at least two colors. Colour 1 goes at
			// (0,0) and colour 0 over it at (1,1).
			GameUtils.blitPixels(target, side, buffer[1], glyphSize, i, i, false);
			GameUtils.blitPixels(target, side, buffer[0], glyphSize, i + 1, i + 1, true);
		}
		Image img = Image.createRGBImage(target, side, side, true);
		glyphCache.put(key, img);
		return img;
	}

	public static void showFatalMessage(String message) {
		boolean done = false;
		while (!done) {
			GameCanvas.advanceFrame();
			// The clip is reset first because earlier drawing may have narrowed it. Text wraps
			// within a fixed 240 by 320 box, whatever the screen size.
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setColor(0xFFFFFF);
			UiRenderer.wrapTextHeight(graphics, message, 0, 0, 0, 240, 320);
			if (GameCanvas.isKeyJustPressed(Player2.KEY_FIRE)) {
				done = true;
			}
			GameCanvas.clearReleased();
			canvas.requestRepaint();
			// The key queue is cleared every frame, so the confirming press does not leak into the
			// screen that follows.
			GameCanvas.clearKeyQueue();
			waitMillis(80L);
		}
	}
}
