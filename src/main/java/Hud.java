import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
public class Hud {

    /**
     * Starts as an empty array, so loops and length checks see zero items before a list is
     * assigned.
     */
    public static Hero[] items = new Hero[0];

    public static Hero[] slots = new Hero[2];

    public static Hero currentTitle;

    public static final String[] actionLabels =
        { "使用", "分解", "变卖", "详细" };

    public static Image images[];
    public static int frameSizes[][];

    public static int maxAmount = 800;
    public static int frameColor = 4414049;
    public static int shadowColor = 1318179;
    public static int borderColor = 1979965;
    public static int highlightColor = 5072751;
    public static int alertColor = 16711680;
    public static int panelColor = 1979965;
    public static int backgroundColor = 527126;
    public static int imageCount = 77;
    /**
     * Evaluated once when the class is initialised, centring a 176x208 layout. A 240x320 screen
     * gives offsetX 32 and offsetY 56. The result is negative on a smaller screen, and later
     * changes to the screen size are not picked up.
     */
    public static final int offsetX = (GameCanvas.screenWidth - 176) / 2;
    public static final int offsetY = (GameCanvas.screenHeight - 208) / 2;
    public static int cursorIndex;
    public static int scrollIndex;

    public Hud() {
        // The static default is 77. Raising it to 78 before the arrays are allocated makes index
        // 77 reachable, and the first loading pass includes it.
        imageCount = 78;
        images = new Image[imageCount];
        frameSizes = new int[imageCount][4];
        loadImages();
        slots[0] = new Hero();
        slots[0].initFromId(17);
        slots[1] = new Hero();
        slots[1].initFromId(26);
        currentTitle = new Hero();
        currentTitle.initFromId(1);
    }

    public Hud(Stage parentState) {
        // The arrays are sized from imageCount as it stands now. That is 78 if the no-argument
        // constructor ran earlier, otherwise the static default of 77.
        images = new Image[imageCount];
        frameSizes = new int[imageCount][4];
        initialize();
    }

    public void setStage(int sId) {
        // Only ids 0, 6 and 12 set slots[0], currentTitle and titleIds. Other ids leave these
        // as they were, and titleIds stays null until one of these ids runs.
        switch (sId) {
            case 0:
                slots[0] = new Hero();
                slots[0].initFromId(17);
                currentTitle = new Hero();
                currentTitle.initFromId(0);
                titleIds = new int[2];
                titleIds[0] = 3;
                titleIds[1] = 6;
                break;
            case 6:
                slots[0] = new Hero();
                slots[0].initFromId(20);
                currentTitle = new Hero();
                currentTitle.initFromId(3);
                titleIds = new int[2];
                titleIds[0] = 0;
                titleIds[1] = 6;
                break;
            case 12:
                slots[0] = new Hero();
                slots[0].initFromId(23);
                currentTitle = new Hero();
                currentTitle.initFromId(6);
                titleIds = new int[2];
                titleIds[0] = 0;
                titleIds[1] = 3;
                break;
        }
        // Runs for every id, so slots[1] is always replaced by a fresh Hero built from id 26.
        slots[1] = new Hero();
        slots[1].initFromId(26);
    }

    public void attachListener(Stage stage) {
    }

    public void initialize() {
    }

    public void loadImages() {
        int i;
        i = 0;
        while (i < imageCount) {
            // The first pass loads this fixed set. Indices 5, 6 and 77 are loaded only here,
            // because the second pass excludes them.
            if ((i == 5) || (i == 6) || (i == 7) || (i == 8)
                    || (i == 11) || (i == 14)
                    || (i == 26) || (i == 27) || (i == 31)
                    || (i == 32) || (i == 33) || (i == 34)
                    || (i == 35) || (i == 36) || (i == 37)
                    || (i == 38) || (i == 39) || (i == 40)
                    || (i == 41) || (i == 42) || (i == 43)
                    || (i == 44)
                    || (i == 48)
                    || (i == 57)
                    || (i == 71) || (i == 72)
                    || (i == 74)
                    || (i == 65) || (i == 60)
                    || (i == 59)
                    || (i == 77)) {
                try {
                    images[i] = GameCore.loadImage((new StringBuffer())
                        .append("/u_").append(i).append(".png").toString());
                    measureImage(i);
                }
                catch (Exception e) {
                    // A failed load is reported and the loop goes on. That entry stays null and
                    // measureImage is skipped for it, so its frameSizes row keeps zeros.
                    GameCore.showFatalMessage(e.toString());
                }
            }
            i++;
        }
        // This pass loads every index not in the exclusion list. An index that also appears in the
        // first pass (for example 7 or 8) is loaded again, and its array entry is replaced.
        // Excluded indices stay null unless loadStageImages fills them.
        for (i = 0; i < imageCount; i++) {
            if ((i != 0) && (i != 3) && (i != 4) && (i != 13)
                    && (i != 19) && (i != 23) && (i != 24)
                    && (i != 17) && (i != 18) && (i != 16)
                    && (i != 28) && (i != 45) && (i != 49)
                    && (i != 52) && (i != 53) && (i != 54)
                    && (i != 55) && (i != 56) && (i != 58)
                    && (i != 24) && (i != 23) && (i != 13)
                    && (i != 73) && (i != 0) && (i != 3)
                    && (i != 49) && (i != 5) && (i != 6)
                    && (i != 46) && (i != 61) && (i != 64)
                    && (i != 77) && (i != 75) && (i != 30)
                    && (i != 20)) {
                try {
                    images[i] = GameCore.loadImage((new StringBuffer())
                        .append("/u_").append(i).append(".png").toString());
                    measureImage(i);
                }
                catch (Exception e) {
                    GameCore.showFatalMessage(e.toString());
                }
            } else if ((i == 0) || (i == 3)) {
                // only the fixed frame size is set, the image is not loaded here
                measureImage(i);
            }
        }
    }

    /**
     * Loads the images for the given stage id without catching errors, so a missing resource
     * throws to the caller. Ids not listed load nothing.
     */
    public void loadStageImages(int sId) {
        switch (sId) {
            case 9:
            case 21:
            case 53:
                images[28] = GameCore.loadImage("/u_28.png");
                measureImage(28);
                images[4] = GameCore.loadImage("/u_4.png");
                measureImage(4);
                images[19] = GameCore.loadImage("/u_19.png");
                measureImage(19);
                break;
            case 82:
                images[45] = GameCore.loadImage("/u_45.png");
                measureImage(45);
                images[76] = GameCore.loadImage("/u_76.png");
                measureImage(76);
                images[75] = GameCore.loadImage("/u_75.png");
                measureImage(75);
                break;
            case 0:
            case 84:
            case 201:
            case 237:
            case 275:
                // These ids also restart the refresh sequence before image 50 is loaded.
                refreshStep = 0;
                needsRefresh = true;
                images[50] = GameCore.loadImage("/u_50.png");
                measureImage(50);
                break;
            case 158:
                images[55] = GameCore.loadImage("/u_55.png");
                measureImage(55);
                images[56] = GameCore.loadImage("/u_56.png");
                measureImage(56);
                images[70] = GameCore.loadImage("/u_70.png");
                measureImage(70);
                images[75] = GameCore.loadImage("/u_75.png");
                measureImage(75);
                break;
            case 19:
                images[52] = GameCore.loadImage("/u_52.png");
                measureImage(52);
                images[68] = GameCore.loadImage("/u_68.png");
                measureImage(68);
                images[75] = GameCore.loadImage("/u_75.png");
                measureImage(75);
                break;
            case 51:
                images[51] = GameCore.loadImage("/u_51.png");
                measureImage(51);
                images[69] = GameCore.loadImage("/u_69.png");
                measureImage(69);
                images[55] = GameCore.loadImage("/u_55.png");
                measureImage(55);
                images[75] = GameCore.loadImage("/u_75.png");
                measureImage(75);
                break;
            case 122:
                images[53] = GameCore.loadImage("/u_53.png");
                measureImage(53);
                images[67] = GameCore.loadImage("/u_67.png");
                measureImage(67);
                images[55] = GameCore.loadImage("/u_55.png");
                measureImage(55);
                images[75] = GameCore.loadImage("/u_75.png");
                measureImage(75);
                break;
            case 124:
                refreshStep = 0;
                needsRefresh = true;
                GameCore.loadImage("/u_50.png");
                images[55] = GameCore.loadImage("/u_55.png");
                measureImage(55);
                break;
            case 199:
                images[52] = GameCore.loadImage("/u_52.png");
                measureImage(52);
                images[68] = GameCore.loadImage("/u_68.png");
                measureImage(68);
                images[66] = GameCore.loadImage("/u_66.png");
                measureImage(66);
                images[75] = GameCore.loadImage("/u_75.png");
                measureImage(75);
                break;
            case 235:
                images[54] = GameCore.loadImage("/u_54.png");
                measureImage(54);
                images[66] = GameCore.loadImage("/u_66.png");
                measureImage(66);
                images[55] = GameCore.loadImage("/u_55.png");
                measureImage(55);
                images[75] = GameCore.loadImage("/u_75.png");
                measureImage(75);
                break;
            case 273:
            case 288:
                images[55] = GameCore.loadImage("/u_55.png");
                measureImage(55);
                images[54] = GameCore.loadImage("/u_54.png");
                measureImage(54);
                images[66] = GameCore.loadImage("/u_66.png");
                measureImage(66);
                images[75] = GameCore.loadImage("/u_75.png");
                measureImage(75);
                break;
            case 276:
                images[54] = GameCore.loadImage("/u_54.png");
                measureImage(54);
                images[68] = GameCore.loadImage("/u_68.png");
                measureImage(68);
                break;
            case 278:
                images[51] = GameCore.loadImage("/u_51.png");
                measureImage(51);
                images[69] = GameCore.loadImage("/u_69.png");
                measureImage(69);
                break;
            case 280:
                images[45] = GameCore.loadImage("/u_45.png");
                measureImage(45);
                images[76] = GameCore.loadImage("/u_76.png");
                measureImage(76);
                break;
            case 282:
                images[53] = GameCore.loadImage("/u_53.png");
                measureImage(53);
                images[67] = GameCore.loadImage("/u_67.png");
                measureImage(67);
                break;
            case 284:
                images[56] = GameCore.loadImage("/u_56.png");
                measureImage(56);
                images[70] = GameCore.loadImage("/u_70.png");
                measureImage(70);
                break;
            case 286:
                images[54] = GameCore.loadImage("/u_54.png");
                measureImage(54);
                images[66] = GameCore.loadImage("/u_66.png");
                measureImage(66);
                break;
            case 291:
                images[55] = GameCore.loadImage("/u_55.png");
                measureImage(55);
                images[4] = GameCore.loadImage("/u_4.png");
                measureImage(4);
                images[19] = GameCore.loadImage("/u_19.png");
                measureImage(19);
                images[25] = GameCore.loadImage("/u_25.png");
                measureImage(25);
                images[28] = GameCore.loadImage("/u_28.png");
                measureImage(28);
                break;
            case 292:
                images[55] = GameCore.loadImage("/u_55.png");
                measureImage(55);
                break;
        }
    }

    // Stores the image size, then the frame size for images that are sprite strips.
    private void measureImage(int index) {
        // Row layout: [0] image width, [1] image height, [2] frame width, [3] frame height. With
        // no image, [0] and [1] keep their earlier values (zero for a slot never measured). The
        // switch below still sets fixed frame sizes, which is how indices 0 and 3 get theirs
        // without an image.
        if (images[index] != null) {
            frameSizes[index][0] = images[index].getWidth();
            frameSizes[index][1] = images[index].getHeight();
            frameSizes[index][2] = frameSizes[index][0];
            frameSizes[index][3] = frameSizes[index][1];
        }
        // Cases that set only [3] keep the full image width as the frame width, so frames stack
        // vertically. For example, an image 20 wide and 28 high under case 50 gives four 20x7
        // frames.
        switch (index) {
            case 1:
                frameSizes[index][2] = 5;
                frameSizes[index][3] = 8;
                break;
            case 0:
                frameSizes[index][2] = 23;
                frameSizes[index][3] = 11;
                break;
            case 3:
                frameSizes[index][2] = 88;
                frameSizes[index][3] = 11;
                break;
            case 4:
                frameSizes[index][2] = 32;
                frameSizes[index][3] = 16;
                break;
            case 34:
                frameSizes[index][2] = frameSizes[index][0];
                frameSizes[index][3] = 9;
                break;
            case 11:
                frameSizes[index][2] = 7;
                frameSizes[index][3] = 8;
                break;
            case 19:
                frameSizes[index][3] = 31;
                break;
            case 21:
                frameSizes[index][2] = 40;
                frameSizes[index][3] = 20;
                break;
            case 30:
                frameSizes[index][2] = 18;
                frameSizes[index][3] = 21;
                break;
            case 5:
                frameSizes[index][2] = -20;
                frameSizes[index][3] = -20;
                break;
            case 27:
                frameSizes[index][2] = 32;
                frameSizes[index][3] = 16;
                break;
            case 32:
                frameSizes[index][2] = 8;
                frameSizes[index][3] = 11;
                break;
            case 12:
                frameSizes[index][2] = 17;
                frameSizes[index][3] = 17;
                break;
            case 50:
                frameSizes[index][3] = 7;
                break;
            case 49:
                frameSizes[index][3] = 13;
                break;
            case 46:
                frameSizes[index][3] = 23;
                break;
            case 31:
                frameSizes[index][2] = 30;
                frameSizes[index][3] = 15;
                break;
            case 14:
                frameSizes[index][2] = 14;
                frameSizes[index][3] = 14;
                break;
            case 24:
                frameSizes[index][3] = 14;
                break;
            case 22:
                frameSizes[index][3] = 23;
                break;
            case 23:
                frameSizes[index][3] = 14;
                break;
            case 13:
                frameSizes[index][2] = 23;
                frameSizes[index][3] = 11;
                break;
            case 73:
                frameSizes[index][3] = 13;
                break;
            case 37:
                frameSizes[index][2] = 69;
                frameSizes[index][3] = frameSizes[index][1];
                break;
            case 38:
                frameSizes[index][2] = 73;
                frameSizes[index][3] = frameSizes[index][1];
                break;
            case 64:
                frameSizes[index][3] = 18;
                break;
            case 43:
                frameSizes[index][2] = 17;
                frameSizes[index][3] = frameSizes[index][1];
                break;
            case 60:
                frameSizes[index][3] = 21;
                break;
            case 59:
                frameSizes[index][3] = 23;
                break;
            case 65:
                frameSizes[index][3] = 19;
                break;
            case 61:
                frameSizes[index][3] = 18;
                break;
            case 41:
                frameSizes[index][2] = 11;
                frameSizes[index][3] = frameSizes[index][1];
                break;
            case 42:
                frameSizes[index][2] = 10;
                frameSizes[index][3] = frameSizes[index][1];
                break;
            case 62:
                frameSizes[index][3] = 13;
                break;
            case 58:
                frameSizes[index][3] = 13;
                break;
            case 57:
                frameSizes[index][3] = 23;
                break;
        }
    }

    public int[] activeTaskIds = null;
    public int[] listedTaskIds = new int[0];
    public static int lastTaskId = 0;
    public static int frameCount = 0;

    public int[] counters = { 0 };

    public static String[] beastNames = { "朱雀", "混沌", "白虎", "菲凤", "刑天", "青龙", "叶凌云" };

    /**
     * Entry i equals i * 100, running from 0 up to 1600 over 17 entries.
     */
    public static int[] achievements =
        { 0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600 };

    public int[] selectedIds = new int[0];
    public int visibleRows = 3;
    public String forgeHint = "请将装备及锻造材料放入熔炉，高档装备锻造成功的难度较高。锻造材料档次越高效果越出色。角色运气能提高锻造的成功率。";

    public static Hero firstPick = null;
    public static Hero secondPick = null;
    public static Hero forgeTarget = null;
    public static Hero forgeMaterial = null;

    public static int listRows = 7;
    public static int floatOffsetY = -10;
    public static int selectedSlot = -1;
    public static int floatStartY = -20;

    /**
     * hpLabelIndex, rageLabelIndex, masteryLabelIndex, traitLabelIndex and moneyLabelIndex index
     * this array at 0, 1, 8, 10 and 11. Inserting or reordering entries shifts what they show.
     */
    public static String[] statLabels =
        { "生命", "怒气", "经验", "攻击", "暴击", "防御", "运气", "档次", "熟练", "技能", "特性", "金额", "等级", "被动",
                "称号", "攻增", "防增", "爆增", "运增", "命增", "怒增", "怒增", "回血", "回怒", "掉率", "武器", "武器", "铠甲",
                "铠甲", "使用", "使用", "分解", "分解", "变卖", "变卖", "详细", "详细", "获得", "花费", "材料", "材料", "目录",
                "目录", "成就", "成就", "日志", "日志", "锻造", "专用", "头目", "宝物", "存档", "隐士", "探索" };

    public static int titleIds[];
    public static int TIER_HIGH = 3;
    public static int TIER_MID = 2;
    public static int TIER_LOW = 1;

    public static String[] menuOptions =
        { "交易", "锻造", "领任务", "交任务", "取消", "确定", "叶凌风", "进游戏", "秘语", "恢复血怒", "返回营地", "下一层" };

    public int blinkPhase;
    public int blinkTimer;

    public static String[] monsterNames =
        { "天邪鬼", "夜叉鬼", "食尸鬼", "罗刹", "阴姬", "鬼母", "妖碟", "幻碟", "逆蝶", "焚火怪", "炎魔人", "地狱火", "朽道士", "活僵士", "枯禅师", "夜游魂", "怨魂", "恶魂" };

    public static String[] floorNames =
        { "疑惑之间墓穴一层", "黄昏之间墓穴二层", "狩猎之间墓穴三层", "禁锢之间墓穴四层", "命运之间墓穴五层", "暴怒之间墓穴六层", "黎明之间墓穴七层", "救赎之间墓穴八层", "断罪之间墓穴九层", "怪物等级" };

    public static int scrollStep = 2;
    public int viewMain = 0;
    public int viewBag = 1;
    private int viewForge = 2;
    public int viewTask = 3;
    public int viewTrade = 4;
    public int viewDetail = 5;

    public static int rageStatIndex = 1;
    public static int expStatIndex = 2;
    public static int attackStatIndex = 3;
    public static int defenseStatIndex = 5;
    public static int luckStatIndex = 6;
    public static int expColumnIndex = 2;
    public static int attackColumnIndex = 3;
    public static int critColumnIndex = 4;
    public static int hpLabelIndex = 0;
    public static int rageLabelIndex = 1;
    public static int masteryLabelIndex = 8;
    public static int traitLabelIndex = 10;
    public static int moneyLabelIndex = 11;

    public static int[] floorScenes =
        { 0, 21, 53, 84, 124, 160, 201, 237, 275 };

    public static boolean needsRefresh = false;
    public static int refreshStep = 0;

	public static int maxValue = 800;
	public static Hero currentItem;
	public static int[] valueTable;
	public static Hero[] inventory = new Hero[0];
	public static int itemCount;
	public static Hero[] equippedPair = new Hero[2];
	public int[] taskIds = new int[0];
	public static int lastTaskTarget = 0;
	public static String[] heroNames = {
			"朱雀", "混沌", "白虎",
			"菲凤", "刑天", "青龙", "叶凌云" };
	public int columnCount = 3;
	// Upgrade slots: the item being upgraded and its three materials
	public static Hero targetItem = null;
	public static Hero materialMiddle = null;
	public static Hero materialTop = null;
	public static Hero materialBottom = null;
	public static int cursorPad = 2;
	public int stage = 1;

	public void runCombineScreen(Graphics graphics) {
		int done = 0;
		int tick = 0;
		int scroll = 0;
		int cursor = 0;
		// Slots start empty each time the screen opens. The exit branch returns any placed items
		// first, so nothing is lost between visits.
		materialBottom = null;
		materialTop = null;
		materialMiddle = null;
		targetItem = null;
		boolean lastSucceeded = false;
		while (done == 0) {
			tick++;
			// tick % 1 is always 0, so scroll advances every frame and cycles from -105 through
			// 105.
			if (tick % 1 == 0) {
				tick = 0;
				if (++scroll > 105) {
					scroll = -105;
				}
			}
			GameCanvas.advanceFrame();
			drawHud(graphics, false);
			drawIndicator(graphics, offsetX + 88, offsetY + 2, 0);
			drawSoftKeys(graphics, 1);
			drawFrame(graphics, offsetX + 2, offsetY + 94, 172, 90, colorHighlight);
			// The clip is centred on the centre of an images[2]-sized cell. images[28], drawn with
			// HCENTER|VCENTER, is therefore cut to that area.
			graphics.setClip(offsetX + 30 + frameSizes[2][0] / 2 - frameSizes[28][0] / 2,
					offsetY + 12 + frameSizes[0][3] + frameSizes[2][1] / 2 + (2 + frameSizes[2][1]) - frameSizes[28][1] / 2,
					frameSizes[28][0], frameSizes[28][1]);
			// Anchor 1|2 is HCENTER|VCENTER. Anchor 4|0x10 is LEFT|TOP.
			graphics.drawImage(images[28], offsetX + 30 + frameSizes[2][0] / 2,
					offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) + frameSizes[2][1] / 2, 1 | 2);
			graphics.drawImage(images[25], offsetX + 30 + frameSizes[2][0] / 2,
					offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) + frameSizes[2][1] / 2, 1 | 2);
			graphics.setClip(offsetX + 30 + (2 + frameSizes[2][0]) * 2, offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]),
					frameSizes[2][0], frameSizes[2][1]);
			graphics.setColor(colorHighlight);
			graphics.fillRect(offsetX + 30 + (2 + frameSizes[2][0]) * 2, offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]),
					frameSizes[2][0], frameSizes[2][1]);
			graphics.drawImage(images[2], offsetX + 30 + (2 + frameSizes[2][0]) * 2,
					offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]), 4 | 0x10);
			// Reset the clip to the full screen. Otherwise the clip from the slot drawing would
			// cut off images[63].
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCore.canvas.drawTransformedImage(images[63], 0, 0, frameSizes[63][0], frameSizes[63][3],
					GameCanvas.transformFlags(false, false), 100, offsetY + 29, 0);
			graphics.setClip(offsetX + 30 + (2 + frameSizes[2][0]) * 4, offsetY + 12 + frameSizes[0][3], frameSizes[2][0],
					frameSizes[2][1]);
			graphics.fillRect(offsetX + 30 + (2 + frameSizes[2][0]) * 4, offsetY + 12 + frameSizes[0][3], frameSizes[2][0],
					frameSizes[2][1]);
			graphics.drawImage(images[2], offsetX + 30 + (2 + frameSizes[2][0]) * 4, offsetY + 12 + frameSizes[0][3], 4 | 0x10);
			graphics.setClip(offsetX + 30 + (2 + frameSizes[2][0]) * 4, offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]),
					frameSizes[2][0], frameSizes[2][1]);
			graphics.fillRect(offsetX + 30 + (2 + frameSizes[2][0]) * 4, offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]),
					frameSizes[2][0], frameSizes[2][1]);
			graphics.drawImage(images[2], offsetX + 30 + (2 + frameSizes[2][0]) * 4,
					offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]), 4 | 0x10);
			graphics.setClip(offsetX + 30 + (2 + frameSizes[2][0]) * 4,
					offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 2, frameSizes[2][0], frameSizes[2][1]);
			graphics.fillRect(offsetX + 30 + (2 + frameSizes[2][0]) * 4,
					offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 2, frameSizes[2][0], frameSizes[2][1]);
			graphics.drawImage(images[2], offsetX + 30 + (2 + frameSizes[2][0]) * 4,
					offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 2, 4 | 0x10);
			// Cursor frame: 0 = combine button, 1 = target slot, 2..4 = material slots
			if (cursor == 0) {
				drawHighlightFrame(graphics, offsetX + 30 - cursorPad - 7,
						offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) - cursorPad - 7,
						frameSizes[2][0] + cursorPad * 2 + 14, frameSizes[2][1] + cursorPad * 2 + 14);
			} else if (cursor == 1) {
				drawHighlightFrame(graphics, offsetX + 30 + (2 + frameSizes[2][0]) * 2 - cursorPad,
						offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) - cursorPad,
						frameSizes[2][0] + cursorPad * 2, frameSizes[2][1] + cursorPad * 2);
			} else if (cursor == 2) {
				drawHighlightFrame(graphics, offsetX + 30 + (2 + frameSizes[2][0]) * 4 - cursorPad,
						offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) - cursorPad,
						frameSizes[2][0] + cursorPad * 2, frameSizes[2][1] + cursorPad * 2);
			} else if (cursor == 3) {
				drawHighlightFrame(graphics, offsetX + 30 + (2 + frameSizes[2][0]) * 4 - cursorPad,
						offsetY + 12 + frameSizes[0][3] - cursorPad, frameSizes[2][0] + cursorPad * 2,
						frameSizes[2][1] + cursorPad * 2);
			} else if (cursor == 4) {
				drawHighlightFrame(graphics, offsetX + 30 + (2 + frameSizes[2][0]) * 4 - cursorPad,
						offsetY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 2 - cursorPad,
						frameSizes[2][0] + cursorPad * 2, frameSizes[2][1] + cursorPad * 2);
			}
			if (targetItem != null) {
				graphics.setClip(offsetX + 30 + 2 + (2 + frameSizes[2][0]) * 2,
						offsetY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]), frameSizes[12][2], frameSizes[12][3]);
				// The icon sheet holds one icon per row. The clip above exposes a single cell, and
				// the sheet is shifted up by getGrade cell heights so that row lands in it. For
				// getGrade 3 and 16-pixel cells the sheet is drawn 48 pixels higher.
				graphics.drawImage(images[12], offsetX + 30 + 2 + (2 + frameSizes[2][0]) * 2,
						offsetY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]) - targetItem.getGrade() * frameSizes[12][3],
						4 | 0x10);
			}
			if (materialMiddle != null) {
				graphics.setClip(offsetX + 30 + 2 + (2 + frameSizes[2][0]) * 4,
						offsetY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]),
						frameSizes[12][2] + (2 + frameSizes[2][1]), frameSizes[12][3]);
				graphics.drawImage(images[12], offsetX + 30 + 2 + (2 + frameSizes[2][0]) * 4,
						offsetY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]) - materialMiddle.getGrade() * frameSizes[12][3],
						4 | 0x10);
			}
			if (materialTop != null) {
				graphics.setClip(offsetX + 30 + 2 + (2 + frameSizes[2][0]) * 4, offsetY + 12 + 2 + frameSizes[0][3],
						frameSizes[12][2], frameSizes[12][3]);
				graphics.drawImage(images[12], offsetX + 30 + 2 + (2 + frameSizes[2][0]) * 4,
						offsetY + 12 + 2 + frameSizes[0][3] - materialTop.getGrade() * frameSizes[12][3], 4 | 0x10);
			}
			if (materialBottom != null) {
				graphics.setClip(offsetX + 30 + 2 + (2 + frameSizes[2][0]) * 4,
						offsetY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 2, frameSizes[12][2], frameSizes[12][3]);
				graphics.drawImage(images[12], offsetX + 30 + 2 + (2 + frameSizes[2][0]) * 4,
						offsetY + 12 + 2 + frameSizes[0][3] - materialBottom.getGrade() * frameSizes[12][3]
								+ (2 + frameSizes[2][1]) * 2, 4 | 0x10);
			}
			// Without a target the panel scrolls the hint text. Once a target is set, it shows the
			// recipe, marked with the result of the last attempt.
			if (targetItem == null) {
				graphics.setClip(offsetX + 2, offsetY + 94, 172, 90);
				UiRenderer.textColor = 0;
				UiRenderer.drawWrappedTextRightPlain(GameCore.graphics, forgeHint, scroll, offsetX + 2 + 5, offsetY + 94, 162, 90);
			} else {
				targetItem.drawStatsWithEquipment(graphics, offsetX + 2, offsetY + 101, materialBottom, materialTop, materialMiddle,
						lastSucceeded);
			}
			drawSoftKeys(graphics, 1);
			// Key 64 steps the cursor down towards 0. From the top or bottom material slot it
			// jumps straight to the target slot. Key 4 steps up but never past 2, the middle slot.
			if (GameCanvas.isRepeatFired(64)) {
				if (cursor <= 2) {
					if (--cursor < 0) {
						cursor = 0;
					}
				} else if (cursor <= 3) {
					cursor = 1;
				} else if (cursor <= 4) {
					cursor = 1;
				}
			} else if (GameCanvas.isRepeatFired(4)) {
				if (cursor <= 2 && ++cursor >= 2) {
					cursor = 2;
				}
			} else if (GameCanvas.isRepeatFired(1)) {
				// As drawn, slot 3 sits above slot 2 and slot 4 below it. Key 1 and key 16 move
				// only within this material column.
				if (cursor == 2) {
					++cursor;
				} else if (cursor == 4) {
					cursor -= 2;
				}
			} else if (GameCanvas.isRepeatFired(16)) {
				if (cursor == 2) {
					cursor += 2;
				} else if (cursor == 3) {
					--cursor;
				}
			} else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					// Leaving the screen returns every placed item to the inventory
					if (targetItem != null) {
						this.addItem(targetItem);
					}
					if (materialMiddle != null) {
						this.addItem(materialMiddle);
					}
					if (materialTop != null) {
						this.addItem(materialTop);
					}
					if (materialBottom != null) {
						this.addItem(materialBottom);
					}
					done = 1;
				}
			} else if (cursor == 0 && targetItem != null && materialBottom != null && materialTop != null
					&& materialMiddle != null) {
				// A level-10 target is refused with message 2 before the price screen appears.
				if (targetItem.getLevel() == 10) {
					showNotice(graphics, 2);
				} else if (this.runForgePriceDialog(graphics, targetItem)) {
					if (GameCore.currentMap.currentSprite.canAfford(Actor.forgePrice(targetItem))) {
						// The price runForgePriceDialog showed pays for the attempt, whatever its outcome.
						GameCore.currentMap.currentSprite.addGold(-Actor.forgePrice(targetItem));
						if (GameUtils.randomRange(0, 100) < GameCore.currentMap.currentSprite.forgeChance(targetItem)) {
							if (runLoadingBar(graphics)) {
								forgeItem(targetItem, materialBottom, materialTop, materialMiddle);
								materialBottom = null;
								materialTop = null;
								materialMiddle = null;
								lastSucceeded = true;
								this.addItem(targetItem);
								drawItemPanel(graphics, targetItem, true);
								targetItem = null;
							}
						} else if (runLoadingBar(graphics)) {
							materialBottom = null;
							materialTop = null;
							materialMiddle = null;
							lastSucceeded = false;
							this.addItem(targetItem);
							drawItemPanel(graphics, targetItem, false);
							targetItem = null;
						}
					} else {
						GameCore.handleSmsPrompt(GameCore.graphics, 2);
						// After the purchase prompt the balance is checked again. If it is still
						// short, nothing changes and all four items stay in their slots.
						if (GameCore.currentMap.currentSprite.canAfford(Actor.forgePrice(targetItem))) {
							GameCore.currentMap.currentSprite.addGold(-Actor.forgePrice(targetItem));
							if (GameUtils.randomRange(0, 100) < GameCore.currentMap.currentSprite.forgeChance(targetItem)) {
								if (runLoadingBar(graphics)) {
									lastSucceeded = true;
									forgeItem(targetItem, materialBottom, materialTop, materialMiddle);
									drawItemPanel(graphics, targetItem, true);
									this.addItem(targetItem);
									materialBottom = null;
									materialTop = null;
									materialMiddle = null;
									targetItem = null;
								}
							} else {
								lastSucceeded = false;
								drawItemPanel(graphics, targetItem, false);
								this.addItem(targetItem);
								materialBottom = null;
								materialTop = null;
								materialMiddle = null;
								targetItem = null;
							}
						}
					}
				}
			} else if (cursor == 0 && targetItem != null
					&& (materialBottom == null || materialTop == null || materialMiddle == null)) {
				showNotice(graphics, 4);
			} else if (cursor == 0 && targetItem == null) {
				showNotice(graphics, 14);
			} else {
				// Each slot branch first returns the slot's current item to the inventory, then
				// lets the player choose a replacement.
				Hero[] availableItems = this.filterItems(cursor);
				// Choosing any slot clears the last result, so the recipe panel no longer shows
				// the previous outcome.
				lastSucceeded = false;
				if (cursor == 1) {
					if (targetItem != null) {
						this.addItem(targetItem);
					}
					if (availableItems == null) {
						showNotice(graphics, 7);
					}
					// If nothing is chosen, the old item stays in the slot. The consumeItem below
					// takes it out again, balancing the addItem above, so the inventory ends where
					// it started.
					Hero selectedItem = this.chooseItem(graphics, availableItems);
					if (selectedItem != null) {
						targetItem = selectedItem;
					}
					if (targetItem != null) {
						this.consumeItem(targetItem, 1);
					}
				} else if (cursor == 2) {
					if (materialMiddle != null) {
						this.addItem(materialMiddle);
					}
					if (availableItems == null) {
						showNotice(graphics, 3);
					}
					Hero selectedItem = this.chooseItem(graphics, availableItems);
					if (selectedItem != null) {
						materialMiddle = selectedItem;
					}
					if (materialMiddle != null) {
						this.consumeItem(materialMiddle, 1);
					}
				} else if (cursor == 3) {
					if (materialTop != null) {
						this.addItem(materialTop);
					}
					if (availableItems == null) {
						showNotice(graphics, 3);
					}
					Hero selectedItem = this.chooseItem(graphics, availableItems);
					if (selectedItem != null) {
						materialTop = selectedItem;
					}
					if (materialTop != null) {
						this.consumeItem(materialTop, 1);
					}
				} else if (cursor == 4) {
					if (materialBottom != null) {
						this.addItem(materialBottom);
					}
					if (availableItems == null) {
						showNotice(graphics, 3);
					}
					Hero selectedItem = this.chooseItem(graphics, availableItems);
					if (selectedItem != null) {
						materialBottom = selectedItem;
					}
					if (materialBottom != null) {
						this.consumeItem(materialBottom, 1);
					}
				}
			}
			// Each frame ends by presenting the buffer, clearing key state and pausing 80 ms, so
			// the loop runs at no more than about 12 frames a second.
			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.resetKeys();
			GameCore.waitMillis(80L);
		}
	}

	/**
	 * Progress rises by 2 per frame, so the bar fills in 50 frames, roughly 4 seconds with the 80
	 * ms pause. Keys pressed before it is full are discarded. It closes by itself the frame after
	 * reaching 100 and always returns true.
	 */
	private boolean runLoadingBar(final Graphics graphics) {
		int done = 0;
		int progress = 0;
		while (done == 0) {
			GameCanvas.advanceFrame();
			drawFrame(graphics, offsetX + 15, offsetY + 50, 146, 108,
					colorHighlight);
			drawBanner(graphics, offsetX + 15 + 53, offsetY + 50 + 19,
					50, 10);
			graphics.setClip(offsetX + 15 + 15 + 58
					- frameSizes[4][2] / 2, offsetY + 50 + 15,
					frameSizes[27][2], frameSizes[27][3]);
			graphics.drawImage(images[27],
					offsetX + 15 + 15 + 58, offsetY + 50 + 10
							- 10 * frameSizes[27][3] + 5,
					1 | 16);
			if (progress < 100) {
				progress += 2;
				graphics.setClip(offsetX + 15 + 15, offsetY + 50 + 50,
						118, 12);
				graphics.setColor(0);
				graphics.drawRect(offsetX + 15 + 15,
						offsetY + 50 + 50, 116, 3);
				graphics.setColor(16711680);
				// Fill width scales progress 0..100 to 0..114 pixels. At 50 the bar is 57 pixels
				// wide.
				graphics.fillRect(offsetX + 15 + 15 + 1, offsetY + 50
						+ 50 + 1, progress * 114 / 100, 2);
				drawBanner(graphics, offsetX + 15 + 38,
						offsetY + 50 + 59, 78, 16);
				graphics.setClip(offsetX + 15 + 38,
						offsetY + 50 + 59, 78, 26);
				putNumber(graphics, images[41],
						offsetX + 88 + 11, offsetY + 50 + 63,
						11, 41);
				putLongNumber(graphics, offsetX + 15 + 15,
						offsetY + 50 + 63, progress, 10);
			} else {
				done = 1;
			}
			if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					if (progress >= 100) {
						done = 1;
					}
					GameCanvas.resetKeys();
				}
			} else {
				if (progress >= 100) {
					done = 1;
				}
				GameCanvas.resetKeys();
			}
			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.resetKeys();
			GameCore.waitMillis(80L);
		}
		return true;
	}

	/**
	 * Blocks until select, key 256 or the action key is pressed. On success it shows a full-width
	 * panel with the item detail. Otherwise it shows a smaller panel with a different frame of
	 * images[19].
	 */
	private void drawItemPanel(final Graphics graphics, final Hero item, final boolean success) {
		int done = 0;
		while (done == 0) {
			GameCanvas.advanceFrame();
			if (success) {
				drawFrame(graphics, offsetX, offsetY + 50, 176, 158,
						colorHighlight);
				drawDialogSoftKeys(graphics, offsetX, offsetY + 50,
						176, 158);
				graphics.setClip(offsetX + 15 + 15 - 5,
						offsetY + 50 + 5, frameSizes[19][2],
						frameSizes[19][3]);
				graphics.drawImage(images[19],
						offsetX + 15 + 15 - 5, offsetY + 50 + 5,
						4 | 16);
				graphics.setClip(offsetX + 15 + 15
						+ frameSizes[19][2] - 5, offsetY + 50 + 5,
						frameSizes[19][2], frameSizes[19][3]);
				graphics.drawImage(images[19], offsetX + 15 + 15
						+ frameSizes[19][2] - 3, offsetY + 50 + 5
						- frameSizes[19][3], 4 | 16);
				item.drawInfo(graphics, offsetX, offsetY + 50 + 45
						+ 15);
			} else {
				drawFrame(graphics, offsetX + 15, offsetY + 50, 146, 108,
						colorHighlight);
				drawDialogSoftKeys(graphics, offsetX + 15, offsetY + 50, 146, 108);
				graphics.setClip(offsetX + 15 + 15 - 5,
						offsetY + 50 + 5, frameSizes[19][2],
						frameSizes[19][3]);
				graphics.drawImage(images[19],
						offsetX + 15 + 15 - 5, offsetY + 50 + 5,
						4 | 16);
				graphics.setClip(offsetX + 15 + 15
						+ frameSizes[19][2] - 5, offsetY + 50 + 5,
						frameSizes[19][2], frameSizes[19][3]);
				graphics.drawImage(images[19], offsetX + 15 + 15
						+ frameSizes[19][2] - 5, offsetY + 50 + 5
						- frameSizes[19][3] * 2, 4 | 16);
			}
			if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					done = 1;
				}
			} else {
				done = 1;
				GameCanvas.resetKeys();
			}
			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.resetKeys();
			GameCore.waitMillis(80L);
		}
	}

	/**
	 * Shows the item's price and waits. It returns true only for select or key 256. The action key
	 * closes it with false, and the combine is then skipped.
	 */
	private boolean runForgePriceDialog(final Graphics graphics, final Hero item) {
		int done = 0;
		boolean confirmed = false;
		while (done == 0) {
			GameCanvas.advanceFrame();
			drawFrame(graphics, offsetX + 15, offsetY + 50, 146, 108, colorHighlight);
			drawBanner(graphics, offsetX + 15 + 18, offsetY + 50 + 14, 122, 20);
			drawBanner(graphics, offsetX + 15 + 18, offsetY + 50 + 50, 50, 20);
			graphics.setClip(offsetX + 15 + 18, offsetY + 50 + 14, 122, 25);
			GameCore.canvas.drawTransformedImage(images[4], 0, 0, frameSizes[4][2], frameSizes[4][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 18, offsetY + 50 + 14, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[4], 0, frameSizes[4][3], frameSizes[4][2], frameSizes[4][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 18 + frameSizes[4][2], offsetY + 50 + 14, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[4], 0, frameSizes[4][3] * 2, frameSizes[4][2], frameSizes[4][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 18 + frameSizes[4][2] * 2, offsetY + 50 + 14, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[4], 0, frameSizes[4][3] * 3, frameSizes[4][2], frameSizes[4][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 18 + frameSizes[4][2] * 3, offsetY + 50 + 14, 4 | 16);
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setColor(16777215);
			GameCore.drawAlignedDefault(graphics, statLabels[moneyLabelIndex], offsetX + 15 + 23 + 10 - 10, offsetY + 50 + 54, 4 | 16);
			drawBanner(graphics, offsetX + 15 + 73, offsetY + 50 + 50, 65, 20);
			GameCore.canvas.drawTransformedImage(images[29], 0, 0, frameSizes[29][2], frameSizes[29][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 72, offsetY + 50 + 53, 4 | 16);
			putLongNumber(graphics, offsetX + 15 + 95, offsetY + 50 + 56, Actor.forgePrice(item), 1);
			drawDialogSoftKeys(graphics, offsetX + 15, offsetY + 50, 146, 108);
			if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					done = 1;
				}
			} else {
				confirmed = true;
				done = 1;
				GameCanvas.resetKeys();
			}
			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.resetKeys();
			GameCore.waitMillis(80L);
		}
		return confirmed;
	}

	/**
	 * Lists tasks five rows at a time, with scrollOffset as the index of the first visible row.
	 * Returns true only when a task was completed during this call.
	 */
	public boolean runTaskList(final Graphics graphics) {
		int leave = 0;
		int cursor = 0;
		int scrollOffset = 0;
		boolean completed = false;

		while (leave == 0) {
			GameCanvas.advanceFrame();
			drawHud(graphics, false);
			drawIndicator(graphics, offsetX + 88, offsetY, 3);
			drawSoftKeys(graphics, 1);
			for (int row = 0; row < 5; row++) {
				drawFrame(graphics, offsetX + 15, offsetY + 15 + frameSizes[0][3] + 29 * row, 146, 27, colorHighlight);
			}
			if (listedTaskIds != null) {
				for (int index = 0; index < listedTaskIds.length; index++) {
					if (index >= scrollOffset && index < 5 + scrollOffset) {
						if (cursor == index) {
							graphics.setColor(16711680);
						} else {
							graphics.setColor(0);
						}
						// Entries of -1 are left blank but still take a row and a cursor position.
						if (listedTaskIds[index] != -1) {
							graphics.setClip(offsetX + 15, offsetY + 15 + frameSizes[0][3] + 29 * (index - scrollOffset), 146, 27);
							// A count of zero is shown as a placeholder instead of the number.
							String count = GameCore.tables.getQuestLevel(listedTaskIds[index]) == 0 ? "\uff1f\uff1f"
									: "" + GameCore.tables.getQuestLevel(listedTaskIds[index]);
							GameCore.drawAlignedDefault(graphics, GameCore.tables.getQuestString(listedTaskIds[index]) + "　等级" + count,
									offsetX + 15 + 5, offsetY + 15 + frameSizes[0][3] + 29 * (index - scrollOffset) + 4, 16 | 4);
						}
					}
				}
			}
			// Checking both just-pressed and held lets the cursor keep moving while the key is
			// held.
			if (!GameCanvas.isKeyJustPressed(1) && !GameCanvas.isKeyHeld(1)) {
				if (!GameCanvas.isKeyJustPressed(16) && !GameCanvas.isKeyHeld(16)) {
					if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
						if (GameCanvas.isActionKeyPressed()) {
							leave = 1;
						}
					} else {
						// Any select press closes the list. The task is completed only if the
						// cursor is on a real entry and canUseItem allows it.
						if (listedTaskIds != null && cursor < listedTaskIds.length && canUseItem(listedTaskIds[cursor])) {
							// These are stored before the reward is handed out, so they describe
							// the task just completed.
							lastTaskId = listedTaskIds[cursor];
							lastTaskTarget = GameCore.tables.getQuestCount(listedTaskIds[cursor]);
							UiRenderer.showTitledTip(GameCore.graphics, GameCore.tables.getQuestString(listedTaskIds[cursor]) + "完成任务|" + claimSpecialReward(listedTaskIds[cursor]), 100);
							GameCore.hud.addCounter(listedTaskIds[cursor], 200);
							Hero reward = new Hero();
							reward.initFromId(GameCore.tables.getQuestTarget(listedTaskIds[cursor]));
							removeAmount(reward, GameCore.tables.getQuestCount(listedTaskIds[cursor]));
							removePendingId(listedTaskIds[cursor]);
							completed = true;
						}
						leave = 1;
						--cursor;
						if (cursor < 0) {
							cursor = 0;
						}
						GameCanvas.resetKeys();
					}
				} else {
					++cursor;
					// With a null or empty list the cursor is pushed back to 0.
					if (listedTaskIds != null && cursor >= listedTaskIds.length) {
						--cursor;
					} else if (listedTaskIds == null) {
						--cursor;
					}
					// Scroll one row once the cursor moves past the fifth visible row.
					if (cursor >= scrollOffset + 5) {
						++scrollOffset;
					}
				}
			} else {
				--cursor;
				if (cursor < 0) {
					++cursor;
				}
				// Moving above the first visible row scrolls the window back by one.
				if (cursor < scrollOffset) {
					--scrollOffset;
				}
			}
			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.resetKeys();
			GameCore.waitMillis(80L);
		}
		return completed;
	}

    public static int bossBarHp = 0x320;
    public static int colorDark = 0x435A61;
    public static int colorMid = 0x141D23;
    public static int colorShadow = 0x1E363D;
    public static int colorHighlight = 0x4D676F;
    public static int accentColor = 0x80B16;
    public static int bufferSize = 0x4D;
    // 176x208 布局在屏幕中居中时的左上角
    public static final int DEF_POS_START_X = (GameCanvas.screenWidth - 176) / 2;
    /**
     * Computed once when Hud is first loaded, so GameCanvas.screenWidth and screenHeight must
     * already be set by then. A 240x320 screen gives a start of (32, 56).
     */
    public static final int DEF_POS_START_Y = (GameCanvas.screenHeight - 208) / 2;
    public static int pageIndex;
    public int[] shopItemIds = new int[0];
    /**
     * 列表每页显示的行数
     */
    public int rowCount = 3;
    /**
     * stageData entries equal to this value are ignored by canUseItem and canUseSlot.
     */
    public static int doneValue = -20;

    public boolean canUseItem(int entryId) {
        boolean found = false;
        // Returns true only for a quest entry whose stageData is not doneValue, and only when some
        // held item matches its type with rank at least countOf. A null item list gives false.
        if (GameCore.tables.getQuestKind(entryId) == ResourceTables.KIND_QUEST && GameCore.stageData[entryId] != doneValue) {
            if (Hud.items == null) {
                return found;
            }

            int index;
            for (index = 0; index < Hud.items.length; ++index) {
                if (Hud.items[index].getTypeId() == GameCore.tables.getQuestTarget(entryId) && Hud.items[index].getCount() >= GameCore.tables.getQuestCount(entryId)) {
                    return true;
                }
            }

            return found;
        }

        return found;
    }

    /**
     * Applies the same test as canUseItem.
     */
    public boolean canUseSlot(int entryId) {
        boolean found = false;
        if (GameCore.tables.getQuestKind(entryId) == ResourceTables.KIND_QUEST && GameCore.stageData[entryId] != doneValue) {
            if (Hud.items == null) {
                return found;
            }

            int index;
            for (index = 0; index < Hud.items.length; ++index) {
                if (Hud.items[index].getTypeId() == GameCore.tables.getQuestTarget(entryId) && Hud.items[index].getCount() >= GameCore.tables.getQuestCount(entryId)) {
                    return true;
                }
            }

            return found;
        }

        return found;
    }

    public void showTaskOffers(Graphics g) {
        int done = 0;
        int selected = 0;
        int top = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawHud(g, false);
            this.drawIndicator(g, Hud.DEF_POS_START_X + 88, Hud.DEF_POS_START_Y, 2);
            this.drawSoftKeys(g, 6);
            for (int i = 0; i < 5; ++i) {
                drawFrame(g, Hud.DEF_POS_START_X + 15, Hud.DEF_POS_START_Y + 15 + Hud.frameSizes[0][3] + 0x1D * i, 0x88, 27,
                        Hud.colorHighlight);
            }

            if (this.listedTaskIds != null) {
                for (int index = 0; index < this.listedTaskIds.length; ++index) {
                    // Five rows are visible starting at top. They sit 29 pixels apart with
                    // 27-pixel frames, leaving a 2-pixel gap. Entries equal to -1 are neither
                    // drawn nor openable.
                    if (index >= top && index < 5 + top && this.listedTaskIds[index] != -1) {
                        g.setClip(Hud.DEF_POS_START_X + 15,
                                Hud.DEF_POS_START_Y + 15 + Hud.frameSizes[0][3] + 0x1D * (index - top),
                                146, 27);
                        if (selected == index) {
                            // Red marks the selected row and black the others.
                            g.setColor(16711680);
                        } else {
                            g.setColor(0);
                        }

                        String levelText = "";
                        // A quantity of 0 shows as "？？" instead of a level.
                        if (GameCore.tables.getQuestLevel(this.listedTaskIds[index]) == 0) {
                            levelText = "？？";
                        } else {
                            levelText = new StringBuffer().append(levelText).append(GameCore.tables.getQuestLevel(this.listedTaskIds[index])).toString();
                        }

                        GameCore.drawAlignedDefault(g,
                                new StringBuffer().append(GameCore.tables
                                        .getQuestString(this.listedTaskIds[index])).append("　等级").append(levelText).toString(),
                                Hud.DEF_POS_START_X + 15 + 5,
                                Hud.DEF_POS_START_Y + 15 + Hud.frameSizes[0][3] + 0x1D * (index - top)
                                        + 4,
                                0x10 | 4);
                    }
                }
            }

            this.drawSlider(g, Hud.DEF_POS_START_X + 176 - 30 + 15,
                    Hud.DEF_POS_START_Y + 15 + 15, 135, selected,
                    this.listedTaskIds == null ? 1 : this.listedTaskIds.length, Hud.colorHighlight);
            if (GameCanvas.isRepeatFired(1)) {
                --selected;
                if (selected < 0) {
                    ++selected;
                }

                // Keeps top <= selected < top + 5. top moves one row per press, matching the
                // one-step move of selected.
                if (selected < top) {
                    --top;
                }
            } else if (GameCanvas.isRepeatFired(16)) {
                if (this.listedTaskIds != null) {
                    ++selected;
                    if (selected >= this.listedTaskIds.length) {
                        --selected;
                    }

                    if (selected >= top + 5) {
                        ++top;
                    }
                }
            } else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    done = 1;
                }
            } else {
                if (this.listedTaskIds != null && selected < this.listedTaskIds.length && this.listedTaskIds[selected] != -1) {
                    this.runTaskDetail(g, selected, this.listedTaskIds, true);
                }

                // After the detail view returns, the selection steps back one row, but never below
                // 0, and the window follows it as it does for the up key.
                --selected;
                if (selected < 0) {
                    selected = 0;
                }
                if (selected < top) {
                    --top;
                }

                GameCanvas.resetKeys();
            }

            // Each pass ends by clearing key state, requesting a repaint and sleeping 80 ms, so
            // the menu polls about twelve times a second.
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }
    }

    /**
     * Categories map to tests as follows: 1 is basic, 2–4 charm, 5–6 minor, 7 type 4 and 8 type 5.
     * Any other value, or a null item list, yields null.
     */
    private Hero[] filterItems(int category) {
        if (Hud.items == null) {
            return null;
        }

        int count = 0;
        Hero[] result = null;
        if (category == 1) {
            int index;
            for (index = 0; index < Hud.items.length; ++index) {
                if (this.isBasicType(Hud.items[index].getTypeId())) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (index = 0; index < Hud.items.length; ++index) {
                if (this.isBasicType(Hud.items[index].getTypeId())) {
                    // Both passes use the same predicate, so the copy fills exactly count entries.
                    // When nothing matches, result stays null and the copy pass writes nothing, so
                    // callers get null rather than an empty array.
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        } else if (category == 2 || category == 3 || category == 4) {
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.isCharm(Hud.items[index].getTypeId())) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.isCharm(Hud.items[index].getTypeId())) {
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        } else if (category == 5 || category == 6) {
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.isMinorType(Hud.items[index].getTypeId())) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.isMinorType(Hud.items[index].getTypeId())) {
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        } else if (category == 7) {
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.hasType(Hud.items[index].getTypeId(), 4)) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.hasType(Hud.items[index].getTypeId(), 4)) {
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        } else if (category == 8) {
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.hasType(Hud.items[index].getTypeId(), 5)) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.hasType(Hud.items[index].getTypeId(), 5)) {
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        }

        return result;
    }

    private Hero chooseItem(Graphics g, Hero[] list) {
        if (list == null) {
            return null;
        }

        int startX = Hud.DEF_POS_START_X + 20;
        // Each cell is the slot frame width plus a 2-pixel gap; for example, a 24-pixel frame
        // gives a 26-pixel step.
        int cellWidth = 2 + Hud.frameSizes[2][0];
        int startY = Hud.DEF_POS_START_Y + 12 + Hud.frameSizes[0][3] - 10;
        int cellHeight = 2 + Hud.frameSizes[2][1];
        boolean done = false;
        int selected = 0;
        int topRow = 0;
        this.drawHud(g, false);
        while (!done) {
            GameCanvas.advanceFrame();
            this.drawHud(g, false);
            drawFrame(g, Hud.DEF_POS_START_X + 2, Hud.DEF_POS_START_Y + 5, 0xac, 0xb7,
                    Hud.colorHighlight);
            this.drawBanner(g, Hud.DEF_POS_START_X + 12, Hud.DEF_POS_START_Y + 10,
                    160, 74);
            this.drawSoftKeys(g, 1);
            this.drawSlider(g, Hud.DEF_POS_START_X + 2 + 176 - 4
                            - 15,
                    Hud.DEF_POS_START_Y + 10, 74, selected / 6, 6, Hud.colorHighlight);
            // 6 列的格子，一次显示 3 行
            for (int slot = 0; slot < 36; ++slot) {
                // Six columns by six rows make 36 slots, three of which are visible starting at
                // topRow. The upper bound also admits slot (topRow + 3) * 6, but no row branch
                // below matches it, so that slot draws nothing.
                if (slot <= (topRow + 3) * 6 && slot >= topRow * 6) {
                    if (slot / 6 == 0 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(g, startX + cellWidth * (slot - 6 * topRow) - 5, startY, Hud.frameSizes[2][0],
                                    Hud.frameSizes[2][1]);
                        }

                        g.setClip(startX + cellWidth * (slot - 6 * topRow) - 5, startY, Hud.frameSizes[2][0], Hud.frameSizes[2][1]);
                        // Anchor 4 | 0x10 is LEFT | TOP in MIDP Graphics.
                        g.drawImage(Hud.images[2], startX + cellWidth * (slot - 6 * topRow) - 5, startY, 4 | 0x10);
                    } else if (slot / 6 == 1 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(g, startX + cellWidth * (slot - 6 * (topRow + 1)) - 5,
                                    startY + cellHeight * 1, Hud.frameSizes[2][0], Hud.frameSizes[2][1]);
                        }

                        g.setClip(startX + cellWidth * (slot - 6 * (topRow + 1)) - 5, startY + cellHeight * 1, Hud.frameSizes[2][0],
                                Hud.frameSizes[2][1]);
                        g.drawImage(Hud.images[2], startX + cellWidth * (slot - 6 * (topRow + 1)) - 5, startY + cellHeight * 1,
                                4 | 0x10);
                    } else if (slot / 6 == 2 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(g, startX + cellWidth * (slot - 6 * (topRow + 2)) - 5,
                                    startY + cellHeight * 2, Hud.frameSizes[2][0], Hud.frameSizes[2][1]);
                        }

                        g.setClip(startX + cellWidth * (slot - 6 * (topRow + 2)) - 5, startY + cellHeight * 2, Hud.frameSizes[2][0],
                                Hud.frameSizes[2][1]);
                        g.drawImage(Hud.images[2], startX + cellWidth * (slot - 6 * (topRow + 2)) - 5, startY + cellHeight * 2,
                                4 | 0x10);
                    }

                    if (Hud.items != null && slot < list.length) {
                        if (slot < 6 * (topRow + 1)) {
                            g.setClip(startX + 2 + cellWidth * (slot - 6 * topRow) - 5, startY + 2,
                                    Hud.frameSizes[12][2], Hud.frameSizes[12][3]);
                            g.drawImage(Hud.images[12], startX + 2 + cellWidth * (slot - 6 * topRow) - 5,
                                    startY + 2 - list[slot].getGrade() * Hud.frameSizes[12][3], 4 | 0x10);
                            // The rank number is drawn only on equippable types.
                            if (this.isEquippable(list[slot].getTypeId())) {
                                Hud.putSmallNumber(g, startX + 2 + cellWidth * (slot - 6 * topRow) - 5, startY + 2,
                                        list[slot].getCount(), 1);
                            }
                        } else if (slot < 6 * (topRow + 2)) {
                            g.setClip(startX + 2 + cellWidth * (slot - 6 - 6 * topRow) - 5, startY + 2 + cellHeight * 1,
                                    Hud.frameSizes[12][2], Hud.frameSizes[12][3]);
                            g.drawImage(Hud.images[12], startX + 2 + cellWidth * (slot - 6 - 6 * topRow) - 5,
                                    startY + 2 + cellHeight * 1 - list[slot].getGrade() * Hud.frameSizes[12][3], 4 | 0x10);
                            if (this.isEquippable(list[slot].getTypeId())) {
                                Hud.putSmallNumber(g, startX + 2 + cellWidth * (slot - 6 - 6 * topRow) - 5, startY + 2 + cellHeight * 1,
                                        list[slot].getCount(), 1);
                            }
                        } else if (slot < 6 * (topRow + 3)) {
                            g.setClip(startX + 2 + cellWidth * (slot - 12 - 6 * topRow) - 5, startY + 2 + cellHeight * 2,
                                    Hud.frameSizes[12][2], Hud.frameSizes[12][3]);
                            g.drawImage(Hud.images[12], startX + 2 + cellWidth * (slot - 12 - 6 * topRow) - 5,
                                    startY + 2 + cellHeight * 2 - list[slot].getGrade() * Hud.frameSizes[12][3], 4 | 0x10);
                            if (this.isEquippable(list[slot].getTypeId())) {
                                Hud.putSmallNumber(g, startX + 2 + cellWidth * (slot - 12 - 6 * topRow) - 5, startY + 2 + cellHeight * 2,
                                        list[slot].getCount(), 1);
                            }
                        }
                    }
                }
            }

            // The card for the item under the cursor appears below the grid; empty slots show no
            // card.
            if (list != null && selected < list.length && list[selected] != null) {
                list[selected].drawInfo(g, Hud.DEF_POS_START_X + 2,
                        Hud.DEF_POS_START_Y + 5 + 105);
            }

            this.drawInfoBar(g);
            if (GameCanvas.isRepeatFired(64)) {
                --selected;
                if (selected < 0) {
                    selected = 0;
                }

                if (selected < topRow * 6) {
                    --topRow;
                }
            } else if (GameCanvas.isRepeatFired(4)) {
                ++selected;
                if (selected >= 36) {
                    selected = 35;
                }

                // Scrolls only when a right move wraps into column 0 of the row below the visible
                // three. Since selected is capped at 35, topRow stays within 0..3.
                if (selected >= (topRow + 3) * 6 && selected % 6 == 0) {
                    ++topRow;
                }
            } else if (GameCanvas.isRepeatFired(1)) {
                // Up moves a whole row. A move above row 0 is undone rather than clamped to column
                // 0.
                selected -= 6;
                if (selected < 0) {
                    selected += 6;
                }

                if (selected < topRow * 6) {
                    --topRow;
                }

                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(16)) {
                selected += 6;
                if (selected >= 36) {
                    selected -= 6;
                }

                if (selected >= (topRow + 3) * 6) {
                    ++topRow;
                }
            } else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    done = true;
                    GameCanvas.resetKeys();
                }
            } else if (selected < list.length) {
                GameCanvas.resetKeys();
                GameCanvas.resetKeys();
                return list[selected];
            }

            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }

        return null;
    }

    public void showShop(Graphics g) {
        boolean done = false;
        int top = 0;
        int selected = 0;
        this.drawHud(g, false);
        int panelX = Hud.DEF_POS_START_X + 2;
        int panelY = Hud.DEF_POS_START_Y + 20;
        while (!done) {
            GameCanvas.advanceFrame();
            this.drawHud(g, false);
            this.drawFrame(g, panelX, panelY, 152, 94, Hud.colorHighlight);
            this.drawSlider(g, panelX + 176 - 4 - 10, panelY, 90, selected, this.shopItemIds.length,
                    Hud.colorHighlight);
            this.drawFrame(g, panelX, panelY + 90 + 5, 172, 80, Hud.colorHighlight);
            this.drawIndicator(g, Hud.DEF_POS_START_X + 88,
                    Hud.DEF_POS_START_Y, 1);
            this.drawSoftKeys(g, 1);
            // This view needs shopItemIds to hold at least one entry, because
            // shopItemIds[selected] is read on every pass starting from index 0.
            this.drawItemStats(g, this.shopItemIds[selected], panelX, panelY + 90 + 5);
            for (int row = 0; row < 3; ++row) {
                g.setClip(Hud.DEF_POS_START_X + 10 + 6 - 2,
                        Hud.DEF_POS_START_Y + 10 + 2
                                + Hud.frameSizes[2][3] + 0x1D * row - 6,
                        Hud.frameSizes[2][2], Hud.frameSizes[2][3]);
                g.drawImage(Hud.images[2],
                        Hud.DEF_POS_START_X + 10 + 6 - 2,
                        Hud.DEF_POS_START_Y + 10 + 2
                                + Hud.frameSizes[2][3] + 0x1D * row - 6,
                        4 | 0x10);
            }

            for (int index = 0; index < this.shopItemIds.length; ++index) {
                if (index >= top && index < this.rowCount + top) {
                    this.drawBanner(g, panelX + 40, panelY + 5 + 0x1D * (index - top), 0x64, 25);
                    if (selected == index) {
                        this.drawHighlightFrame(g,
                                Hud.DEF_POS_START_X + 10 + 6 - 1,
                                Hud.DEF_POS_START_Y + 10 + 2
                                        + Hud.frameSizes[12][3] + 0x1D * (index - top) - 1,
                                Hud.frameSizes[12][2] + 2, Hud.frameSizes[12][3] + 2);
                    }

                    g.setColor(16711680);
                    g.setClip(panelX + 30,
                            Hud.DEF_POS_START_Y + 12 + Hud.frameSizes[0][3] + 0x1D * (index - top), 0x64,
                            0x1B);
                    this.drawRankLabel(g, this.shopItemIds[index], panelX + 40,
                            panelY - 3 + 0x1D * (index - top) + 12);
                    if (index < this.shopItemIds.length) {
                        if (index < this.rowCount * (top + 1)) {
                            g.setClip(
                                    Hud.DEF_POS_START_X + 10 + 6,
                                    Hud.DEF_POS_START_Y + 10 + 2
                                            + Hud.frameSizes[12][3] + 0x1D * (index - top),
                                    Hud.frameSizes[12][2], Hud.frameSizes[12][3]);
                            g.drawImage(Hud.images[12],
                                    Hud.DEF_POS_START_X + 10 + 6,
                                    Hud.DEF_POS_START_Y + 10 + 2
                                            + Hud.frameSizes[12][3] + 0x1D
                                            * (index - top) - GameCore.tables.getItemIconFrame(this.shopItemIds[index])
                                            * Hud.frameSizes[12][3],
                                    4 | 0x10);
                        }

                        this.drawInfoBar(g);
                    }
                }
            }

            if (GameCanvas.isRepeatFired(1)) {
                --selected;
                if (selected < 0) {
                    ++selected;
                }

                if (selected < top) {
                    --top;
                }
            } else if (GameCanvas.isRepeatFired(16)) {
                ++selected;
                if (selected >= this.shopItemIds.length) {
                    --selected;
                }

                // Keeps top <= selected < top + rowCount.
                if (selected >= top + this.rowCount) {
                    ++top;
                }
            } else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    done = true;
                }
            } else {
                // Select opens the purchase dialog for the selected entry, and the list stays open
                // afterwards.
                this.showBuyDialog(g, this.shopItemIds[selected]);
            }

            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }
    }

    private void drawRankLabel(Graphics g, int itemId, int x, int y) {
        // The clip is reset to the whole screen first because callers leave a row-sized clip set,
        // which would cut the text.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Ids up to 28 get a tier word picked from levelOf + 1; for example, levelOf 5 gives 6 and
        // "优良的". The label follows 38 pixels to the right. Higher ids only colour the label by
        // fixed id range, and ids past 54 fall back to the cyan used for the second tier.
        if (itemId <= 28) {
            if (GameCore.tables.getValueLevel(itemId) + 1 <= 3) {
                g.setColor(0xffffff);
                GameCore.drawAlignedDefault(g, "普通的", x, y, 0);
                GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId),
                        x + 38, y, 0);
            } else if (GameCore.tables.getValueLevel(itemId) + 1 <= 6) {
                g.setColor(0xf0ff);
                GameCore.drawAlignedDefault(g, "优良的", x, y, 0);
                GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId),
                        x + 38, y, 0);
            } else if (GameCore.tables.getValueLevel(itemId) + 1 <= 8) {
                g.setColor(0xf782f9);
                GameCore.drawAlignedDefault(g, "英雄的", x, y, 0);
                GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId),
                        x + 38, y, 0);
            } else {
                g.setColor(0xfdbf3b);
                GameCore.drawAlignedDefault(g, "史诗的", x, y, 0);
                GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId),
                        x + 38, y, 0);
            }
        } else if (itemId >= 29 && itemId <= 39) {
            g.setColor(0xffffff);
            GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId), x, y, 0);
        } else if (itemId >= 40 && itemId <= 45) {
            g.setColor(0xf0ff);
            GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId), x, y, 0);
        } else if (itemId >= 46 && itemId <= 49) {
            g.setColor(0xf782f9);
            GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId), x, y, 0);
        } else if (itemId >= 50 && itemId <= 54) {
            g.setColor(0xfdbf3b);
            GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId), x, y, 0);
        } else {
            g.setColor(0xf0ff);
            GameCore.drawAlignedDefault(g, GameCore.tables.getString(itemId), x, y, 0);
        }
    }

    private void showBuyDialog(Graphics g, int itemId) {
        boolean done = false;
        // quantity stays within 1..99.
        int quantity = 1;
        // 0: 选择数量, 1: 确认购买
        int step = 0;
        while (!done) {
            GameCanvas.advanceFrame();
            this.drawFrame(g, Hud.DEF_POS_START_X + 15,
                    Hud.DEF_POS_START_Y + 50, 0x92, 0x6c, Hud.colorHighlight);
            this.drawBanner(g, Hud.DEF_POS_START_X + 68,
                    Hud.DEF_POS_START_Y + 59,
                    50, 10);
            g.setClip(Hud.DEF_POS_START_X + 88 - 16,
                    Hud.DEF_POS_START_Y + 54 + 2,
                    Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
            // The image is anchored HCENTER | TOP at X + 88 while the clip starts 16 pixels to the
            // left, so the frame lines up when it is 32 pixels wide. It shows frame 6 of the
            // strip.
            g.drawImage(Hud.images[27], Hud.DEF_POS_START_X + 88,
                    Hud.DEF_POS_START_Y + 54 + 2 - 6 * Hud.frameSizes[27][3],
                    1 | 0x10);
            if (step == 0) {
                this.drawBanner(g, Hud.DEF_POS_START_X + 73, Hud.DEF_POS_START_Y + 88, 42, 15);
                Hud.putSmallNumber(g,
                        Hud.DEF_POS_START_X + 38 + 50 - 10 - 3,
                        Hud.DEF_POS_START_Y + 88 + 2,
                        quantity, 0);
                this.drawEdgeCaps(g,
                        Hud.DEF_POS_START_X + 38 + 50 - 10 + 5,
                        Hud.DEF_POS_START_Y + 88);
                this.drawBanner(g, Hud.DEF_POS_START_X + 39,
                        Hud.DEF_POS_START_Y + 112,
                        0x2b, 15);
                g.setClip(Hud.DEF_POS_START_X + 38 + 10 - 10,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40,
                        25, 13);
                g.setColor(0xffffff);
                GameCore.drawAlignedDefault(g, Hud.statLabels[Hud.moneyLabelIndex],
                        Hud.DEF_POS_START_X + 38 + 10 - 10,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40,
                        0x10 | 4);
                this.drawBanner(g, Hud.DEF_POS_START_X + 96,
                        Hud.DEF_POS_START_Y + 112, 0x3c, 15);
                Hud.putLongNumber(g,
                        Hud.DEF_POS_START_X + 68 + 40,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40 + 2,
                        quantity * GameCore.tables.getItemPrice(itemId), 1);
            } else {
                this.drawBanner(g, Hud.DEF_POS_START_X + 39,
                        Hud.DEF_POS_START_Y + 92,
                        0x2b, 15);
                g.setClip(Hud.DEF_POS_START_X + 38 + 10 - 10,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40 - 20,
                        25, 13);
                g.setColor(0xffffff);
                GameCore.drawAlignedDefault(g, Hud.statLabels[Hud.moneyLabelIndex],
                        Hud.DEF_POS_START_X + 38 + 10 - 10,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40 - 20,
                        0x10 | 4);
                this.drawBanner(g, Hud.DEF_POS_START_X + 96,
                        Hud.DEF_POS_START_Y + 92, 0x3c, 15);
                g.setClip(Hud.DEF_POS_START_X + 95,
                        Hud.DEF_POS_START_Y + 93,
                        Hud.frameSizes[29][2], Hud.frameSizes[29][3]);
                g.drawImage(Hud.images[29], Hud.DEF_POS_START_X + 95,
                        Hud.DEF_POS_START_Y + 93,
                        0x10 | 4);
                Hud.putLongNumber(g,
                        Hud.DEF_POS_START_X + 68 + 40,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40 + 2 - 20,
                        quantity * GameCore.tables.getItemPrice(itemId), 1);
            }

            this.drawDialogSoftKeys(g, Hud.DEF_POS_START_X + 15,
                    Hud.DEF_POS_START_Y + 50, 0x92, 0x6c);
            if (!GameCanvas.isKeyJustPressed(1) && !GameCanvas.isKeyHeld(1)) {
                if (!GameCanvas.isKeyJustPressed(16) && !GameCanvas.isKeyHeld(16)) {
                    if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                        // The action key leaves without buying in either step.
                        if (GameCanvas.isActionKeyPressed()) {
                            done = true;
                        }
                    } else if (step == 0) {
                        step = 1;
                    } else if (this.canAddItem(itemId, quantity) && GameCore.currentMap.currentSprite.getGold()
                            >= quantity * GameCore.tables.getItemPrice(itemId)) {
                        if (this.addItems(itemId, quantity, 0)) {
                            GameCore.currentMap.currentSprite.addGold(
                                    -quantity * GameCore.tables.getItemPrice(itemId));
                            this.showNotice(GameCore.graphics, 9);
                        }

                        done = true;
                    } else if (!this.canAddItem(itemId, quantity)) {
                        this.showNotice(GameCore.graphics, NOTICE_BAG_FULL);
                        done = true;
                    } else if (GameCore.currentMap.currentSprite.getGold()
                            < quantity * GameCore.tables.getItemPrice(itemId)) {
                        GameCore.handleSmsPrompt(GameCore.graphics, 2);
                        done = true;
                    }
                } else if (step == 0) {
                    --quantity;
                    if (quantity <= 1) {
                        quantity = 1;
                    }
                }
            } else if (step == 0) {
                // In step 0, up raises quantity to at most 99 and down lowers it to at least 1.
                // Step 1 ignores both keys.
                ++quantity;
                if (quantity >= 99) {
                    quantity = 99;
                }
            }

            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }
    }

    public void showCharacterMenu(Graphics g) {
        boolean done = false;
        while (!done) {
            GameCanvas.advanceFrame();
            // Repeats the tab menu until it returns -1 or GameCore.isLoaded is set.
            int result = this.runTabMenu(g);
            if (GameCore.isLoaded) {
                done = true;
            }

            if (result == -1) {
                done = true;
            }

            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }
    }

    /**
     * These offsets center the 176x208 layout; a 240 px wide screen gives originX 32, and narrower
     * screens give negative values.
     */
    public static final int originX = (GameCanvas.screenWidth - 176) / 2;
    public static final int originY = (GameCanvas.screenHeight - 208) / 2;
    public static int pageCount;
    /**
     * Tab indices matched in runTabMenu: 0 main menu, 1 equipment slots, 2 inventory, 3 task list,
     * 4 detail screen, 5 game state.
     */
    public int tabMainMenu = 0;
    public int tabEquipment = 1;
    private int tabInventory = 2;
    public int tabTasks = 3;
    public int tabDetail = 4;
    public int tabGameState = 5;

    /**
     * Modal list of six tabs. Returns the index left selected, or -1 when the action key closes
     * it. Stage.inScript stays true for the whole loop.
     */
    private int runTabMenu(Graphics graphics) {
        int selected = 0;
        int confirmed = 0;
        Stage.inScript = true;
        int openTab = 0;
        int repaintPending = 0;
        while (confirmed == 0) {
            GameCanvas.advanceFrame();
            // After the cursor moves, the overlay is repainted once on the next frame.
            if (repaintPending != 0) {
                GameCore.currentMap.paintScene(graphics);
                repaintPending = 0;
            }
            // openTab, set by the select key, opens the highlighted tab. Each sub-screen runs
            // between hud initialize and update, and the overlay is repainted after it returns.
            if (openTab != 0) {
                if (selected == this.tabMainMenu) {
                    GameCore.hud.initialize();
                    this.drawMainMenu(graphics);
                    GameCore.hud.update();
                } else if (selected == this.tabEquipment) {
                    GameCore.hud.initialize();
                    this.showEquipment(graphics);
                    GameCore.hud.update();
                } else if (selected == this.tabInventory) {
                    GameCore.hud.initialize();
                    this.runInventoryGrid(graphics);
                    GameCore.hud.update();
                    // Leaving the inventory with isLoaded set also closes this menu.
                    if (GameCore.isLoaded) {
                        confirmed = 1;
                    }
                } else if (selected == this.tabTasks) {
                    GameCore.hud.initialize();
                    this.runActiveTaskList(graphics);
                    GameCore.hud.update();
                } else if (selected == this.tabDetail) {
                    GameCore.hud.initialize();
                    this.runDetailScreen(graphics);
                    GameCore.hud.update();
                } else if (selected == this.tabGameState) {
                    GameCore.gameState.show(graphics);
                }
                openTab = 0;
                GameCore.currentMap.paintScene(graphics);
            } else {
                for (int i = 0; i < 6; ++i) {
                    if (selected == i) {
                        // Rows sit 22 px apart, starting at originY + 34. The highlighted row's
                        // bar is 70 px wide instead of 60.
                        this.drawLabelBar(graphics, GameCanvas.screenWidth - 60, originY + 34 + 22 * i, 70, true);
                        this.drawTabLabel(graphics, GameCanvas.screenWidth - 60, originY + 34 + 22 * i, i, true);
                        continue;
                    }
                    this.drawLabelBar(graphics, GameCanvas.screenWidth - 60, originY + 34 + 22 * i, 60, false);
                    this.drawTabLabel(graphics, GameCanvas.screenWidth - 60, originY + 34 + 22 * i, i, false);
                }
            }
            if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    selected = -1;
                    confirmed = 1;
                    GameCanvas.resetKeys();
                } else if (GameCanvas.isKeyJustPressed(1)) {
                    // The cursor wraps between 0 and 5.
                    --selected;
                    if (selected < 0) {
                        selected = 5;
                    }
                    repaintPending = 1;
                } else if (GameCanvas.isKeyJustPressed(16)) {
                    ++selected;
                    if (selected > 5) {
                        selected = 0;
                    }
                    repaintPending = 1;
                }
            } else {
                openTab = 1;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            // Each pass waits 80 ms, which caps the loop at about 12 frames per second.
            GameCore.waitMillis(80L);
        }
        Stage.inScript = false;
        return selected;
    }

    /**
     * Draws a bar width px wide from sheet 57, whose frame entries [2] and [3] give the tile width
     * and height. A selected bar uses the top row of the sheet and a plain bar the row below.
     */
    public void drawLabelBar(Graphics g, int x, int y, int width, boolean selected) {
        g.setClip(x, y, width, frameSizes[57][3]);
        if (selected) {
            g.drawImage(images[57], x, y, 20);
            // The widest bars get two middle tiles, narrower ones one and the narrowest none. The
            // right cap is the left end mirrored.
            if (width - 13 >= (frameSizes[57][2] - 14) * 3) {
                GameCore.canvas.drawTransformedImage(images[57], 6, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + frameSizes[57][2] - 8, y, 0);
                GameCore.canvas.drawTransformedImage(images[57], 6, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + frameSizes[57][2] * 2 - 16 - 6, y, 0);
                GameCore.canvas.drawTransformedImage(images[57], 0, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(true, false), x + width - (frameSizes[57][2] - 8), y, 0);
            } else if (width - 13 >= (frameSizes[57][2] - 14) * 2) {
                GameCore.canvas.drawTransformedImage(images[57], 6, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + frameSizes[57][2] - 8, y, 0);
                GameCore.canvas.drawTransformedImage(images[57], 0, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(true, false), x + width - frameSizes[57][2] + 8, y, 0);
            } else {
                GameCore.canvas.drawTransformedImage(images[57], 0, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(true, false), x + width - frameSizes[57][2] + 8, y, 0);
            }
        } else {
            g.drawImage(images[57], x, y - frameSizes[57][3], 20);
            if (width >= (frameSizes[57][2] - 14) * 2) {
                GameCore.canvas.drawTransformedImage(images[57], 8, frameSizes[57][3], frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + width - frameSizes[57][2] + 8, y, 0);
            } else {
                // The clip starts 8 px right of where the cap is drawn, hiding the cap's first 8
                // px.
                g.setClip(x + width - frameSizes[57][2] + 16, y, frameSizes[57][2], frameSizes[57][3]);
                GameCore.canvas.drawTransformedImage(images[57], 8, frameSizes[57][3], frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + width - frameSizes[57][2] + 8, y, 0);
            }
        }
    }

    /**
     * Sheets 59 and 60 stack one cell per tab vertically. Shifting the image up by index cell
     * heights and clipping to one cell picks the tab's cell.
     */
    private void drawTabLabel(Graphics g, int x, int y, int index, boolean selected) {
        if (selected) {
            g.setClip(x + 4, y, frameSizes[59][2], frameSizes[59][3]);
            g.drawImage(images[59], x + 4, y - index * frameSizes[59][3], 20);
            g.setClip(x + frameSizes[59][2] + 4, y, frameSizes[60][2], frameSizes[60][3]);
            g.drawImage(images[60], x + frameSizes[59][2] + 4, y - index * frameSizes[60][3], 20);
        } else {
            g.setClip(x + 4, y, frameSizes[59][2], frameSizes[59][3]);
            g.drawImage(images[59], x + 4, y - index * frameSizes[59][3], 20);
            g.setClip(x + frameSizes[59][2] + 4, y, frameSizes[60][2], frameSizes[60][3]);
            g.drawImage(images[60], x + frameSizes[59][2] + 4, y - index * frameSizes[60][3], 20);
        }
    }

    /**
     * Modal grid of 36 slots. It redraws only after a key sets redraw, and it exits on the action
     * key or once isLoaded is set.
     */
    private void runInventoryGrid(Graphics graphics) {
        int gridStartX = originX + 20;
        // Cells are spaced by their size plus a 2 px gap.
        int gridSpacingX = 2 + frameSizes[2][0];
        int gridStartY = originY + 12;
        int gridSpacingY = 2 + frameSizes[2][1];
        int confirmed = 0;
        int selected = 0;
        int topRow = 0;
        int redraw = 1;
        while (confirmed == 0) {
            GameCanvas.advanceFrame();
            if (redraw != 0) {
                this.drawHud(graphics, false);
                this.drawFrame(graphics, originX + 2, originY + 5, 176 - 4, 209 - 26, colorHighlight);
                this.drawBanner(graphics, originX + 22 - 10, originY + 20 - 10, 176 - 16, 40 + 40 - 6);
                this.drawSoftKeys(graphics, 2 - 1);
                this.drawSlider(graphics, originX + 2 + 176 - 4 - 15, originY + 20 - 10, 74, selected / 6, 7 - 1, colorHighlight);
                // 36 slots in rows of 6; topRow is the first visible row, three rows are shown
                for (int slot = 0; slot < 36; ++slot) {
                    if (slot > (topRow + 3) * 6 || slot < topRow * 6) continue;
                    if (slot / 6 == 0 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(graphics, gridStartX + gridSpacingX * (slot - 6 * topRow) - 5, gridStartY, frameSizes[2][0], frameSizes[2][1]);
                        }
                        graphics.setClip(gridStartX + gridSpacingX * (slot - 6 * topRow) - 5, gridStartY, frameSizes[2][0], frameSizes[2][1]);
                        graphics.drawImage(images[2], gridStartX + gridSpacingX * (slot - 6 * topRow) - 5, gridStartY, 20);
                    } else if (slot / 6 == 1 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(graphics, gridStartX + gridSpacingX * (slot - 6 * (topRow + 1)) - 5, gridStartY + gridSpacingY * 1, frameSizes[2][0], frameSizes[2][1]);
                        }
                        graphics.setClip(gridStartX + gridSpacingX * (slot - 6 * (topRow + 1)) - 5, gridStartY + gridSpacingY * 1, frameSizes[2][0], frameSizes[2][1]);
                        graphics.drawImage(images[2], gridStartX + gridSpacingX * (slot - 6 * (topRow + 1)) - 5, gridStartY + gridSpacingY * 1, 20);
                    } else if (slot / 6 == 2 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(graphics, gridStartX + gridSpacingX * (slot - 6 * (topRow + 2)) - 5, gridStartY + gridSpacingY * 2, frameSizes[2][0], frameSizes[2][1]);
                        }
                        graphics.setClip(gridStartX + gridSpacingX * (slot - 6 * (topRow + 2)) - 5, gridStartY + gridSpacingY * 2, frameSizes[2][0], frameSizes[2][1]);
                        graphics.drawImage(images[2], gridStartX + gridSpacingX * (slot - 6 * (topRow + 2)) - 5, gridStartY + gridSpacingY * 2, 20);
                    }
                    // Slots past the end of items keep only their empty frame.
                    if (items == null || slot >= items.length) continue;
                    if (slot < 6 * (topRow + 1)) {
                        graphics.setClip(gridStartX + 2 + gridSpacingX * (slot - 6 * topRow) - 5, gridStartY + 2, frameSizes[12][2], frameSizes[12][3]);
                        // The icon strip is shifted up by grade rows, so the clip shows that
                        // grade's frame.
                        graphics.drawImage(images[12], gridStartX + 2 + gridSpacingX * (slot - 6 * topRow) - 5, gridStartY + 2 - items[slot].getGrade() * frameSizes[12][3], 20);
                        if (this.isEquippable(items[slot].getTypeId())) {
                            this.putSmallNumber(graphics, gridStartX + 2 + gridSpacingX * (slot - 6 * topRow) - 5, gridStartY + 2, items[slot].getCount(), 1);
                        }
                        continue;
                    }
                    if (slot >= 6 * (topRow + 2)) {
                        if (slot >= 6 * (topRow + 3)) continue;
                        graphics.setClip(gridStartX + 2 + gridSpacingX * (slot - 6 * (topRow + 2)) - 5, gridStartY + 2 + gridSpacingY * 2, frameSizes[12][2], frameSizes[12][3]);
                        graphics.drawImage(images[12], gridStartX + 2 + gridSpacingX * (slot - 6 * (topRow + 2)) - 5, gridStartY + 2 + gridSpacingY * 2 - items[slot].getGrade() * frameSizes[12][3], 20);
                        if (!this.isEquippable(items[slot].getTypeId())) continue;
                        this.putSmallNumber(graphics, gridStartX + 2 + gridSpacingX * (slot - 6 * (topRow + 2)) - 5, gridStartY + 2 + gridSpacingY * 2, items[slot].getCount(), 1);
                        continue;
                    }
                    graphics.setClip(gridStartX + 2 + gridSpacingX * (slot - 6 * (topRow + 1)) - 5, gridStartY + 2 + gridSpacingY * 1, frameSizes[12][2], frameSizes[12][3]);
                    graphics.drawImage(images[12], gridStartX + 2 + gridSpacingX * (slot - 6 * (topRow + 1)) - 5, gridStartY + 2 + gridSpacingY * 1 - items[slot].getGrade() * frameSizes[12][3], 20);
                    if (!this.isEquippable(items[slot].getTypeId())) continue;
                    this.putSmallNumber(graphics, gridStartX + 2 + gridSpacingX * (slot - 6 * (topRow + 1)) - 5, gridStartY + 2 + gridSpacingY * 1, items[slot].getCount(), 1);
                }
                // The card shows only when the selected slot holds an item.
                if (items != null && selected < items.length) {
                    items[selected].drawInfo(graphics, originX + 2, originY + 5 + 105);
                }
                this.drawInfoBar(graphics);
            }
            if (GameCanvas.isRepeatFired(64)) {
                // Key codes 64 and 4 move by one slot and clamp at 0 and 35 rather than wrapping.
                if (--selected < 0) {
                    selected = 0;
                }
                if (selected < topRow * 6) {
                    --topRow;
                }
                redraw = 1;
            } else if (GameCanvas.isRepeatFired(4)) {
                if (++selected >= 36) {
                    selected = 35;
                }
                // Moving forward scrolls only when the cursor lands on the first column of the row
                // below the view; with topRow at 0, moving from 17 to 18 makes topRow 1.
                if (selected >= (topRow + 3) * 6 && selected % 6 == 0) {
                    ++topRow;
                }
                redraw = 1;
            } else if (GameCanvas.isRepeatFired(1)) {
                // A row move that would leave the grid is undone, so the cursor stays put.
                if ((selected -= 6) < 0) {
                    selected += 6;
                }
                if (selected < topRow * 6) {
                    --topRow;
                }
                redraw = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(16)) {
                if ((selected += 6) >= 36) {
                    selected -= 6;
                }
                if (selected >= (topRow + 3) * 6) {
                    ++topRow;
                }
                redraw = 1;
            } else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    confirmed = 1;
                    GameCanvas.resetKeys();
                }
            } else {
                // Only types passing isUpgradable open the action menu. If that menu sets
                // isLoaded, the grid closes too.
                if (items != null && selected < items.length && this.isUpgradable(items[selected].getTypeId())) {
                    this.runItemActionMenu(graphics, items[selected]);
                }
                if (GameCore.isLoaded) {
                    confirmed = 1;
                }
                redraw = 1;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * Modal menu of up to four actions for one item. The item's type picks one mode, and the mode
     * decides which actions are listed, where the cursor starts and how it moves. Any confirmed
     * action closes the menu.
     */
    private void runItemActionMenu(Graphics graphics, Hero item) {
        int done = 0;
        int action = 0;
        int basicMode = 0;
        int usableMode = 0;
        int sellOnlyMode = 0;
        // Basic types list actions 1 to 3 and start on 2. Type 55 lists only action 3 and starts
        // there.
        if (this.isBasicType(item.getTypeId())) {
            if (item.getTypeId() != 55) {
                basicMode = 1;
                action = 2;
            } else {
                basicMode = 1;
                action = 3;
            }
        } else if (this.hasType(item.getTypeId(), 6) || this.hasType(item.getTypeId(), 8)) {
            usableMode = 1;
            action = 0;
        } else if (this.isEquippable(item.getTypeId())) {
            sellOnlyMode = 1;
            action = 2;
        } else if (this.isSpecialItem(item.getTypeId())) {
            sellOnlyMode = 1;
            action = 2;
        }
        int spacing = 43;
        int y = originY + 35 + 20;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawFrame(graphics, originX + 30, originY + 35, 116, 138, colorHighlight);
            // Counts drawn rows only, so the listed actions sit 25 px apart with no gaps for
            // hidden ones.
            int offset = 0;
            for (int i = 0; i < actionLabels.length; ++i) {
                // These hide rules must stay in step with the cursor moves below, so the cursor
                // always rests on a listed action.
                if (basicMode != 0 && i == 0 || item.getTypeId() == 55 && (i == 0 || i == 1 || i == 2) || usableMode != 0 && (i == 1 || i == 3) || sellOnlyMode != 0 && i != 2)
                    continue;
                this.drawBanner(graphics, originX + 30 + spacing - 10, y + 25 * offset, 60, 14);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (i == action) {
                    graphics.setColor(0xFF0000);
                } else {
                    graphics.setColor(0xFFFFFF);
                }
                // The text for action i is read at index 29 + 2i; action 2 uses index 33.
                GameCore.drawAlignedDefault(graphics, statLabels[28 + i * 2 + 1], originX + 30 + spacing, y + 25 * offset, 20);
                ++offset;
            }
            if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    done = 1;
                    GameCanvas.resetKeys();
                } else if (GameCanvas.isKeyJustPressed(1) || GameCanvas.isKeyHeld(1)) {
                    // Back: basic types wrap from 1 to 3, and type 55 does not move. Types 6 and 8
                    // step by 2, wrapping from 0 to 2.
                    if (basicMode != 0) {
                        if (item.getTypeId() != 55 && --action < 1) {
                            action = actionLabels.length - 1;
                        }
                    } else if (usableMode != 0) {
                        if ((action -= 2) < 0) {
                            action = actionLabels.length - 2;
                        }
                    } else if (sellOnlyMode != 0) {
                        action = 2;
                    }
                    GameCanvas.resetKeys();
                } else if (GameCanvas.isKeyJustPressed(16) || GameCanvas.isKeyHeld(16)) {
                    // Forward: basic types wrap from 3 to 1. For types 6 and 8 any step past 0
                    // clamps at 2, so 2 stays 2.
                    if (basicMode != 0) {
                        if (item.getTypeId() != 55 && ++action >= actionLabels.length) {
                            action = 1;
                        }
                    } else if (usableMode != 0) {
                        if ((action += 2) >= actionLabels.length - 2) {
                            action = actionLabels.length - 2;
                        }
                    } else if (sellOnlyMode != 0) {
                        action = 2;
                    }
                    GameCanvas.resetKeys();
                }
            } else {
                if (basicMode != 0) {
                    if (item.getTypeId() != 55) {
                        if (action == 1) {
                            // Action 1 proceeds only when the prompt returns true; the menu closes
                            // either way.
                            if (this.runTextChoiceWithOption(graphics, "\u662f\u5426\u786e\u8ba4\u5206\u89e3", false)) {
                                this.drawCraftProgress(graphics, item);
                            }
                            done = 1;
                        } else if (action == 2) {
                            this.drawQuantityPicker(graphics, item);
                            done = 1;
                        } else if (action == 3) {
                            this.drawItemInfo(graphics, item);
                            done = 1;
                        }
                    } else if (action == 3) {
                        this.drawItemInfo(graphics, item);
                        done = 1;
                    }
                } else if (usableMode != 0) {
                    if (action == 0) {
                        // Type 54 runs the progress screen. Type 56 enters scene 291 and sets
                        // isLoaded, which also closes the inventory grid and the tab menu; one
                        // unit is spent.
                        if (item.typeId == 56 || item.typeId == 54) {
                            if (item.typeId == 54) {
                                this.runProgressAction(graphics, item);
                            } else {
                                GameCore.enterScene(291, -1, -1, -1);
                                GameCore.isLoaded = true;
                                this.consumeItem(item, 1);
                            }
                        } else if (item.typeId == 31 && GameCore.currentMap.currentSprite.getMp() == GameCore.currentMap.currentSprite.getMaxMp() && GameCore.currentMap.currentSprite.getCurrentHp() == GameCore.currentMap.currentSprite.getMaxHp()) {
                            this.showNotice(graphics, 13);
                        } else if (item.typeId == 29 && GameCore.currentMap.currentSprite.getCurrentHp() == GameCore.currentMap.currentSprite.getMaxHp()) {
                            this.showNotice(graphics, 11);
                        } else if (item.typeId == 30 && GameCore.currentMap.currentSprite.getMp() == GameCore.currentMap.currentSprite.getMaxMp()) {
                            this.showNotice(graphics, 12);
                        } else {
                            // Every other item of these types opens the upgrade menu and loses one
                            // unit afterwards.
                            this.runUseItem(graphics, item);
                            this.consumeItem(item, 1);
                        }
                        done = 1;
                    } else if (action == 2) {
                        this.drawQuantityPicker(graphics, item);
                        done = 1;
                    }
                } else if (sellOnlyMode != 0) {
                    this.drawQuantityPicker(graphics, item);
                    done = 1;
                }
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    private void runProgressAction(Graphics graphics, Hero item) {
        int granted = 0;
        int confirmed = 0;
        int progress = 0;
        int rewardLevel = 0;
        int rewardId = 0;
        if (GameCore.difficulty < 3) {
            ++GameCore.difficulty;
            // While the counter is below 3 it is raised first, so the roll's upper bound shrinks
            // by 9 per use: 47, then 38, then 29. A roll of 28 or less forces the counter to 4,
            // which leaves this branch for good.
            rewardId = GameUtils.randomRange(17, 56 - GameCore.difficulty * 9);
            if (rewardId <= 28) {
                GameCore.difficulty = 4;
                // The reward level is rolled only on a low roll and scales with intellect;
                // intellect 35 gives a range of 1 to 5. Every other roll keeps it 0.
                rewardLevel = GameUtils.randomRange(1, GameCore.currentMap.currentSprite.getLevel() / 7);
            }
        } else {
            // Once the counter is 3 or more, every use rolls from the fixed range 17 to 54.
            rewardId = GameUtils.randomRange(17, 54);
        }
        Hero newItem = null;
        while (confirmed == 0) {
            GameCanvas.advanceFrame();
            this.drawFrame(graphics, originX + 30 / 2, originY + 100 / 2, 176 - 30, 208 - 100, colorHighlight);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Progress climbs by 2 per frame, so the bar fills after 50 frames, which takes at
            // least 4 seconds given the 80 ms wait per frame.
            if (progress < 100) {
                // Progress moves in steps of 2, so this test flips every frame and the sprite bobs
                // by 2 px. The jar is frame 116 of the item-drop sprite (type 41), reached through
                // the scene's placed drop; a scene without one shows the bar alone.
                if (GameCore.currentMap.dropSprite == null) {
                } else if (progress % 4 == 0) {
                    GameCore.currentMap.dropSprite.animation.paintFrame(GameCore.graphics, originX + 30 + 60, originY + 50 + 50 - 20, GameCore.currentMap.dropSprite.facingLeft, GameCore.currentMap.dropSprite.flipY, 116);
                } else {
                    GameCore.currentMap.dropSprite.animation.paintFrame(GameCore.graphics, originX + 30 + 60, originY + 50 + 50 - 18, GameCore.currentMap.dropSprite.facingLeft, GameCore.currentMap.dropSprite.flipY, 116);
                }
                progress += 2;
                graphics.setClip(originX + 30 / 2 + 15, originY + 100 / 2 + 50, 118, 12);
                graphics.setColor(0);
                graphics.drawRect(originX + 30 / 2 + 15, originY + 100 / 2 + 50, 116, 3);
                graphics.setColor(0xFF0000);
                // The fill scales progress to 114 px inside the 116 px outline; at progress 50 it
                // is 57 px wide.
                graphics.fillRect(originX + 30 / 2 + 15 + 1, originY + 100 / 2 + 50 + 1, progress * 114 / 100, 3 - 1);
                this.drawBanner(graphics, originX + 30 + 13, originY + 110, 176 - 30 - 20 - 28, 15);
                graphics.setClip(originX, originY, 176, 208);
                graphics.setColor(0xFFFFFF);
                this.putNumber(graphics, images[41], originX + 88 + 11, originY + 113, 11, 41);
                this.putLongNumber(graphics, originX + 30, originY + 113, progress, 10);
            } else {
                this.drawBanner(graphics, originX + 35 - 8, originY + 110, 130, 15);
                graphics.setColor(0xFF0000);
                graphics.setClip(originX + 30 / 2 + 15, originY + 100 / 2 + 50 + 4 + 10, 116, 12);
                graphics.setClip(originX + 80, originY + 50 + 50 - 20, frameSizes[12][2], frameSizes[12][3]);
                graphics.drawImage(images[12], originX + 80, originY + 50 + 50 - 20 - newItem.getGrade() * frameSizes[12][3], 20);
                newItem.drawName(graphics, GameCanvas.screenWidth / 2, originY + 50 + 50 + 10);
                // Only these four kinds show a level badge next to the name.
                if (newItem.getKind() == ResourceTables.KIND_STRONG || newItem.getKind() == ResourceTables.KIND_MEDIUM || newItem.getKind() == ResourceTables.KIND_WEAK || newItem.getKind() == ResourceTables.KIND_LEVELED) {
                    this.putNumber(graphics, images[1], GameCanvas.screenWidth / 2 + 48 - 10, originY + 50 + 50 + 12, 11, 1);
                    this.putSmallNumber(graphics, GameCanvas.screenWidth / 2 + 48 - 10, originY + 50 + 50 + 12, newItem.level, 1);
                }
                this.drawDialogSoftKeys(graphics, originX + 30 / 2, originY + 100 / 2, 176 - 30, 208 - 100);
            }
            // the item is used up and the reward granted once, on the first frame
            if (granted == 0) {
                this.consumeItem(item, 1);
                // Rolls of 28 or less build the reward with the rolled level. Higher rolls up
                // to 56, except 55, are built from the id alone and added with level 0.
                if (rewardId <= 28) {
                    newItem = new Hero();
                    newItem.setupAt(rewardId, rewardLevel);
                    this.addItems(rewardId, 1, rewardLevel);
                } else if (rewardId <= 56 && rewardId != 55) {
                    newItem = new Hero();
                    newItem.initFromId(rewardId);
                    this.addItems(rewardId, 1, 0);
                }
                granted = 1;
            }
            if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    // Both keys are swallowed until the bar is full, so the result cannot be
                    // closed before the animation ends.
                    if (progress >= 100) {
                        confirmed = 1;
                    }
                    GameCanvas.resetKeys();
                }
            } else {
                if (progress >= 100) {
                    confirmed = 1;
                }
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }


	public static int shiftedOffset;

	public static int barHp = 1;

	public static int barMp = 2;

	/**
	 * Uses the item on the current sprite and shows its HP and MP bars. For type 56 nothing is
	 * drawn, but the loop still waits for a key.
	 */
	private void runUseItem(Graphics graphics, Hero item) {
		boolean done = false;
		boolean applied = false;

		while (!done) {
			GameCanvas.advanceFrame();
			if (item.typeId != 56) {
				this.drawFrame(graphics, originX + 15, originY + 50, 146, 108,
						colorHighlight);
				this.drawBanner(graphics, originX + 68, originY + 59, 55, 10);
				graphics.setClip(originX + 15 + 15 + 58 - frameSizes[27][2] / 2,
						originY + 50 + 5, frameSizes[27][2],
						frameSizes[27][3]);
				// Clipping to one frame and shifting the strip up by 9 frame heights shows frame 9
				// of images[27]. Anchor 17 is TOP|HCENTER.
				graphics.drawImage(images[27], originX + 15 + 15 + 58, originY
						+ 50 + 5 - 9 * frameSizes[27][3], 17);
				// The loop redraws every frame, so this flag makes HP/MP apply only once per
				// opening.
				if (!applied) {
					if (item.getTypeId() == 29
							&& GameCore.tables.getItemHp(item.getTypeId()) != 0) {
						GameCore.currentMap.currentSprite.addHp(GameCore.tables
								.getItemHp(item.getTypeId()));
						applied = true;
					}

					if (item.getTypeId() == 30
							&& GameCore.tables.getItemMp(item.getTypeId()) != 0) {
						GameCore.currentMap.currentSprite.addMp(GameCore.tables
								.getItemMp(item.getTypeId()));
						applied = true;
					}

					// Type 31 adds both values without the nonzero checks used for 29 and 30.
					if (item.getTypeId() == 31) {
						GameCore.currentMap.currentSprite.addHp(GameCore.tables
								.getItemHp(item.getTypeId()));
						GameCore.currentMap.currentSprite.addMp(GameCore.tables
								.getItemMp(item.getTypeId()));
						applied = true;
					}
				}

				this.drawBanner(graphics, originX + 31, originY + 85, 122, 17);
				this.drawStatBar(graphics, originX + 31, originY + 90,
						GameCore.currentMap.currentSprite.getCurrentHp(), GameCore.currentMap.currentSprite
								.getMaxHp(), barHp);
				this.drawBanner(graphics, originX + 31, originY + 116, 122, 17);
				this.drawStatBar(graphics, originX + 31, originY + 120,
						GameCore.currentMap.currentSprite.getMp(), GameCore.currentMap.currentSprite
								.getMaxMp(), barMp);
				this.drawDialogSoftKeys(graphics, originX + 15, originY + 50, 146,
						108);
			}

			// resetKeys on exit keeps the closing press from reaching the menu underneath.
			if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
				done = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isActionKeyPressed()) {
				done = true;
				GameCanvas.resetKeys();
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.clearKeyQueue();
			GameCore.waitMillis(80L);
		}

	}

	/**
	 * Shows the item's name, its description, and up to two skill entries, with a scrollable text
	 * box.
	 */
	private void drawItemInfo(Graphics graphics, Hero item) {
		boolean done = false;
		int scroll = 0;
		int firstSkill = GameCore.tables.getValueSkill(item.getTypeId());
		int secondSkill = item.getPassive();
		String text;
		// Four branches cover which of the two skill ids are nonzero, so a zero id is never looked
		// up.
		if (secondSkill != 0 && firstSkill != 0) {
			text = GameCore.tables.getString(item.getTypeId()) + "：|"
					+ GameCore.tables.getStringAlt(item.getTypeId())
					+ "|" + GameCore.tables.getSkillString(firstSkill) + "：|"
					+ GameCore.tables.getSkillStringAlt(firstSkill) + "|"
					+ GameCore.tables.getSkillString(secondSkill) + "：|"
					+ GameCore.tables.getSkillStringAlt(secondSkill);
		} else if (secondSkill != 0) {
			text = GameCore.tables.getString(item.getTypeId()) + "：|"
					+ GameCore.tables.getStringAlt(item.getTypeId())
					+ "|" + GameCore.tables.getSkillString(secondSkill) + "：|"
					+ GameCore.tables.getSkillStringAlt(secondSkill);
		} else if (firstSkill != 0) {
			text = GameCore.tables.getString(item.getTypeId()) + "：|"
					+ GameCore.tables.getStringAlt(item.getTypeId())
					+ "|" + GameCore.tables.getSkillString(firstSkill) + "：|"
					+ GameCore.tables.getSkillStringAlt(firstSkill) + "|";
		} else {
			text = GameCore.tables.getString(item.getTypeId()) + "：|"
					+ GameCore.tables.getStringAlt(item.getTypeId())
					+ "|";
		}

		// The text does not change while the loop runs, so line counts are measured once here.
		int totalLines = UiRenderer.countLines(GameCore.graphics, text, originX + 2 + 2,
				originY + 55 + 2, 144);
		int visibleLines = UiRenderer.measureFittingLines(GameCore.graphics, originX + 2
				+ 2, originY + 55 + 2, 144, 130);

		while (!done) {
			GameCanvas.advanceFrame();
			this.drawFrame(graphics, originX + 2, originY + 5, 172, 183,
					colorHighlight);
			this.drawBanner(graphics, originX + 20, originY + 16, 146, 27);
			graphics.setClip(originX + 20, originY + 16, 146, 27);
			graphics.setColor(16711680);
			GameCore.drawAlignedDefault(graphics, GameCore.tables.getString(item.getTypeId()),
					GameCanvas.screenWidth / 2, originY + 30, 3);
			this.drawFrame(graphics, originX + 2 + 5, originY + 55, 152, 133,
					colorHighlight);
			UiRenderer.textColor = 0;
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			UiRenderer.wrapTextHeight(GameCore.graphics, text, scroll, originX
					+ 2 + 4 + 9, originY + 55 + 2, 144, 130);
			// When the last page is reached, the slider is given visibleLines - 1 instead of
			// scroll.
			this.drawSlider(
					graphics,
					originX + 2 + 172 - 10,
					originY + 55,
					130,
					scroll + visibleLines >= totalLines ? visibleLines - 1
							: scroll, visibleLines, 0);
			if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
				done = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isActionKeyPressed()) {
				done = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isKeyJustPressed(1)) {
				--scroll;
				if (scroll < 0) {
					scroll = 0;
				}
			} else if (GameCanvas.isKeyJustPressed(16)) {
				++scroll;
				// Scroll ranges from 0 to totalLines - visibleLines; for example, 12 lines with 8
				// visible gives 0..4. If all lines fit, the step is undone and scroll stays 0.
				if (visibleLines + scroll > totalLines) {
					--scroll;
				}
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.clearKeyQueue();
			GameCore.waitMillis(80L);
		}

	}

	/**
	 * Picks a count, applies count * unitValue through addGold, and consumes that many items. A
	 * second select then closes the screen.
	 */
	private void drawQuantityPicker(Graphics graphics, Hero item) {
		boolean done = false;
		int count = 1;
		int maxCount = 1;
		// Only kinds 6 and 7 allow more than one; their rank is the upper limit. Every other kind
		// is fixed at 1.
		if (this.isEquippable(item.getTypeId())) {
			maxCount = item.getCount();
		}

		boolean confirmed = false;

		while (!done) {
			GameCanvas.advanceFrame();
			this.drawFrame(graphics, originX + 15, originY + 50, 146, 108,
					colorHighlight);
			this.drawBanner(graphics, originX + 68, originY + 59, 50, 10);
			graphics.setClip(originX + 38 + 50 - frameSizes[27][2] / 2,
					originY + 54 + 2, frameSizes[27][2],
					frameSizes[27][3]);
			// Shows frame 7 of the images[27] strip.
			graphics.drawImage(images[27], originX + 38 + 50, originY + 54 + 2
					- 7 * frameSizes[27][3], 17);
			if (!confirmed) {
				this.drawBanner(graphics, originX + 73, originY + 90, 42, 15);
				this.putSmallNumber(graphics, originX + 38 + 50 - 10 - 3,
						originY + 78 + 15, count, 0);
				this.drawEdgeCaps(graphics, originX + 38 + 50 - 10 + 5,
						originY + 78 + 13);
				this.drawBanner(graphics, originX + 39, originY + 112, 43, 15);
				graphics.setClip(originX + 38 + 10 - 10, originY + 54 + 100 - 40,
						25, 13);
				graphics.setColor(16777215);
				GameCore.drawAlignedDefault(graphics, statLabels[moneyLabelIndex],
						originX + 38 + 10 - 10, originY + 54 + 100 - 40, 20);
				this.drawBanner(graphics, originX + 96, originY + 112, 60, 15);
				// The unit value is truncated before multiplying, to match the amount applied
				// below. For example, slot 50 and level 2 give 50*3*14/100 = 21, so a count of 3
				// shows 63.
				this.putLongNumber(
						graphics,
						originX + 38 + frameSizes[4][2] + 10 + 40,
						originY + 54 + 100 - 40 + 2,
						count * (item.getPrice() * (item.getLevel() + 1) * 14 / 100),
						1);
			} else {
				this.drawBanner(graphics, originX + 39, originY + 92, 43, 15);
				graphics.setClip(originX + 39, originY + 92, 25, 15);
				graphics.setColor(16777215);
				GameCore.drawAlignedDefault(graphics, statLabels[moneyLabelIndex], originX + 39,
						originY + 92 + 2, 20);
				this.drawBanner(graphics, originX + 96, originY + 92, 60, 15);
				graphics.setClip(originX + 96, originY + 93, frameSizes[29][2],
						frameSizes[29][3]);
				graphics.drawImage(images[29], originX + 96, originY + 93, 20);
				this.putLongNumber(
						graphics,
						originX + 38 + frameSizes[4][2] + 10 + 36,
						originY + 54 + 100 - 40 + 2 - 20,
						count * (item.getPrice() * (item.getLevel() + 1) * 14 / 100), 1);
			}

			this.drawDialogSoftKeys(graphics, originX + 15, originY + 50, 146, 108);
			// Repeat firing lets a held key keep stepping the count, clamped to 1..maxCount.
			if (GameCanvas.isRepeatFired(1)) {
				if (!confirmed) {
					++count;
					if (count >= maxCount) {
						count = maxCount;
					}
				}
			} else if (GameCanvas.isRepeatFired(16)) {
				if (!confirmed) {
					--count;
					if (count < 1) {
						count = 1;
					}
				}
			} else if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
				// The confirmed flag stops a second select from applying and consuming again.
				if (!confirmed) {
					int unitValue = item.getPrice() * (item.getLevel() + 1)
							* 14 / 100;
					GameCore.currentMap.currentSprite.addGold(count * unitValue);
					this.consumeItem(item, count);
					confirmed = true;
				} else {
					done = true;
				}
			} else if (GameCanvas.isActionKeyPressed()) {
				// Before confirming, this closes without applying anything.
				done = true;
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.clearKeyQueue();
			GameCore.waitMillis(80L);
		}

	}

	/**
	 * The result is rolled and the item consumed on the first frame. The progress bar only delays
	 * showing it.
	 */
	private void drawCraftProgress(Graphics graphics, Hero item) {
		int level = item.getLevel();
		boolean rolled = false;
		boolean done = false;
		int progress = 0;
		// The roll happens before the loop, so redraws never reroll.
		int roll = GameUtils.randomRange(0, 100);
		int resultId = -1;

		while (!done) {
			GameCanvas.advanceFrame();
			this.drawFrame(graphics, originX + 15, originY + 50, 146, 108,
					colorHighlight);
			this.drawBanner(graphics, originX + 68, originY + 59, 50, 10);
			graphics.setClip(originX + 15 + 15 + 58 - frameSizes[27][2] / 2,
					originY + 50 + 5, frameSizes[27][2],
					frameSizes[27][3]);
			graphics.drawImage(images[27], originX + 15 + 15 + 58, originY
					+ 50 - 8 * frameSizes[27][3] + 5, 17);
			// Progress rises by 1 per frame, so at least 100 frames pass before the result shows.
			if (progress < 100) {
				++progress;
				graphics.setClip(originX + 15 + 15, originY + 50 + 50, 118, 12);
				graphics.setColor(0);
				graphics.drawRect(originX + 15 + 15, originY + 50 + 50, 116, 3);
				graphics.setColor(16711680);
				// The inner fill is 114 px wide; at progress 50 it is 57 px.
				graphics.fillRect(originX + 15 + 15 + 1, originY + 50 + 50 + 1, progress * 114 / 100, 2);
				this.drawBanner(graphics, originX + 53, originY + 109, 78, 26);
				graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				graphics.setColor(16777215);
				GameCore.drawAlignedText(graphics, String.valueOf((new StringBuffer())
								.append(progress).append("%")), GameCanvas.screenWidth / 2, originY + 50 + 50 + 4 + 10, 17);
			} else {
				this.drawBanner(graphics, originX + 55, originY + 109, 78, 18);
				graphics.setColor(16711680);
				graphics.setClip(originX + 15 + 15, originY + 50 + 50 + 4 + 10, 116, 12);
				GameCore.drawAlignedDefault(graphics, GameCore.tables.getString(resultId),
						GameCanvas.screenWidth / 2, originY + 50 + 50 + 4 + 10, 17);
				this.drawDialogSoftKeys(graphics, originX + 15, originY + 50, 146, 108);
			}

			if (!rolled) {
				// Pick the result from the roll, starting at the item's level
				for (int step = level; step >= 0; --step) {
					// Each step down raises the threshold by 10. At level 3, roll < 80 picks step
					// 3, < 90 picks step 2, and < 100 picks step 1. Steps above 10 have a
					// threshold of 0 or less, so they never match. If level is negative, the loop
					// does not run and resultId stays -1.
					if (roll < (11 - step) * 10) {
						this.consumeItem(item, 1);
						resultId = this.getItemAt(step);
						this.addItems(resultId, 1, 0);
						rolled = true;
						break;
					}
				}
			}

			// Closing keys are ignored until the bar is full, but keys are still reset every
			// press.
			if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
				if (progress >= 100) {
					done = true;
				}

				GameCanvas.resetKeys();
			} else if (GameCanvas.isActionKeyPressed()) {
				if (progress >= 100) {
					done = true;
				}

				GameCanvas.resetKeys();
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.clearKeyQueue();
			GameCore.waitMillis(80L);
		}

	}

	private int getItemAt(int index) {
		return GameCore.tables.findIndex(index);
	}

	/**
	 * Same kinds as isEquippable: 6 or 7.
	 */
	private boolean isWearable(int itemId) {
		int kind = GameCore.tables.getValue(itemId);
		return kind == 7 || kind == 6;
	}

	public boolean isEquippable(int itemId) {
		int kind = GameCore.tables.getValue(itemId);
		return kind == 7 || kind == 6;
	}

	public boolean isSpecialItem(int itemId) {
		return GameCore.tables.getValue(itemId) == 8;
	}

	private boolean isCharm(int itemId) {
		return GameCore.tables.getValue(itemId) == 7;
	}

	/**
	 * Kinds 1-4 and 6-8 qualify; 5 and anything else do not.
	 */
	private boolean isUpgradable(int itemId) {
		int kind = GameCore.tables.getValue(itemId);
		return kind == 7 || kind == 6 || kind == 1 || kind == 2
				|| kind == 3 || kind == 4 || kind == 8;
	}

	public static boolean hasType(int itemId, int type) {
		return GameCore.tables.getValue(itemId) == type;
	}

	private boolean isBasicType(int itemId) {
		int kind = GameCore.tables.getValue(itemId);
		return kind == 1 || kind == 2 || kind == 3 || kind == 4;
	}

	private boolean isMinorType(int itemId) {
		int kind = GameCore.tables.getValue(itemId);
		return kind == 1 || kind == 2 || kind == 3;
	}

	// Items page: stat strip for the selected item.
	private void drawItemStats(Graphics graphics, int itemId, int x, int y) {
		// Rows are stacked by rowHeight, and the second column is 80 px right of the first.
		int rowHeight = 8 + frameSizes[0][3];
		int cellWidth = frameSizes[0][2];
		int cellHeight = frameSizes[0][3];
		int labelWidth = 25;
		int clipHeight = 25;
		int bannerUnit = 25;
		int row = 0;
		int labelX = 15;
		int iconX = 8;
		int valueGap = 9;
		// Text and note kinds show only their description and skip the stat rows.
		if (GameCore.tables.getValue(itemId) == ResourceTables.KIND_DESCRIPTION || GameCore.tables.getValue(itemId) == ResourceTables.KIND_DESCRIPTION_ALT) {
			this.drawBanner(graphics, x + 15, y + 5 + 2, 152, 65);
			graphics.setClip(x + 15, y + 5, 152, 65);
			UiRenderer.textColor = colorHighlight;
			UiRenderer.drawWrappedTextRight(GameCore.graphics,
							GameCore.tables.getStringAlt(itemId), 0, x + 15, y + 5 + 5, 144, 65, true);
			return;
		}

		// This row appears only when getValueSkill is nonzero, so every row below shifts down when it
		// is present.
		if (GameCore.tables.getValueSkill(itemId) != 0) {
			this.drawBanner(graphics, x + 15, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
			graphics.setClip(x + labelX, y + 5 + rowHeight * row, labelWidth, clipHeight);
			graphics.setColor(16777215);
			GameCore.drawAlignedDefault(graphics, statLabels[9], x + labelX, y + 5 + rowHeight * row, 20);
			// For kind 5, getValueSkill indexes statLabels rather than the skill table.
			if (hasType(itemId, 5)) {
				graphics.setClip(x + labelX, y + 5 + rowHeight * row, frameSizes[3][2], clipHeight);
				GameCore.drawAlignedDefault(graphics, statLabels[GameCore.tables.getValueSkill(itemId)],
								x + labelX + labelWidth + 9, y + 5 + rowHeight * row, 20);
			} else {
				graphics.setClip(x + labelX, y + 5 + rowHeight * row, frameSizes[3][2], clipHeight);
				GameCore.drawAlignedDefault(graphics, GameCore.tables.getSkillString(GameCore.tables.getValueSkill(itemId)),
								x + labelX + labelWidth + 9 - 2, y + 5 + rowHeight * row, 20);
			}

			this.drawBanner(graphics, x + 15 + 80, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
			graphics.setClip(x + labelX + 80, y + 5 + rowHeight * row, labelWidth, clipHeight);
			graphics.setColor(16777215);
			GameCore.drawAlignedDefault(graphics, statLabels[13], x + labelX + 80, y + 5 + rowHeight * row, 20);
			// A zero getItemSecondSkill shows a fixed placeholder instead of a skill name.
			if (GameCore.tables.getItemSecondSkill(itemId) != 0) {
				graphics.setClip(x + labelX + 80 + 33, y + 5 + rowHeight * row, frameSizes[3][2], clipHeight);
				GameCore.drawAlignedDefault(graphics, GameCore.tables.getSkillString(GameCore.tables.getItemSecondSkill(itemId)),
								x + labelX + 80 + 33, y + 5 + rowHeight * row, 20);
			} else {
				graphics.setClip(x + labelX + 80 + 33, y + 5 + rowHeight * row, frameSizes[3][2], clipHeight);
				GameCore.drawAlignedDefault(graphics, "空", x + labelX + 80 + 33,
								y + 5 + rowHeight * row, 20);
			}

			++row;
		}

		this.drawBanner(graphics, x + 15, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x + labelX, y + 5 + rowHeight * row, labelWidth, clipHeight);
		graphics.setColor(16777215);
		GameCore.drawAlignedDefault(graphics, statLabels[3], x + labelX, y + 5 + rowHeight * row, 20);
		// A zero value is drawn in style 0 with no icon. A nonzero value gets the images[1] icon
		// and style 4.
		if (GameCore.tables.getItemAttack(itemId) == 0) {
			this.putSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, GameCore.tables.getItemAttack(itemId), 0);
		} else {
			this.putNumber(graphics, images[1], x + iconX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.putSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, GameCore.tables.getItemAttack(itemId), 4);
		}

		this.drawBanner(graphics, x + 15 + 80, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x + labelX + 80, y + 5 + rowHeight * row, labelWidth, clipHeight);
		graphics.setColor(16777215);
		GameCore.drawAlignedDefault(graphics, statLabels[4], x + labelX + 80, y + 5 + rowHeight * row, 20);
		if (GameCore.tables.getItemCrit(itemId) == 0) {
			this.putSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, GameCore.tables.getItemCrit(itemId), 0);
		} else {
			this.putNumber(graphics, images[1], x + iconX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.putSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, GameCore.tables.getItemCrit(itemId), 4);
		}

		++row;
		this.drawBanner(graphics, x + 15, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x + labelX, y + 5 + rowHeight * row, labelWidth, clipHeight);
		graphics.setColor(16777215);
		GameCore.drawAlignedDefault(graphics, statLabels[5], x + labelX, y + 5 + rowHeight * row, 20);
		if (GameCore.tables.getItemDefense(itemId) == 0) {
			this.putSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + 1 + rowHeight * row, GameCore.tables.getItemDefense(itemId), 0);
		} else {
			this.putNumber(graphics, images[1], x + iconX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.putSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + 1 + rowHeight * row, GameCore.tables.getItemDefense(itemId), 4);
		}

		this.drawBanner(graphics, x + 15 + 80, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x + labelX + 80, y + 5 + rowHeight * row, labelWidth, clipHeight);
		graphics.setColor(16777215);
		GameCore.drawAlignedDefault(graphics, statLabels[6], x + labelX + 80, y + 5 + rowHeight * row, 20);
		if (GameCore.tables.getItemLuck(itemId) == 0) {
			this.putSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, GameCore.tables.getItemLuck(itemId), 0);
		} else {
			this.putNumber(graphics, images[1], x + iconX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.putSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, GameCore.tables.getItemLuck(itemId), 4);
		}

		++row;
		this.drawBanner(graphics, x + 15, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x, y + 5 + rowHeight * row, 176, clipHeight);
		graphics.setColor(16777215);
		GameCore.drawAlignedDefault(graphics, statLabels[19], x + labelX, y + 5 + rowHeight * row, 20);
		if (GameCore.tables.getItemHp(itemId) == 0) {
			this.putSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 0, 0);
		} else {
			this.putNumber(graphics, images[1], x + iconX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.putSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, GameCore.tables.getItemHp(itemId), 4);
		}

		this.drawBanner(graphics, x + 15 + 80, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x, y + 5 + rowHeight * row, 176, clipHeight);
		graphics.setColor(16777215);
		GameCore.drawAlignedDefault(graphics, statLabels[21], x + labelX + 80, y + 5 + rowHeight * row, 20);
		if (GameCore.tables.getItemMp(itemId) == 0) {
			this.putSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 0, 0);
		} else {
			this.putNumber(graphics, images[1], x + iconX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.putSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, GameCore.tables.getItemMp(itemId), 4);
		}

		++row;
		// Craft-material items get an extra red note on the next row.
		if (GameCore.tables.getValue(itemId) == ResourceTables.KIND_FORGE_MATERIAL) {
			this.drawBanner(graphics, x + 15 + 15 + bannerUnit - 5,
					y + 5 + rowHeight * row, bannerUnit * 4, cellHeight);
			graphics.setClip(x + labelX + 37, y + 5 + rowHeight * row,
					cellWidth * 5, clipHeight);
			graphics.setColor(16711680);
			GameCore.drawAlignedDefault(graphics, "锻造专用材料", x + labelX + 37,
					y + 5 + rowHeight * row, 20);
		}
	}

	/**
	 * Top-level stats screen. Select opens the item list, and the action key closes it.
	 */
	private void drawMainMenu(Graphics graphics) {
		boolean done = false;

		while (!done) {
			GameCanvas.advanceFrame();
			this.drawHud(graphics, false);
			this.drawStatsPanel(graphics);
			this.drawSoftKeys(graphics, 0);
			if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					done = true;
					GameCanvas.clearReleased();
					GameCanvas.resetKeys();
				}
			} else {
				// A null titleIds shows notice 10 instead of the list.
				if (titleIds != null) {
					this.chooseTitle(graphics);
				} else {
					this.showNotice(graphics, 10);
				}

				GameCanvas.resetKeys();
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.clearKeyQueue();
			GameCore.waitMillis(80L);
		}

	}

public static int barExp = 3;

// Lists the titles in titleIds with a scrolling description; selecting one opens its detail view.
private void chooseTitle(Graphics graphics) {
int done = 0;
int listX = originX + 2;
int listY = originY + 80;
int selected = 0;
int top = 0;
// Label clip sizes are the label frame plus a 2 px margin.
int labelH = frameSizes[0][3] + 2;
int labelW = frameSizes[0][2] + 2;
int descX = listX + 90;
int descY = listY + 8;
int descW = 78;
int descH = 80;
int scroll = 0;

while(done == 0) {
GameCanvas.advanceFrame();
drawFrame(graphics, originX + 2, originY + 5, 172, 173, colorHighlight);
drawBanner(graphics, originX + 15, originY + 13, 66, labelH);
graphics.setClip(originX + 15, originY + 13, labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[12], originX + 15, originY + 13, 16|4);
putSmallNumber(graphics, originX + 15 + frameSizes[0][2] + 1, originY + 13 + 1, GameCore.currentMap.currentSprite.getLevel(), 0);
drawBanner(graphics, originX + 15, originY + 13 + 8 + frameSizes[0][3], 66, labelH);
graphics.setClip(originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], frameSizes[0][2], frameSizes[0][3]);
graphics.setClip(originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[14], originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], 16|4);
drawBanner(graphics, originX + 15, originY + 13 + (8 + frameSizes[0][3]) * 2, 66, frameSizes[0][3] + 10);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, GameCore.tables.getString(currentTitle.getTypeId()), originX + 15 + 27, originY + 13 + (8 + frameSizes[0][3]) * 2 + 5 + 3, 1|2);
drawBanner(graphics, originX + 92, originY + 12, 82, 64);
// The description scrolls 2 px per frame. Once scroll passes descH (80), it restarts at -80, so
// the text re-enters from below. A full pass takes about 80 frames.
scroll += 2;
if(scroll > descH) {
scroll = -descH;
}

drawFrame(graphics, listX, listY - 3, 172, 101, colorHighlight);
drawBanner(graphics, descX + 4, descY, descW - 4, descH);

for(int row = 0; row < 3; ++row) {
drawBanner(graphics, listX + 15, listY + 10 + (8 + frameSizes[0][3] + 10) * row, 66, frameSizes[0][3] + 10);
}

graphics.setClip(listX, listY, 172, 105);
// The selected < length test also covers an empty array, where nothing is listed.
if(titleIds != null && selected < titleIds.length) {
UiRenderer.textColor = colorHighlight;
UiRenderer.drawWrappedTextRightPlain(GameCore.graphics, GameCore.tables.getStringAlt(titleIds[selected]), scroll, descX + 2, descY + 5, descW - 4, descH);

for(int index = 0; index < titleIds.length; ++index) {
// Only the three rows from top to top+2 are drawn. Rows are spaced 18 + frame height apart, e.g.
// 28 px for a 10 px label frame.
if(index >= top && index < 3 + top) {
if(selected == index) {
graphics.setColor(16711680);
} else {
graphics.setColor(16777215);
}

GameCore.drawAlignedDefault(graphics, GameCore.tables.getString(titleIds[index]), listX + 15 + 27, listY + 10 + (8 + frameSizes[0][3] + 10) * (index - top) + 5 + 3, 1|2);
}
}
}

if(titleIds != null) {
// An empty list is passed as 3 entries, so the scroll bar never gets a count of zero.
drawSlider(graphics, listX + 82, listY + 5 + 3, descH, selected, titleIds.length <= 0?3:titleIds.length, 527381);
}

// Select or key 256 opens the detail view and the action key closes the list. Key 1 moves up and
// key 16 moves down.
if(!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
if(GameCanvas.isActionKeyPressed()) {
done = 1;
GameCanvas.clearReleased();
GameCanvas.resetKeys();
} else if(!GameCanvas.isKeyJustPressed(1) && !GameCanvas.isKeyHeld(1)) {
if(GameCanvas.isKeyJustPressed(16) || GameCanvas.isKeyHeld(16)) {
++selected;
// The selection stops on the last entry instead of running past the list.
if(titleIds != null && selected >= titleIds.length) {
--selected;
}

// Keeps the three-row window following the selection downward. The up branch below does the same
// upward.
if(selected >= top + 3) {
++top;
}

GameCanvas.resetKeys();
}
} else {
--selected;
if(selected < 0) {
++selected;
}

if(selected < top) {
--top;
}

GameCanvas.resetKeys();
}
} else {
// Builds a fresh Hero from the selected id for the detail view. Confirming there changes
// currentTitle and titleIds.
if(titleIds != null) {
Hero item;
(item = new Hero()).initFromId(titleIds[selected]);
showItemDetail(graphics, item);
}

GameCanvas.resetKeys();
}

// Each frame ends the same way: drop released keys, repaint, empty the key queue, and wait 80 ms.
// This blocks the caller until done is set.
GameCanvas.clearReleased();
GameCore.canvas.requestRepaint();
GameCanvas.clearKeyQueue();
GameCore.waitMillis(80L);
}

}

// Shows the two equipment slots; selecting one opens the item picker for it.
private void showEquipment(Graphics graphics) {
boolean done = false;
int selected = 0;

while(!done) {
GameCanvas.advanceFrame();
this.drawHud(graphics, false);
this.drawFrame(graphics, originX + 2, originY + 5, 172, 187, colorHighlight);
drawSoftKeys(graphics, 3);
this.drawBanner(graphics, originX + 2 + 5 * 2, originY + 5 * 2, 68, 60);
this.drawBanner(graphics, originX + 9 * 10 + 2, originY + 5 * 2, 82, 60);
GameCore.currentMap.currentSprite.animation.paintFrame(graphics, originX + 13 * 10, originY + 15 * 5 - 4, GameCore.currentMap.currentSprite.facingLeft, GameCore.currentMap.currentSprite.flipY, 0);
if(selected == 0) {
drawHighlightFrame(graphics, originX + 15, originY + 12 + frameSizes[0][3] - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.setClip(originX + 40, originY + 22, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16711680);
GameCore.drawAlignedDefault(graphics, statLabels[25], originX + 40, originY + 22, 4|16);
graphics.setClip(originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[27], originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, 4|16);
} else {
drawHighlightFrame(graphics, originX + 15, originY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 1 - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.setClip(originX + 40, originY + 22, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[25], originX + 40, originY + 22, 4|16);
graphics.setClip(originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16711680);
GameCore.drawAlignedDefault(graphics, statLabels[27], originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, 4|16);
}

for(int slot = 0; slot < slots.length; ++slot) {
if(slots[slot] != null) {
// Slot 0 sits on the first row. Slot 1 uses (slot - 1) = 0 for x, so it sits at the same x on the
// second row.
if(slot <= 0) {
graphics.setClip(originX + 15 + 2 + (2 + frameSizes[2][0]) * slot, originY + 12 + 2 + frameSizes[0][3] - 5, frameSizes[12][2], frameSizes[12][3]);
// images[12] is a vertical strip of grade frames. It is shifted up by grade × frame height, so the
// clip set above shows only that grade's icon. For example, grade 2 with a 16 px frame draws the
// strip 32 px higher.
graphics.drawImage(images[12], originX + 15 + 2 + (2 + frameSizes[2][0]) * slot, originY + 12 + 2 + frameSizes[0][3] - slots[slot].getGrade() * frameSizes[12][3] - 5, 4|16);
} else {
graphics.setClip(originX + 15 + 2 + (2 + frameSizes[2][0]) * (slot - 1), originY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 1 - 5, frameSizes[12][2], frameSizes[12][3]);
graphics.drawImage(images[12], originX + 15 + 2 + (2 + frameSizes[2][0]) * (slot - 1), originY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 1 - slots[slot].getGrade() * frameSizes[12][3] - 5, 4|16);
}
}
}

if(slots[selected] != null && selected < slots.length) {
slots[selected].drawInfo(graphics, originX + 2, originY + 120);
}

// Select or key 256 opens the picker and the action key leaves. Keys 64 and 1 move back, and 4 and
// 16 move forward. The selection is clamped to 0..slots.length-1.
if(!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
if(GameCanvas.isActionKeyPressed()) {
done = true;
GameCanvas.resetKeys();
} else if(!GameCanvas.isKeyJustPressed(64) && !GameCanvas.isKeyHeld(64)) {
if(!GameCanvas.isKeyJustPressed(4) && !GameCanvas.isKeyHeld(4)) {
if(!GameCanvas.isKeyJustPressed(1) && !GameCanvas.isKeyHeld(1)) {
if(GameCanvas.isKeyJustPressed(16) || GameCanvas.isKeyHeld(16)) {
if(++selected >= slots.length) {
selected = slots.length - 1;
}
}
} else if(--selected < 0) {
selected = 0;
}
} else if(++selected >= slots.length) {
selected = slots.length - 1;
}
} else if(--selected < 0) {
selected = 0;
}
} else {
// The filter argument is the slot index plus 6, so slot 0 asks for 6 and slot 1 asks for 7.
this.pickItem(graphics, this.filterItems(selected + 6), selected);
GameCanvas.resetKeys();
}

GameCanvas.clearReleased();
GameCore.canvas.requestRepaint();
GameCanvas.clearKeyQueue();
GameCore.waitMillis(80L);
}

}

// Hero grid of six columns over six pages; selecting an item equips it into the given slot.
private Hero pickItem(Graphics graphics, Hero[] items, int slot) {
boolean done = false;
int cursor = 0;
int page = 0;

while(!done) {
GameCanvas.advanceFrame();
this.drawFrame(graphics, originX + 2, originY + 5, 172, 187, colorHighlight);
drawSoftKeys(graphics, 3);
this.drawBanner(graphics, originX + 2 + 5 * 2, originY + 5 * 2, 68, 60);
this.drawBanner(graphics, originX + 9 * 10 + 2, originY + 5 * 2, 82, 60);
if(slot == 0) {
drawHighlightFrame(graphics, originX + 15, originY + 12 + frameSizes[0][3] - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.setClip(originX + 40, originY + 22, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16711680);
GameCore.drawAlignedDefault(graphics, statLabels[25], originX + 40, originY + 22, 4|16);
graphics.setClip(originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[27], originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, 4|16);
} else {
drawHighlightFrame(graphics, originX + 15, originY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 1 - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.setClip(originX + 40, originY + 22, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[25], originX + 40, originY + 22, 4|16);
graphics.setClip(originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16711680);
GameCore.drawAlignedDefault(graphics, statLabels[27], originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, 4|16);
}

for(int index = 0; index < slots.length; ++index) {
if(slots[index] != null) {
if(index <= 0) {
graphics.setClip(originX + 15 + 2 + (2 + frameSizes[2][0]) * index, originY + 12 + 2 + frameSizes[0][3] - 5, frameSizes[12][2], frameSizes[12][3]);
graphics.drawImage(images[12], originX + 15 + 2 + (2 + frameSizes[2][0]) * index, originY + 12 + 2 + frameSizes[0][3] - slots[index].getGrade() * frameSizes[12][3] - 5, 4|16);
} else {
graphics.setClip(originX + 15 + 2 + (2 + frameSizes[2][0]) * (index - 1), originY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 1 - 5, frameSizes[12][2], frameSizes[12][3]);
graphics.drawImage(images[12], originX + 15 + 2 + (2 + frameSizes[2][0]) * (index - 1), originY + 12 + 2 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 1 - slots[index].getGrade() * frameSizes[12][3] - 5, 4|16);
}
}
}

this.drawFrame(graphics, originX + 5, originY + 75, 166, 115, colorHighlight);
this.drawFrame(graphics, originX + 5, originY + 75 - 5, 166, 30, colorHighlight);

for(int cell = 0; cell < 36; ++cell) {
// Only the six cells of the current page are drawn. x is taken from the cell's position within the
// page.
if(cell < (page + 1) * 6 && cell >= page * 6) {
if(cursor == cell) {
drawHighlightFrame(graphics, originX + 20 + (2 + frameSizes[2][0]) * (cell - page * 6), originY + 75 + 4 - 5, frameSizes[2][0], frameSizes[2][1]);
}

graphics.setClip(originX + 20 + (2 + frameSizes[2][0]) * (cell - page * 6), originY + 75 + 4 - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.drawImage(images[2], originX + 20 + (2 + frameSizes[2][0]) * (cell - page * 6), originY + 75 + 4 - 5, 4|16);
if(items != null && cell < items.length && items[cell] != null) {
graphics.setClip(originX + 20 + 2 + (2 + frameSizes[2][0]) * (cell - 6 * page), originY + 75 + 2 + 4 - 5, frameSizes[12][2], frameSizes[12][3]);
graphics.drawImage(images[12], originX + 20 + 2 + (2 + frameSizes[2][0]) * (cell - 6 * page), originY + 75 + 2 + 4 - items[cell].getGrade() * frameSizes[12][3] - 5, 4|16);
}
}
}

graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
// The back arrow is hidden on page 0 and the forward arrow on page 5, the last of six.
if(page != 0) {
GameCore.canvas.drawTransformedImage(images[14], 0, 14, 14, 14, GameCanvas.transformFlags(false, false), originX + 5, originY + 75 + 2 + 4 - 4, 16|4);
}

if(page != 5) {
GameCore.canvas.drawTransformedImage(images[14], 0, 14, 14, 14, GameCanvas.transformFlags(false, true), originX + 176 - 20, originY + 75 + 2 + 4 - 4, 16|4);
}

if(items != null && cursor < items.length && items[cursor] != null) {
// Shows the item under the cursor compared with what the slot currently holds.
items[cursor].drawComparison(graphics, slots[slot], originX + 2, originY + 120);
}

if(GameCanvas.isRepeatFired(64)) {
--cursor;
if(cursor < 0) {
cursor = 0;
}

// Moving left past the first cell of the page goes back one page. For example, cursor 6→5 moves
// page 1→0.
if(cursor < page * 6) {
--page;
}
} else if(GameCanvas.isRepeatFired(4)) {
++cursor;
if(cursor >= 36) {
cursor = 35;
}

// The page follows the cursor when it moves right into the next group of six. For example, cursor
// 5→6 moves page 0→1. Index 35 is the last cell, so page stays within 0..5.
if(cursor >= (page + 1) * 6 && cursor % 6 == 0) {
++page;
}
} else if(!GameCanvas.isKeyJustPressed(1) && !GameCanvas.isKeyHeld(1)) {
if(!GameCanvas.isKeyJustPressed(16) && !GameCanvas.isKeyHeld(16)) {
if(!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
if(GameCanvas.isActionKeyPressed()) {
done = true;
GameCanvas.resetKeys();
}
} else {
// With no item list, selection just closes the picker. Out-of-range cursors are ignored.
if(items == null) {
done = true;
} else if(cursor < items.length) {
// Order matters: one unit of the chosen item leaves the inventory, then the old equipped item is
// returned to it before the slot is overwritten. Assigning first would pass the new item to
// addItem and lose the old one.
consumeItem(items[cursor], 1);
addItem(slots[slot]);
slots[slot] = items[cursor];
// Only slot 0 sets GameCore.coins, taken from the equipped item's weapon code.
if(slot == 0) {
GameCore.coins = slots[slot].getWeaponCode();
}

// The new gear can lower the maximums, so current HP and MP are clamped to them.
if(GameCore.currentMap.currentSprite.getCurrentHp() > GameCore.currentMap.currentSprite.getMaxHp()) {
GameCore.currentMap.currentSprite.hp = GameCore.currentMap.currentSprite.getMaxHp();
}

if(GameCore.currentMap.currentSprite.getMp() > GameCore.currentMap.currentSprite.getMaxMp()) {
GameCore.currentMap.currentSprite.mp = GameCore.currentMap.currentSprite.getMaxMp();
}

done = true;
}

GameCanvas.resetKeys();
}
} else {
// Down jumps a whole page (six cells). The step is undone if it would pass cell 35.
cursor += 6;
if(cursor >= 36) {
cursor -= 6;
}

if(cursor >= (page + 1) * 6) {
++page;
}

GameCanvas.resetKeys();
}
} else {
// Up jumps back one page. The step is undone if it would go below cell 0.
cursor -= 6;
if(cursor < 0) {
cursor += 6;
}

if(cursor < page * 6) {
--page;
}

GameCanvas.resetKeys();
}

GameCanvas.clearReleased();
GameCore.canvas.requestRepaint();
GameCanvas.clearKeyQueue();
GameCore.waitMillis(80L);
}

// The result is always null; the change is made through slots.
return null;
}

// Shows the item's skills; confirming makes it the current title and returns the old one to the list.
private void showItemDetail(Graphics graphics, Hero item) {
boolean done = false;

while(!done) {
GameCanvas.advanceFrame();
this.drawFrame(graphics, originX + 5 * 2, originY + 5 * 5, 156, 138, colorHighlight);
item.drawSkills(graphics, originX + 5 * 2 + 5 * 2, originY + 5 * 5 + 10);
drawDialogSoftKeys(graphics, originX + 5 * 2, originY + 5 * 5, 156, 138);
if(!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
if(GameCanvas.isActionKeyPressed()) {
done = true;
GameCanvas.resetKeys();
}
} else {
// The old title's id goes back into titleIds before currentTitle is overwritten, and the new
// item's id is removed after it. Swapping these steps would lose the old title or re-add the new
// one. currentTitle must be non-null here.
titleIds = appendToArray(titleIds, currentTitle.typeId);
currentTitle = item;
removeRewardId(item.typeId);
done = true;
GameCanvas.resetKeys();
}

GameCanvas.clearReleased();
GameCore.canvas.requestRepaint();
GameCanvas.clearKeyQueue();
GameCore.waitMillis(80L);
}

}

/**
 * Draws one frame of the status panel with no input handling. Rows are spaced 8 + label frame
 * height apart. The lower block has two columns 80 px apart.
 */
private void drawStatsPanel(Graphics graphics) {
int labelW = frameSizes[0][2] + 2;
int labelH = frameSizes[0][3] + 2;
this.drawFrame(graphics, originX + 2, originY + 5, 172, 173, colorHighlight);
this.drawBanner(graphics, originX + 15, originY + 13, 66, labelH);
graphics.setClip(originX + 15, originY + 13, labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[12], originX + 15, originY + 13, 16|4);
putSmallNumber(graphics, originX + 15 + frameSizes[0][2] + 1, originY + 13 + 1, GameCore.currentMap.currentSprite.getLevel(), 0);
this.drawBanner(graphics, originX + 15, originY + 13 + 8 + frameSizes[0][3], 66, labelH);
graphics.setClip(originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[14], originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], 16|4);
this.drawBanner(graphics, originX + 15, originY + 13 + (8 + frameSizes[0][3]) * 2, 66, frameSizes[0][3] + 10);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, GameCore.tables.getString(currentTitle.getTypeId()), originX + 15 + 27, originY + 13 + (8 + frameSizes[0][3]) * 2 + 5 + 3, 1|2);
this.drawBanner(graphics, originX + 92, originY + 12, 82, 64);
GameCore.currentMap.currentSprite.animation.paintFrame(graphics, originX + 130, originY + 75, GameCore.currentMap.currentSprite.facingLeft, GameCore.currentMap.currentSprite.flipY, 0);
this.drawBanner(graphics, originX + 15, originY + 80, 154, labelH);
graphics.setClip(originX + 15, originY + 80, labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[hpLabelIndex], originX + 15, originY + 80, 16|4);
drawStatBar(graphics, originX + 15 + 44 - 6, originY + 80 + 5 - 3, GameCore.currentMap.currentSprite.getCurrentHp(), GameCore.currentMap.currentSprite.getMaxHp(), barHp);
this.drawBanner(graphics, originX + 15, originY + 80 + 8 + frameSizes[0][3], 154, labelH);
graphics.setClip(originX + 15, originY + 80 + 8 + frameSizes[0][3], labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[rageLabelIndex], originX + 15, originY + 80 + (8 + frameSizes[0][3]), 16|4);
drawStatBar(graphics, originX + 15 + 44 - 6, originY + 80 + 8 + frameSizes[0][3] + 5 - 3, GameCore.currentMap.currentSprite.getMp(), GameCore.currentMap.currentSprite.getMaxMp(), barMp);
this.drawBanner(graphics, originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 2, 154, labelH);
graphics.setClip(originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 2, labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[2], originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 2, 16|4);
drawStatBar(graphics, originX + 15 + 44 - 6, originY + 80 + (8 + frameSizes[0][3]) * 2 + 5 - 3, GameCore.currentMap.currentSprite.getExpPoints(), GameCore.currentMap.currentSprite.getExpNeeded(), barExp);
this.drawBanner(graphics, originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 3, 66, labelH);
graphics.setClip(originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 3, labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[3], originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 3, 16|4);
putSmallNumber(graphics, originX + 15 + 10 + frameSizes[0][2] + 1, originY + 80 + (8 + frameSizes[0][3]) * 3 + 1, GameCore.currentMap.currentSprite.getAttack(), 0);
this.drawBanner(graphics, originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 4, 66, labelH);
graphics.setClip(originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 4, labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[5], originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 4, 16|4);
putSmallNumber(graphics, originX + 15 + 10 + frameSizes[0][2] + 1, originY + 80 + (8 + frameSizes[0][3]) * 4 + 1, GameCore.currentMap.currentSprite.getDefenseValue(), 0);
this.drawBanner(graphics, originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 3, 66, labelH);
graphics.setClip(originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 3, labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[4], originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 3, 16|4);
putSmallNumber(graphics, originX + 15 + 10 + 80 + frameSizes[0][2] + 1, originY + 80 + (8 + frameSizes[0][3]) * 3 + 1, GameCore.currentMap.currentSprite.getAgility(), 0);
this.drawBanner(graphics, originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 4, 66, frameSizes[0][3]);
graphics.setClip(originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 4, labelW, labelH);
graphics.setColor(16777215);
GameCore.drawAlignedDefault(graphics, statLabels[6], originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 4, 16|4);
putSmallNumber(graphics, originX + 15 + 10 + 80 + frameSizes[0][2] + 1, originY + 80 + (8 + frameSizes[0][3]) * 4 + 1, GameCore.currentMap.currentSprite.getLuck(), 0);
drawInfoBar(graphics);
}

    public int displayMode = 3;
    public static Hero centerItem = null;
    public static Hero hoverItem = null;

    private void runDetailScreen(Graphics graphics) {
        int cursor = 0;
        int scroll = 0;
        int done = 0;
        // The text is built once from counters, so it stays the same while this screen is open.
        String detail = this.getStatsText(this.counters);
        UiRenderer.measureFittingLines(GameCore.graphics, originX + 52 + 30 + 5, originY + 5 + 35, 120, 128);
        UiRenderer.countLines(GameCore.graphics, detail, originX + 52 + 30 + 5, originY + 5 + 35, 120);
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawHud(graphics, false);
            this.drawFrame(graphics, originX + 2, originY + 5, 172, 173, colorHighlight);
            this.drawBanner(graphics, originX + 52, originY + 35, 120, 128);
            this.drawSoftKeys(graphics, 1);

            // Draw the two option boxes and their labels
            for (int i = 0; i < 2; i++) {
                this.drawBanner(graphics, originX + 52 - 35, originY + 35 + 40 * i, 30, 30);
                // The highlighted option is drawn in red (0xFF0000) and the others in white.
                if (i == cursor)
                    graphics.setColor(0xFF0000);
                else
                    graphics.setColor(0xFFFFFF);
                // Row i reads labels 39+4i and 41+4i, so row 0 uses 39 and 41 and row 1 uses 43
                // and 45. statLabels therefore needs at least 46 entries.
                GameCore.drawAlignedDefault(graphics, statLabels[39 + 4 * (i - 0)], originX + 52 - 37, originY + 35 + 40 * i, 16 | 4);
                GameCore.drawAlignedDefault(graphics, statLabels[41 + 4 * (i - 0)], originX + 52 - 37, originY + 15 + 35 + 40 * i, 16 | 4);
            }

            this.drawBanner(graphics, originX + 105 - 15, originY + 35 - 25, 40, 20);
            graphics.setColor(16777215);
            GameCore.drawAlignedDefault(graphics, statLabels[45], originX + 105, originY - 15 + 35, 1 | 2);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            UiRenderer.textColor = colorHighlight;

            // Draw the preview text
            UiRenderer.drawWrappedTextRight(GameCore.graphics, detail, scroll, originX + 52, originY + 35, 115, 128, true);

            // Each option opens a sub-screen with its own loop. This loop resumes when the
            // sub-screen returns.
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) { // Select
                if (cursor == 0) {
                    this.runMaterialCatalog(graphics);
                } else if (cursor == 1) {
                    this.runAchievementList(graphics);
                }
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(1) || GameCanvas.isKeyJustPressed(64) || GameCanvas.isKeyHeld(1) || GameCanvas.isKeyHeld(64)) {
                --cursor;
                if (cursor < 0) {
                    // With two options, moving up from 0 wraps to 1, so up and down both toggle.
                    cursor = 1;
                }
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(16) || GameCanvas.isKeyJustPressed(4) || GameCanvas.isKeyHeld(16) || GameCanvas.isKeyHeld(4)) {
                ++cursor;
                if (cursor >= 2) {
                    cursor = 0;
                }
                GameCanvas.resetKeys();
            }
            // Every screen loop ends its frame this way. The 80 ms wait caps it at about 12.5
            // frames per second (1000 / 80).
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    private void runAchievementList(Graphics graphics) {
        int cursor = 0;
        int scroll = 0;
        int done = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawHud(graphics, false);
            this.drawSoftKeys(graphics, 1);
            if (achievements != null) {
                for (int i = 0; i < achievements.length; i++) {
                    // Only entries in [scroll, scroll + 5) are drawn. For example, scroll 3 shows
                    // entries 3 to 7 in rows 0 to 4.
                    if (i < scroll || i >= 5 + scroll) continue;
                    // Rows step 29 pixels for 27-pixel frames, which leaves a 2-pixel gap.
                    this.drawFrame(graphics, originX + 15, originY + 15 + frameSizes[0][3] + 29 * (i - scroll), 136, 27, colorHighlight);
                    if (cursor == i)
                        graphics.setColor(0xFF0000);
                    else
                        graphics.setColor(0x000000);
                    // An entry not equal to -1 and not a multiple of 100 shows the alternate
                    // achievement string at index value / 100, for example 302 shows entry 3. The
                    // Select guard below applies the same rule, so only these rows open a detail.
                    if (achievements[i] != -1 && achievements[i] % THRESHOLD_INCREMENT != 0) {
                        graphics.setClip(originX + 15, originY + 23 - 11 + frameSizes[0][3] + 29 * (i - scroll), 146, 27);
                        GameCore.drawAlignedDefault(graphics, GameCore.tables.getAchievementStringAlt(achievements[i] / THRESHOLD_INCREMENT), originX + 15 + 73, originY + 12 + frameSizes[0][3] + 29 * (i - scroll) + 13, 1 | 2);
                        continue;
                    }
                    // Java's % keeps the sign, so -1 % 10 is -1 and a -1 entry is skipped here.
                    // Only multiples of 100 (0 included) reach the '？' placeholder below.
                    if (achievements[i] % 10 != 0) continue;
                    graphics.setClip(originX + 15, originY + 23 - 11 + frameSizes[0][3] + 29 * (i - scroll), 146, 27);
                    GameCore.drawAlignedDefault(graphics, "\uff1f", originX + 15 + 73, originY + 12 + frameSizes[0][3] + 29 * (i - scroll) + 13, 1 | 2);
                }
                this.drawSlider(graphics, originX + 15 + 176 - 30, originY + 15 + 15, 135, cursor, achievements == null ? 1 : achievements.length, colorHighlight);
            }
            // Up stops at entry 0 by undoing the decrement. scroll follows the cursor, so the
            // cursor always stays inside the five visible rows.
            if (GameCanvas.isRepeatFired(1)) {
                --cursor;
                if (cursor < 0) {
                    ++cursor;
                }
                if (cursor < scroll) {
                    --scroll;
                }
            } else if (GameCanvas.isRepeatFired(16)) {
                ++cursor;
                if (achievements != null && cursor >= achievements.length) {
                    cursor = achievements.length - 1;
                }
                // Scrolling by one row when the cursor passes the fifth visible row keeps it on
                // screen.
                if (cursor >= scroll + 5) {
                    ++scroll;
                }
            } else if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                if (!(achievements == null || achievements[cursor] == -1 || achievements[cursor] % THRESHOLD_INCREMENT == 0)) {
                    this.showAchievementDetail(graphics, cursor);
                }
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * totalLines and visibleLines come from the two measuring calls below. Scrolling down stops
     * once visibleLines + scrollOffset would exceed totalLines. For example, totalLines = 12 and
     * visibleLines = 8 allow offsets 0 to 4.
     */
    private void showAchievementDetail(Graphics graphics, int index) {
        int done = 0;
        int scrollOffset = 0;
        int totalLines = UiRenderer.countLines(GameCore.graphics, GameCore.tables.getAchievementString(achievements[index] / THRESHOLD_INCREMENT), originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158);
        int visibleLines = UiRenderer.measureFittingLines(GameCore.graphics, originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawHud(graphics, false);
            this.drawSoftKeys(graphics, 1);
            this.drawFrame(graphics, originX + 15, originY + 15 + frameSizes[0][3], 146, 27, colorHighlight);
            this.drawFrame(graphics, originX + 2, originY + 12 + 27 + 5 + frameSizes[0][3], 172, 130, colorHighlight);
            graphics.setClip(0, 0, 360, 360);
            graphics.setColor(colorHighlight);
            UiRenderer.wrapTextHeight(GameCore.graphics, GameCore.tables.getAchievementString(achievements[index] / THRESHOLD_INCREMENT), scrollOffset, originX + 2 + 7, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);
            if (achievements[index] != -1) {
                graphics.setColor(0xFF0000);
                graphics.setClip(originX + 15, originY + 12 + frameSizes[0][3], 146, 27);
                GameCore.drawAlignedDefault(graphics, GameCore.tables.getAchievementStringAlt(achievements[index] / THRESHOLD_INCREMENT), originX + 15 + 73, originY + 12 + frameSizes[0][3] + 13, 1 | 2);
            }
            // Select and the action key both close this view.
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(1)) {
                --scrollOffset;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            } else if (GameCanvas.isKeyJustPressed(16)) {
                ++scrollOffset;
                if (visibleLines + scrollOffset > totalLines) {
                    --scrollOffset;
                }
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * selectedStat wraps over 0 to 21. Table lookups use selectedStat + 32, which covers entries
     * 32 to 53.
     */
    private void runMaterialCatalog(Graphics graphics) {
        int done = 0;
        int selectedStat = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawHud(graphics, false);
            this.drawFrame(graphics, originX + 2, originY + 5, 172, 173, colorHighlight);
            this.drawSoftKeys(graphics, 5);
            this.drawBanner(graphics, originX + 15, originY + 15, 60, 30);
            this.drawBanner(graphics, originX + 15 + 60 + 5, originY + 15, 85, 50);
            graphics.setClip(0, 0, 360, 360);
            // The source y picks frame 15 + selectedStat of the strip. For example, stat 2 reads
            // frame 17 at y = 17 * frame height.
            GameCore.canvas.drawTransformedImage(images[12], 0, frameSizes[12][3] * (15 + selectedStat), frameSizes[12][2], frameSizes[12][3], GameCanvas.transformFlags(false, false), originX + 15 + 17, originY + 15 + 7, 4 | 16);
            GameCore.canvas.drawTransformedImage(images[62], 0, 13, frameSizes[62][2], 15, GameCanvas.transformFlags(false, false), originX + 15 + 82, originY + 15 + 7, 4 | 16);
            // The table value plus one is the halfStars value for drawStars.
            this.drawStars(graphics, GameCore.tables.getItemStars(selectedStat + 32) + 1, originX + 15 + 68, originY + 15 + 27);
            this.drawBanner(graphics, originX + 15 + 23, originY + 15 + 36, 20, 11);
            this.putSmallNumber(graphics, originX + 15 + 13, originY + 15 + 37, selectedStat + 1, 0);
            this.drawEdgeCapsSpan(graphics, originX + 15 + 15, originY + 15 + 35, 25);
            this.drawBanner(graphics, originX + 15 + 72 - 35, originY + 15 + 50 + 10, 80, 18);
            this.drawRankLabel(graphics, selectedStat + 32, originX + 15 + 50, originY + 15 + 50 + 10 + 3);
            this.drawItemStats(graphics, selectedStat + 32, originX, originY + 15 + 50 + 10 + 25);
            if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(1) || GameCanvas.isKeyJustPressed(64) || GameCanvas.isKeyHeld(1) || GameCanvas.isKeyHeld(64)) {
                --selectedStat;
                if (selectedStat < 0) {
                    selectedStat = 21;
                }
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(16) || GameCanvas.isKeyJustPressed(4) || GameCanvas.isKeyHeld(16) || GameCanvas.isKeyHeld(4)) {
                ++selectedStat;
                if (selectedStat >= 22) {
                    selectedStat = 0;
                }
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    // Draws five stars; each point of halfStars fills half a star
    private void drawStars(Graphics graphics, int halfStars, int x, int y) {
        // Star i is drawn whole when halfStars > 2i. When halfStars == 2i it is built from source
        // columns 0-5 and 19-24. Otherwise it is left out. For example, halfStars = 4 gives two
        // whole stars and a built third, and halfStars = 5 gives three whole stars.
        for (int i = 0; i < 5; ++i) {
            if (halfStars <= i * 2) {
                if (halfStars / 2 > i) {
                    GameCore.canvas.drawTransformedImage(images[62], 0, 0, 13, frameSizes[62][3], GameCanvas.transformFlags(false, false), x + 15 * i, y, 4 | 16);
                    continue;
                }
                if (halfStars / 2 != i) continue;
                GameCore.canvas.drawTransformedImage(images[62], 0, 0, 6, frameSizes[62][3], GameCanvas.transformFlags(false, false), x + 15 * i, y, 4 | 16);
                GameCore.canvas.drawTransformedImage(images[62], 19, 0, 6, frameSizes[62][3], GameCanvas.transformFlags(false, false), x + 15 * i + 6, y, 4 | 16);
                continue;
            }
            GameCore.canvas.drawTransformedImage(images[62], 0, 0, 13, frameSizes[62][3], GameCanvas.transformFlags(false, false), x + 15 * i, y, 4 | 16);
        }
    }

    private void runActiveTaskList(Graphics graphics) {
        int cursor = 0;
        int scroll = 0;
        int done = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawHud(graphics, false);
            // All five frames are drawn even when fewer tasks are listed.
            for (int i = 0; i < 5; ++i) {
                this.drawFrame(graphics, originX + 15, originY + 15 + frameSizes[0][3] + 29 * i, 136, 27, colorHighlight);
            }
            if (this.activeTaskIds != null) {
                for (int i = 0; i < this.activeTaskIds.length; i++) {
                    if (i < scroll || i >= 5 + scroll) continue;
                    if (this.activeTaskIds[i] != -1) {
                        graphics.setClip(originX + 15, originY + 15 + frameSizes[0][3] + 29 * (i - scroll), 146, 27);
                        if (cursor == i) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0x000000);
                        }
                        // A level of 0 is shown as '？？' instead of a number.
                        GameCore.drawAlignedDefault(graphics, GameCore.tables.getQuestString(this.activeTaskIds[i]) + "　等级" + (GameCore.tables.getQuestLevel(this.activeTaskIds[i]) == 0 ? "？？" : "" + GameCore.tables.getQuestLevel(this.activeTaskIds[i])), originX + 15 + 5, originY + 15 + frameSizes[0][3] + 29 * (i - scroll) + 4, 16 | 4);
                    }
                    if (!this.isTaskReady(this.activeTaskIds[i])) continue;
                    graphics.setClip(originX + 15 + 5 + 30, originY + 15 + frameSizes[0][3] + 29 * (i - scroll) + 4, GameCore.hanCharWidth * 4, GameCanvas.font.getHeight());
                    graphics.setColor(16776960);
                    GameCore.drawAlignedText(graphics, "完成任务", originX + 15 + 5 + 30, originY + 15 + frameSizes[0][3] + 29 * (i - scroll) + 4, 16 | 4);
                }
            }
            this.drawSoftKeys(graphics, 6);
            // The slider total is the array length, or 1 when there is no array.
            this.drawSlider(graphics, originX + 15 + 176 - 30, originY + 15 + 15, 135, cursor, this.activeTaskIds == null ? 1 : this.activeTaskIds.length, colorHighlight);
            if (GameCanvas.isRepeatFired(1)) {
                if (this.activeTaskIds != null) {
                    --cursor;
                    if (cursor < 0) {
                        ++cursor;
                    }
                    if (cursor < scroll) {
                        --scroll;
                    }
                }
            } else if (GameCanvas.isRepeatFired(16)) {
                if (this.activeTaskIds != null) {
                    ++cursor;
                    // The cursor is clamped to the last entry. An empty array leaves it at 0,
                    // which the Select guard rejects.
                    if (cursor >= this.activeTaskIds.length) {
                        --cursor;
                    }
                    if (cursor >= scroll + 5) {
                        ++scroll;
                    }
                }
            } else if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                // Entries equal to -1 are never opened, and isMainTask is false here, so nothing
                // is accepted from this list.
                if (!(this.activeTaskIds == null || cursor >= this.activeTaskIds.length || this.activeTaskIds[cursor] == -1)) {
                    this.runTaskDetail(graphics, cursor, this.activeTaskIds, false);
                }
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    private void runTaskDetail(Graphics g, int index, int[] values, boolean isMainTask) {
        int exit = 0;
        int scrollOffset = 0;
        String questText = describeTask(values[index]);
        int totalLines = UiRenderer.countLines(GameCore.graphics, questText, originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158);
        int visibleLines = UiRenderer.measureFittingLines(GameCore.graphics, originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);
        while (exit == 0) {
            GameCanvas.advanceFrame();
            this.drawHud(g, false);
            if (isMainTask)
                this.drawIndicator(g, originX + 88, originY, 2);
            this.drawSoftKeys(g, 1);
            this.drawFrame(g, originX + 15, originY + 15 + frameSizes[0][3], 146, 27, colorHighlight);
            this.drawFrame(g, originX + 2, originY + 12 + 27 + 5 + frameSizes[0][3], 172, 130, colorHighlight);

            g.setClip(originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);
            UiRenderer.wrapTextHeight(GameCore.graphics, questText, scrollOffset, originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);

            // The progress number's source depends on the task kind. Counter and tiered tasks read
            // stageData, and quest counts matching items. Nothing is drawn unless the id is in
            // activeTaskIds.
            if (GameCore.tables.getQuestKind(values[index]) == ResourceTables.KIND_COUNTER && this.isTaskListed(values[index])) {
                if (scrollOffset <= 0)
                    this.drawNumber(g, originX + 2 + 2 + 176 - 8 - 10 - 45, originY + 12 + 27 + 5 + frameSizes[0][3] + 8, GameCore.stageData[values[index]], GameCore.tables.getQuestCount(values[index]), 0);
            } else if (GameCore.tables.getQuestKind(values[index]) == ResourceTables.KIND_TIERED && this.isTaskListed(values[index])) {
                // Ids 48 and above read their counter five slots further on, so 48 reads
                // stageData[53]. This is the same slot that accepting the task zeroes.
                if (values[index] >= 48) {
                    this.drawNumber(g, originX + 2 + 2 + 176 - 8 - 10 - 45, originY + 12 + 27 + 5 + frameSizes[0][3] + 8, GameCore.stageData[values[index] + 5], GameCore.tables.getQuestCount(values[index]), 0);
                } else {
                    this.drawNumber(g, originX + 2 + 2 + 176 - 8 - 10 - 45, originY + 12 + 27 + 5 + frameSizes[0][3] + 8, GameCore.stageData[values[index]], GameCore.tables.getQuestCount(values[index]), 0);
                }
            } else if (GameCore.tables.getQuestKind(values[index]) == ResourceTables.KIND_QUEST && this.isTaskListed(values[index])) {
                this.drawNumber(g, originX + 2 + 2 + 176 - 8 - 10 - 45, originY + 12 + 27 + 5 + frameSizes[0][3] + 8, this.countRewards(GameCore.tables.getQuestTarget(values[index])), GameCore.tables.getQuestCount(values[index]), 0);
            }

            if (values[index] != -1) {
                g.setColor(0xFF0000);
                g.setClip(originX + 15, originY + 15 + frameSizes[0][3], 146, 27);
                GameCore.drawAlignedDefault(g, GameCore.tables.getQuestString(values[index]) + "　等级" + (GameCore.tables.getQuestLevel(values[index]) == 0 ? "？？" : "" + GameCore.tables.getQuestLevel(values[index])), originX + 15 + 5, originY + 15 + frameSizes[0][3] + 4, 16 | 4);
            }

            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                if (isMainTask) {
                    this.addPendingId(values[index]);
                    // Accepting ids 48 to 50 resets stageData 53 to 55, so their shop counters
                    // restart from 0.
                    if (values[index] >= 48 && values[index] <= 50) {
                        GameCore.stageData[values[index] + 5] = 0;
                    }
                    // removeIndex returns null when it removes the last entry, so listedTaskIds can
                    // become null after this.
                    this.listedTaskIds = this.removeIndex(index, this.listedTaskIds);
                }
                exit = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                exit = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(1)) {
                --scrollOffset;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            } else if (GameCanvas.isKeyJustPressed(16)) {
                ++scrollOffset;
                // This is the same stop rule as the item detail: the offset never goes past
                // totalLines - visibleLines.
                if (visibleLines + scrollOffset > totalLines) {
                    --scrollOffset;
                }
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * Sums the rank of every item whose type id matches. A null or empty items array gives 0.
     */
    private int countRewards(int questId) {
        int count = 0;
        if (items == null) {
            return count;
        }
        for (int i = 0; i < items.length; ++i) {
            if (items[i].getTypeId() != questId) continue;
            count += items[i].getCount();
        }
        return count;
    }

    /**
     * Linear search. A null list counts as not listed.
     */
    private boolean isTaskListed(int questId) {
        if (this.activeTaskIds == null) {
            return false;
        }
        for (int i = 0; i < this.activeTaskIds.length; ++i) {
            if (this.activeTaskIds[i] != questId) continue;
            return true;
        }
        return false;
    }

    private String describeTask(int questId) {
        StringBuffer sb = new StringBuffer("任务描述：|");
        sb.append(GameCore.tables.getQuestStringAlt(questId));
        sb.append("|");
        sb.append("任务奖励:|");
        // A reward id of 17 or less is shown as a title without a count. A larger id is shown as
        // "name x count". Zero fields are left out of the text.
        if (GameCore.tables.getQuestRewardItem(questId) != 0) {
            if (GameCore.tables.getQuestRewardItem(questId) <= 17) {
                sb.append("称号: ");
                sb.append(GameCore.tables.getString(GameCore.tables.getQuestRewardItem(questId)));
                sb.append("|");
            } else {
                sb.append(GameCore.tables.getString(GameCore.tables.getQuestRewardItem(questId)));
                sb.append(" x ");
                sb.append(GameCore.tables.getQuestRewardCount(questId));
                sb.append("|");
            }
        }
        if (GameCore.tables.getQuestGold(questId) != 0) {
            sb.append("金钱：");
            sb.append(GameCore.tables.getQuestGold(questId));
            sb.append("|");
        }
        if (GameCore.tables.getQuestExp(questId) != 0) {
            sb.append("经验：");
            sb.append(GameCore.tables.getQuestExp(questId));
            sb.append("|");
        }
        return sb.toString();
    }

    /**
     * Rewards are granted as a side effect of building the text, so each call grants them again.
     * Task-kind rewards go to titleIds with progress 300 on the reward id. Other rewards add
     * items and record progress 200 on questId.
     */
    private String claimItemReward(int questId) {
        StringBuffer sb = new StringBuffer();
        sb.append("任务奖励:|");
        if (GameCore.tables.getQuestRewardItem(questId) != 0) {
            sb.append(GameCore.tables.getString(GameCore.tables.getQuestRewardItem(questId)));
            sb.append("x");
            sb.append(GameCore.tables.getQuestRewardCount(questId));
            sb.append("|");
            if (GameCore.tables.getValue(GameCore.tables.getQuestRewardItem(questId)) == ResourceTables.KIND_TASK) {
                Hud.titleIds = this.appendToArray(Hud.titleIds, GameCore.tables.getQuestRewardItem(questId));
                this.addCounter(GameCore.tables.getQuestRewardItem(questId), 300);
            } else {
                this.addItems(GameCore.tables.getQuestRewardItem(questId), GameCore.tables.getQuestRewardCount(questId), 0);
                this.addCounter(questId, 200);
            }
        }
        if (GameCore.tables.getQuestGold(questId) != 0) {
            sb.append("金钱：");
            sb.append(GameCore.tables.getQuestGold(questId));
            GameCore.currentMap.currentSprite.addGold(GameCore.tables.getQuestGold(questId));
            sb.append("|");
        }
        if (GameCore.tables.getQuestExp(questId) != 0) {
            sb.append("经验：");
            sb.append(GameCore.tables.getQuestExp(questId));
            if (GameCore.unlockPistol == 2) {
                sb.append("|双倍经验已开启");
            }
            // Experience is scaled by 100 * unlockPistol. For example, 5 gives 500 at 1 and 1000
            // at 2. Only the value 2 adds the double-experience line.
            GameCore.currentMap.currentSprite.showExpGain(GameCore.tables.getQuestExp(questId) * 100 * GameCore.unlockPistol);
            sb.append("|");
        }
        return sb.toString();
    }

    /**
     * This is the same as claimItemReward, except that non-task item rewards are not added to the
     * inventory and only progress 200 on questId is recorded.
     */
    private String claimSpecialReward(int questId) {
        StringBuffer sb = new StringBuffer();
        sb.append("任务奖励:|");
        if (GameCore.tables.getQuestRewardItem(questId) != 0) {
            sb.append(GameCore.tables.getString(GameCore.tables.getQuestRewardItem(questId)));
            sb.append("x");
            sb.append(GameCore.tables.getQuestRewardCount(questId));
            sb.append("|");
            if (GameCore.tables.getValue(GameCore.tables.getQuestRewardItem(questId)) == ResourceTables.KIND_TASK) {
                Hud.titleIds = this.appendToArray(Hud.titleIds, GameCore.tables.getQuestRewardItem(questId));
                this.addCounter(GameCore.tables.getQuestRewardItem(questId), 300);
            } else {
                this.addCounter(questId, 200);
            }
        }
        if (GameCore.tables.getQuestGold(questId) != 0) {
            sb.append("金钱：");
            sb.append(GameCore.tables.getQuestGold(questId));
            GameCore.currentMap.currentSprite.addGold(GameCore.tables.getQuestGold(questId));
            sb.append("|");
        }
        if (GameCore.tables.getQuestExp(questId) != 0) {
            sb.append("经验：");
            sb.append(GameCore.tables.getQuestExp(questId));
            if (GameCore.unlockPistol == 2) {
                sb.append("|双倍经验已开启");
            }
            GameCore.currentMap.currentSprite.showExpGain(GameCore.tables.getQuestExp(questId) * 100 * GameCore.unlockPistol);
            sb.append("|");
        }
        return sb.toString();
    }

    // Returns a copy of src without the element at index, or null if nothing would remain
    private int[] removeIndex(int index, int[] src) {
        if (src.length == 1) {
            return null;
        }
        int[] dst = new int[src.length - 1];
        for (int i = 0; i < src.length; ++i) {
            if (i < index) {
                dst[i] = src[i];
                continue;
            }
            if (i <= index || i + 1 > src.length) continue;
            dst[i - 1] = src[i];
        }
        return dst;
    }


    static final int MAX_BAG_SLOTS = 36;

    public static int numFields;

    private static final int NOTICE_BAG_FULL = 0;

    public static boolean pushEnabled = false;

    public static final int CONTEXT_NONE = -1;
    private static final int MAX_BLUEPRINT_CELLS = 16;

    private static final int THRESHOLD_INCREMENT = 100;

    public static int[] columnOffsets = {0, 21, 53, 84, 124, 160, 201, 237, 275};

    /**
     * The argument is ignored.
     */
    private String getStatsText(int[] a) { return buildStatsText(0,0); }

    public int[] appendToArray(int[] array, int value) {
        int[] result;
        if (array != null) {
            if (array.length == 0) {
                result = new int[1];
                result[0] = value;
            } else {
                int[] newArr = new int[array.length + 1];
                for (int i = 0; i < array.length; i++) {
                    newArr[i] = array[i];
                }
                newArr[array.length] = value;
                result = newArr;
            }
        } else {
            result = new int[1];
            result[0] = value;
        }

        // Only an exact length of 16 triggers the call, so later appends past 16 do not repeat it.
        if (result.length == MAX_BLUEPRINT_CELLS) {
            addAchievementProgress(0, TIER_MID);
        }
        return result;
    }

    private void addPendingId(int taskId)
    {
        if (activeTaskIds == null) {
            activeTaskIds = new int[1];
            activeTaskIds[0] = taskId;
            // Registering a task id resets its GameCore.stageData entry, so taskId must be a valid
            // index there.
            GameCore.stageData[taskId] = 0;
        } else {
            int[] grown = new int[activeTaskIds.length + 1];
            int i = 0;
            while (i < activeTaskIds.length) {
                grown[i] = activeTaskIds[i];
                i++;
            }
            grown[grown.length - 1] = taskId;
            GameCore.stageData[taskId] = 0;
            activeTaskIds = grown;
        }
    }

    /**
     * Removes the first entry equal to taskId, and sets activeTaskIds to null when it was the only
     * one. The array must be non-null on entry.
     */
    private void removePendingId(int taskId)
    {
        if (activeTaskIds.length == 1 && activeTaskIds[0] == taskId)
            activeTaskIds = null;
        else
        {
            int[] shrunk = new int[activeTaskIds.length-1];
            int foundAt = -1;
            for (int i = 0; i < activeTaskIds.length; i++)
            {
                if (activeTaskIds[i] == taskId)
                {
                    foundAt = i;
                    break;
                }
            }
            for (int i = 0; i < activeTaskIds.length; i++)
            {
                if (i < foundAt)
                    shrunk[i] = activeTaskIds[i];
                else if (i >= foundAt && i+1 < activeTaskIds.length)
                   shrunk[i] = activeTaskIds[i+1];
            }
            activeTaskIds = shrunk;
        }
    }

    /**
     * Spends amount units of a stacking type across its stacks in list order. A stack holding no
     * more than amount is emptied and its slot dropped; the first larger stack only loses the
     * remainder. For example, stacks of 5 and 7 with amount = 8 leave one stack of 4.
     */
    public void removeAmount(Hero item, int amount)
    {
        int gone = 0;
        if (isEquippable(item.getTypeId())){
            for (int i = 0; i < items.length; i++) {
                if (items[i].getTypeId() == item.getTypeId()) {
                    if (items[i].getCount() > amount) {
                        items[i].addCount(-amount);
                        break;
                    }
                    else if (items[i].getCount() <= amount) {
                        amount -= items[i].getCount();
                        items[i] = null;
                        gone++;
                    }
                }
            }
            if (gone == 0) return;
            // shift the following entries over each emptied slot, from the back so that
            // adjacent emptied slots are all closed
            for (int i = items.length - 1; i >= 0; i--)
            {
                if (items[i] == null && i+1 < items.length) {
                    for (int j = i+1; j < items.length; j++) {
                        items[j-1] = items[j];
                    }
                }
            }
            // The emptied slots have been shifted to the end, so keeping the first length - gone
            // entries drops them.
            Hero[] kept = new Hero[items.length-gone];
            for (int k = 0; k < kept.length; k++) {
                kept[k] = items[k];
            }
            items = kept;
        }
    }

    /**
     * The item is found by reference, not by type id. A stacking item loses its slot when its rank
     * is 1 or the cost uses it all; otherwise it loses cost ranks. A non-stacking item always
     * loses its slot.
     */
    public void consumeItem(Hero item, int cost)
    {
        if (isEquippable(item.getTypeId())) {
            // Removing the last slot leaves items null rather than empty. Code reading items must
            // handle both null and a zero-length array.
            if (items.length == 1 && item.getCount() == 1)
                items = null;
            else if (item.getCount() == 1 || item.getCount()-cost == 0)
            {
                int index = -1;
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i] == item)
                    {
                        index = i;
                        break;
                    }
                }
                Hero[] rest = new Hero[items.length-1];
                for (int i = 0; i < items.length; i++)
                {
                    if (i < index)
                        rest[i] = items[i];
                    else if (i >= index && i+1 < items.length)
                        rest[i] = items[i+1];
                }
                items = rest;
            }
            else if (item.getCount()-cost > 0)
            {
                item.addCount(-cost);
            }
        }
        else
        {
            if (items.length == 1)
            {
                items = null;
            }
            else
            {
                int index = -1;
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i] == item)
                    {
                        index = i;
                        break;
                    }
                }
                Hero[] rest = new Hero[items.length-1];
                for (int i = 0; i < items.length; i++)
                {
                    if (i < index)
                        rest[i] = items[i];
                    else if (i >= index && i+1 < items.length)
                        rest[i] = items[i+1];
                }
                items = rest;
            }
        }
    }

    /**
     * A wearable type joins the first slot of the same type with one more rank. Any other type
     * always gets its own slot.
     */
    public void addItem(Hero hero)
    {
        if (isWearable(hero.getTypeId()))
        {
            if (items == null)
            {
                items = new Hero[1];
                items[0] = hero;
            }
            else
            {
                boolean stacked = false;
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i].getTypeId() == hero.getTypeId())
                    {
                        stacked = true;
                        items[i].addCount(1);
                        break;
                    }
                }
                if (!stacked)
                {
                    Hero[] grown = new Hero[items.length+1];
                    for (int i = 0; i < items.length; i++)
                    {
                        grown[i] = items[i];
                    }
                    grown[items.length] = hero;
                    items = grown;
                }
            }
        }
        else
        {
            if (items == null)
            {
                items = new Hero[1];
                items[0] = hero;
            }
            else
            {
                Hero[] grown = new Hero[items.length+1];
                for (int i = 0; i < items.length; i++)
                {
                    grown[i] = items[i];
                }
                grown[items.length] = hero;
                items = grown;
            }
        }
    }

    /**
     * Answers whether count units of typeId fit without changing anything. MAX_BAG_SLOTS is
     * compared with items.length, the number of slots in use.
     */
    public boolean canAddItem(int typeId, int count)
    {
        boolean fits = false;
        if (!isEquippable(typeId))
        {
            if (items != null)
            {
                // Every unit of a non-stacking type needs a slot. For example, with 34 slots used,
                // a count of 2 fits and a count of 3 does not.
                if (items.length+count <= MAX_BAG_SLOTS)
                {
                    fits = true;
                }
            }
            else
            {
                fits = true;
            }
        }
        else
        {
            if (items != null)
            {
                if (items.length <= MAX_BAG_SLOTS)
                {
                    for (int i = 0; i < items.length; i++)
                    {
                        if (items[i].getTypeId() == typeId)
                        {
                            // A stack of this type that would pass 99 still fits if one more slot
                            // is free.
                            if (items[i].getCount()+count > 99)
                            {
                                if (items.length+1 <= MAX_BAG_SLOTS)
                                    fits = true;
                            }
                            else
                                fits = true;
                        }
                    }
                }
            }
            else
            {
                fits = true;
            }
            // No existing stack can take the units, so one new slot is enough if the bag has room
            // for it. items is non-null here because a null list already set fits.
            if (!fits)
            {
                if (items.length <= MAX_BAG_SLOTS)
                {
                    if (items.length+1 <= MAX_BAG_SLOTS)
                        fits = true;
                }
            }
        }
        return fits;
    }

    public boolean addItems(int id, int count, int level)
    {
        if (isWearable(id))
        {
            int stack = -1;
            if (items != null)
            {
                // Only a stack of this type still below 99 can take more; full stacks are passed
                // over.
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i].getTypeId() == id)
                    {
                        if (items[i].getCount() < 99)
                        {
                            stack = i;
                            break;
                        }
                    }
                }
                if (stack == -1)
                {
                    if (items.length+1 <= MAX_BAG_SLOTS)
                    {
                        Hero[] grown = new Hero[items.length+1];
                        for (int i = 0; i < items.length; i++)
                        {
                            grown[i] = items[i];
                        }
                        grown[items.length] = new Hero();
                        grown[items.length].initFromId(id);
                        // A fresh stack is taken to start at count 1, so adding count-1 leaves it
                        // holding count.
                        grown[items.length].addCount(count-1);
                        GameCore.hud.markFlags(id, count);
                        items = grown;
                        return true;
                    }
                    else
                    {
                        showNotice(GameCore.graphics, NOTICE_BAG_FULL);
                        return false;
                    }
                }
                else
                {
                    if (items[stack].getCount() + count <= 99)
                    {
                        items[stack].addCount(count);
                        return true;
                    }
                    else if (items[stack].getCount() + count > 99)
                    {
                        // fill the current stack and open a new one if the backpack has room
                        if (items.length+1 <= MAX_BAG_SLOTS)
                        {
                            // Fill the current stack to 99 and put the rest in a new one. For
                            // example, count 95 and count = 10 give room 4. The old stack ends at
                            // 99, and addCount(10-4-1) brings the new stack to 6, because a fresh
                            // stack starts at count 1.
                            int room = 99 - items[stack].getCount();
                            items[stack].addCount(room);
                            Hero[] grown = new Hero[items.length+1];
                            for (int i = 0; i < items.length; i++)
                            {
                                grown[i] = items[i];
                            }
                            grown[items.length] = new Hero();
                            grown[items.length].initFromId(id);
                            grown[items.length].setLevel(level);
                            grown[items.length].addCount(count-room-1);
                            items = grown;
                            return true;
                        }
                        else
                        {
                            showNotice(GameCore.graphics, NOTICE_BAG_FULL);
                            return false;
                        }
                    }
                    else
                    {
                        showNotice(GameCore.graphics, NOTICE_BAG_FULL);
                        return false;
                    }
                }
            }
            else
            {
                items = new Hero[1];
                items[0] = new Hero();
                items[0].initFromId(id);
                items[0].addCount(count-1);
                GameCore.hud.markFlags(id, count);
                return true;
            }
        }
        else
        {
            if (items != null)
            {
                // Each unit takes its own slot, so the whole batch is checked before anything is
                // added. A full bag adds nothing and returns false.
                if (items.length + count <= MAX_BAG_SLOTS)
                {
                    while ((count--) > 0)
                    {
                        if (items == null)
                        {
                            items = new Hero[1];
                            items[0] = new Hero();
                            items[0].initFromId(id);
                            items[0].setLevel(level);
                        }
                        else
                        {
                            Hero[] grown = new Hero[items.length+1];
                            for (int i = 0; i < items.length; i++)
                            {
                                grown[i] = items[i];
                            }
                            grown[items.length] = new Hero();
                            grown[items.length].initFromId(id);
                            grown[items.length].setLevel(level);
                            items = grown;
                        }
                    }
                    return true;
                }
                else
                {
                    showNotice(GameCore.graphics, NOTICE_BAG_FULL);
                    return false;
                }
            }
            else if (count <= MAX_BAG_SLOTS)
            {
                while ((count--) > 0)
                {
                    if (items == null)
                    {
                        items = new Hero[1];
                        items[0] = new Hero();
                        items[0].initFromId(id);
                        items[0].setLevel(level);
                    }
                    else
                    {
                        Hero[] grown = new Hero[items.length+1];
                        for (int i = 0; i < items.length; i++)
                        {
                            grown[i] = items[i];
                        }
                        grown[items.length] = new Hero();
                        grown[items.length].initFromId(id);
                        grown[items.length].setLevel(level);
                        items = grown;
                    }
                }
                return true;
            }
            else
            {
                showNotice(GameCore.graphics, NOTICE_BAG_FULL);
                return false;
            }
        }
    }


    /**
     * A null list and an empty list are both handled by starting a one-element array.
     */
    public void addExtraId(int id)
    {
        if (shopItemIds != null)
        {
            if (shopItemIds.length == 0)
            {
                shopItemIds = new int[1];
                shopItemIds[0] = id;
            }
            else
            {
                int[] grown = new int[shopItemIds.length + 1];
                for (int i = 0; i < shopItemIds.length; i++)
                {
                    grown[i] = shopItemIds[i];
                }
                grown[shopItemIds.length] = id;
                shopItemIds = grown;
            }
        }
        else
        {
            shopItemIds = new int[1];
            shopItemIds[0] = id;
        }
    }

    /**
     * Takes out the last entry equal to prodId, because the search does not stop at the first
     * match. A single remaining entry turns the array into null whatever its value is, and
     * titleIds must be non-null on entry.
     */
    public void removeRewardId(int prodId)
    {
        if (titleIds.length == 1)
        {
            titleIds = null;
        }
        else
        {
            int[] shrunk = new int[titleIds.length-1];
            int foundAt = -1;
            for (int i = 0; i < titleIds.length; i++)
            {
                if (titleIds[i] == prodId)
                {
                    foundAt = i;
                }
            }
            for (int i = 0; i < titleIds.length; i++)
            {
                if (i < foundAt)
                    shrunk[i] = titleIds[i];
                else if (i > foundAt && i+1 <= titleIds.length)
                    shrunk[i-1] = titleIds[i];
            }
            titleIds = shrunk;
        }
    }

    /**
     * All three materials are added before levelUp runs.
     */
    public void forgeItem(Hero target, Hero bottom, Hero top, Hero middle) {
        target.addStatsFrom(bottom);
        target.addStatsFrom(top);
        target.addStatsFrom(middle);
        target.levelUp();
    }

    /**
     * Blocks the caller and redraws every 80 ms until select, key 256, or the action key is
     * pressed. The keys are reset before returning so the dismissing press does not reach the
     * caller. Type 0 is NOTICE_BAG_FULL; the other cases are used by their number.
     */
    public void showNotice(Graphics graphics, int type) {
        boolean finished = false;
        while (!finished) {
            GameCanvas.advanceFrame();
            UiRenderer.textColor = 0;
            switch (type) {
                case NOTICE_BAG_FULL:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "背包已满", 100);
                    break;
                case 1:
                    drawFrame(graphics, originX + 38, originY + 54, 100, 100, colorHighlight);
                    drawDialogSoftKeys(graphics, originX + 38, originY + 54, 100, 100);
                    break;
                case 2:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "锻造等级已满", 100);
                    break;
                case 3:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "没有锻造材料", 100);
                    break;
                case 4:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "未放满锻造材料", 100);
                    break;
                case 5:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "金钱不足", 100);
                    break;
                case 6:
                    drawFrame(graphics, originX + 38, originY + 54, 100, 100, colorHighlight);
                    drawDialogSoftKeys(graphics, originX + 38, originY + 54, 100, 100);
                    graphics.setClip(originX + 38, originY + 54, 100, 100);
                    break;
                case 7:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "没有锻造装备", 100);
                    break;
                case 8:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "未放入锻造装备", 100);
                    break;
                case 9:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "购买成功", 100);
                    break;
                case 10:
                    drawFrame(graphics, originX + 38, originY + 54, 100, 100, colorHighlight);
                    drawDialogSoftKeys(graphics, originX + 38, originY + 54, 100, 100);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    break;
                case 11:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "生命已满", 100);
                    break;
                case 12:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "怒气已满", 100);
                    break;
                case 13:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "生命怒气已满", 100);
                    break;
                case 14:
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                    graphics.setColor(0xFFB54C);
                    UiRenderer.showTip(graphics, "未放入锻造装备", 100);
                    break;
            }

            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                finished = true;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                finished = true;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * Only the sum offset + base is stored. counters starts with a single 0 entry.
     */
    public void addCounter(int base, int offset)
    {
        if (counters == null)
        {
            counters = new int[1];
            counters[0] = offset + base;
        }
        else
        {
            int[] grown = new int[counters.length + 1];
            for (int i = 0; i < counters.length; i++)
            {
                grown[i] = counters[i];
            }
            grown[counters.length] = offset + base;
            counters = grown;
        }
    }

    /**
     * Codes 33 to 39, 42 and 43 map to types 1 to 9, not in key order: 38 maps to 7, 39 to 8 and
     * 42 to 6. Any other code gives -1.
     */
    public int mapKeyToType(int code)
    {
        switch (code)
        {
            case 33:
                return 1;
            case 34:
                return 2;
            case 35:
                return 3;
            case 36:
                return 4;
            case 37:
                return 5;
            case 38:
                return 7;
            case 39:
                return 8;
            case 42:
                return 6;
            case 43:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Achievements live in achievements: entry / 100 is the achievement id, and entry % 100 == 0
     * means not yet earned. Earning adds the tier, so 300 becomes 302 with TIER_MID, which still
     * divides to 3 but now has a remainder; id 0 is marked the same way. The first matching entry
     * that already has a remainder makes the method return, so the same id cannot pay out twice.
     */
    public void addAchievementProgress(int id, int tier)
    {
        if (id == CONTEXT_NONE)
            return;
        if (achievements == null) {
            achievements = new int[1];
            if (tier == TIER_HIGH) {
                achievements[0] += (id);
            } else if (tier == TIER_MID) {
                achievements[0] += id;
            } else if (tier == TIER_LOW) {
                achievements[0] += id;
            }
        } else {
            for (int i = 0; i < achievements.length; i++) {
                if (achievements[i] / THRESHOLD_INCREMENT == id) {
                    if (achievements[i] % THRESHOLD_INCREMENT == 0) {
                        if (tier == TIER_HIGH) {
                            achievements[i] += tier;
                        } else if (tier == TIER_MID) {
                            achievements[i] += tier;
                        } else if (tier == TIER_LOW) {
                            achievements[i] += tier;
                        }
                        GameCore.currentMap.pushMessage("获得成就:");
                        GameCore.currentMap.pushMessage(GameCore.tables.getAchievementStringAlt(id));
                        if (GameCore.tables.getAchievementGold(id) != 0)
                        {
                            GameCore.currentMap.currentSprite.addGold(GameCore.tables.getAchievementGold(id));
                        }
                        if (GameCore.tables.getAchievementExp(id) != 0)
                        {
                            // The experience reward is scaled by 100 and by GameCore.unlockPistol,
                            // as for tasks. For example, 5 with unlockPistol 1 gives 500.
                            GameCore.currentMap.currentSprite.showExpGain(GameCore.tables.getAchievementExp(id)*100*GameCore.unlockPistol);
                        }
                        if (GameCore.tables.getAchievementTitle(id) != 0)
                        {
                            // appendToArray can call back into addAchievementProgress when
                            // titleIds reaches MAX_BLUEPRINT_CELLS, so this call may re-enter
                            // the method.
                            titleIds = appendToArray(titleIds, GameCore.tables.getAchievementTitle(id));
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Both arguments are ignored. Earned achievements are counted by the nonzero-remainder rule
     * used in addAchievementProgress: 303 counts, 300 does not, and -1 entries are skipped.
     */
    private String buildStatsText(int a, int b)
    {
        int earned = 0;
        for (int i = 0; i < achievements.length; i++)
        {
            if (achievements[i] != -1 && achievements[i] % THRESHOLD_INCREMENT != 0)
                earned++;
        }
        return ("最高连击："+GameCore.maxCombo+"|累计杀怪："+GameCore.totalKills+"|完成任务："+GameCore.tasksDone+"|达成成就："+earned);
    }

    public int hudRowCount = 3;

    public static void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
        // The clip is left changed on return, as in every method here, so callers must set their
        // own clip before drawing more. The fill sits inside the border, inset by frameSizes[7][0]
        // on the left and right and by frameSizes[8][1] on the top and bottom.
        g.setClip(x, y, frameSizes[7][0] * 2 + width, height);
        g.setColor(color);
        g.fillRect(x + frameSizes[7][0], y + frameSizes[8][1], width - frameSizes[7][0] * 2, height - frameSizes[8][1] * 2);
        // A frame no taller than one corner tile gets all four corners cut from that tile by
        // clipping, so the top and bottom pieces don't overlap.
        if (height <= frameSizes[7][1]) {
            g.setClip(x, y, width, height - frameSizes[8][1]);
            g.drawImage(images[7], x, y, 16 | 4);
            g.setClip(x, y + height - frameSizes[8][1], width, frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], 20, GameCanvas.transformFlags(false, true), x, y + height - frameSizes[8][1] - 13, 0);
            g.setClip(x, y, width, height - frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], height - frameSizes[8][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y, 0);
            g.setClip(x + width - frameSizes[7][0], y + height - frameSizes[8][1], frameSizes[7][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], height - frameSizes[8][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[7][0], y + frameSizes[8][1], 0);
        } else {
            // Taller frames stack corner tiles down both sides, with transformFlags(true, false)
            // mirroring the right column. The bottom tiles are drawn last and end at y + height,
            // so they overwrite any overlap with the tiles above. The clip set at the start still
            // applies here.
            if (height > frameSizes[7][1] * 3) {
                g.drawImage(images[7], x, y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, false), x, y + frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, false), x, y + frameSizes[7][1] * 2, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, true), x, y + height - frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y + frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y + frameSizes[7][1] * 2, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[7][0], y + height - frameSizes[7][1], 16 | 4);
            } else if (height > frameSizes[7][1] * 2) {
                g.drawImage(images[7], x, y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, false), x, y + frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, true), x, y + height - frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y + frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[7][0], y + height - frameSizes[7][1], 16 | 4);
            } else {
                g.drawImage(images[7], x, y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, true), x, y + height - frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[7][0], y + height - frameSizes[7][1], 16 | 4);
            }
        }
        // The number of edge tiles along the top and bottom depends on how many fit between the
        // corners, width - 2*frameSizes[7][0]. Each tile is clipped to one tile width. The last
        // tile is placed so it ends where the right corner begins. Bottom tiles are mirrored
        // vertically.
        if (width - frameSizes[7][0] * 2 >= frameSizes[8][0] * 3) {
            g.setClip(x, y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[7][0], y, 16 | 4);
            g.setClip(x + frameSizes[8][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[8][0], y, 16 | 4);
            g.setClip(x + frameSizes[8][0] * 2, y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[8][0] * 2, y, 16 | 4);
            g.setClip(x, y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + frameSizes[8][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[8][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + frameSizes[8][0] * 2, y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[8][0] * 2, y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + width - frameSizes[8][0] - frameSizes[7][0], y, 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
        } else if (width - frameSizes[7][0] * 2 >= frameSizes[8][0] * 2) {
            g.setClip(x, y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[7][0], y, 16 | 4);
            g.setClip(x + frameSizes[8][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[8][0], y, 16 | 4);
            g.setClip(x, y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + frameSizes[8][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[8][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + width - frameSizes[8][0] - frameSizes[7][0], y, 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
        } else if (width - frameSizes[7][0] * 2 >= frameSizes[8][0]) {
            g.setClip(x, y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[7][0], y, 16 | 4);
            g.setClip(x, y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + width - frameSizes[8][0] - frameSizes[7][0], y, 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
        } else {
            // The span is narrower than one edge tile, so the clip is set to the span itself and a
            // single tile is cropped to fit.
            g.setClip(x + frameSizes[7][0], y, width - frameSizes[7][0] * 2, frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[7][0], y, 16 | 4);
            g.setClip(x + frameSizes[7][0], y + height - frameSizes[8][1], width - frameSizes[7][0] * 2, frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, width - frameSizes[7][0] * 2, frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
        }
    }

    public void drawEdgeCaps(Graphics g, int x, int y) {
        g.setClip(x - frameSizes[14][0], y, frameSizes[14][0], frameSizes[14][3]);
        // Drawing one cap height above the clip shows the second band of image 14. The right cap
        // reads the same band from source y = frameSizes[14][3], mirrored both ways. The two caps
        // leave a frameSizes[14][0]-wide gap starting at x.
        g.drawImage(images[14], x - frameSizes[14][0], y - frameSizes[14][3], 16 | 4);
        g.setClip(x + frameSizes[14][0], y, frameSizes[14][0], frameSizes[14][3]);
        GameCore.canvas.drawTransformedImage(images[14], 0, frameSizes[14][3], frameSizes[14][0], frameSizes[14][3], GameCanvas.transformFlags(true, true), x + frameSizes[14][0], y, 16 | 4);
    }

    /**
     * The caps bracket the span from x to x+spanWidth using the first band of image 14. The right
     * cap is mirrored horizontally.
     */
    public void drawEdgeCapsSpan(Graphics g, int x, int y, int spanWidth) {
        g.setClip(x - frameSizes[14][0], y, frameSizes[14][0], frameSizes[14][3]);
        g.drawImage(images[14], x - frameSizes[14][0], y, 16 | 4);
        g.setClip(x + spanWidth, y, frameSizes[14][0], frameSizes[14][3]);
        GameCore.canvas.drawTransformedImage(images[14], 0, 0, frameSizes[14][0], frameSizes[14][3], GameCanvas.transformFlags(true, false), x + spanWidth, y, 16 | 4);
    }

    /**
     * Draws a vertical slider. The track is 3 pixels wide, from x-2 to x, and runs from y+2 to
     * y+h-2. The end caps come from the second band of image 14, with the bottom one mirrored
     * vertically. The thumb marks item cur of total.
     */
    public void drawSlider(Graphics g, int x, int y, int h, int cur, int total, int trackColor) {
        g.setColor(trackColor);
        g.setClip(x - 2, y + 2, 3, h - 4);
        g.fillRect(x - 2, y + 2, 3, h - 4);
        g.setClip(x - frameSizes[14][0] / 2, y, frameSizes[14][0], frameSizes[14][3]);
        GameCore.canvas.drawTransformedImage(images[14], 0, frameSizes[14][3], frameSizes[14][0], frameSizes[14][3], GameCanvas.transformFlags(false, false), x - frameSizes[14][0] / 2, y, 16 | 4);
        g.setClip(x - frameSizes[14][0] / 2, y + h - frameSizes[14][3], frameSizes[14][0], frameSizes[14][3]);
        GameCore.canvas.drawTransformedImage(images[14], 0, frameSizes[14][3], frameSizes[14][0], frameSizes[14][3], GameCanvas.transformFlags(false, true), x - frameSizes[14][0] / 2, y + h - frameSizes[14][3], 16 | 4);
        // The thumb top moves linearly between the two caps and is then raised 4 pixels. total
        // must be nonzero or the integer division throws ArithmeticException. Example: y=0, h=100,
        // cap height 10, cur=2, total=5 gives 0 + 2*80/5 + 10 - 4 = 38.
        int thumbY = ((y + (cur * (h - frameSizes[14][3] * 2)) / total) + frameSizes[14][3]) - 4;
        // This is tested before the last-item case because with total 2 both conditions match.
        // Here the thumb sits at y + h - 2*cap height with no +4, e.g. 80 with the numbers above.
        if (total == 2 && cur == 1) {
            thumbY = y + (h - frameSizes[14][3] * 2);
        } else if (cur == total - 1) {
            // The last item is pinned to the bottom, 4 pixels lower than in the two-item case,
            // e.g. 84 with y=0, h=100, cap height 10.
            thumbY = ((y + h) - frameSizes[14][3] * 2) + 4;
        }
        g.setClip(x - frameSizes[14][0] / 2, thumbY, frameSizes[14][0], frameSizes[14][3]);
        // The image is drawn two cap heights above thumbY and anchored TOP|HCENTER (16|1) at x.
        // The clip therefore exposes only its third cap-high band, centred on the track.
        g.drawImage(images[14], x, thumbY - frameSizes[14][3] * 2, 16 | 1);
    }

    /**
     * The banner reaches 5 pixels left of x and 1 pixel above and below y..y+height, and the clip
     * is widened to match.
     */
    public static void drawBanner(Graphics g, int x, int y, int width, int height) {
        g.setClip(x - 5, y - 1, width + 5, height + 2);
        g.setColor(0x080C15);
        g.fillRect((x - 5) + frameSizes[9][0], y - 1, width - frameSizes[9][0] * 2, height + 2);
        g.drawImage(images[9], x - 5, y - 1, 16 | 4);
        // If the banner is taller than one corner tile, the left tile is drawn unmirrored at the
        // top and bottom, and the right pair is mirrored horizontally. Otherwise a single
        // right-hand piece, height + 2 rows tall, covers the whole right side.
        if (height > frameSizes[9][1]) {
            g.drawImage(images[9], x - 5, (y + height) - frameSizes[9][1], 16 | 4);
            GameCore.canvas.drawTransformedImage(images[9], 0, 0, frameSizes[9][0], frameSizes[9][1], GameCanvas.transformFlags(true, false), ((x + width) - frameSizes[9][0]) - 5, y - 1, 16 | 4);
            GameCore.canvas.drawTransformedImage(images[9], 0, 0, frameSizes[9][0], frameSizes[9][1], GameCanvas.transformFlags(true, false), ((x + width) - frameSizes[9][0]) - 5, ((y + height) - frameSizes[9][1]) - 0, 16 | 4);
        } else {
            GameCore.canvas.drawTransformedImage(images[9], 0, 0, frameSizes[9][0], height + 2, GameCanvas.transformFlags(true, false), ((x - 5) + width) - frameSizes[9][0], y - 1, 16 | 4);
        }
    }

    // Draws value as sprite digits, then, if max is positive, a separator cell (10) and max.
    public static void drawNumber(Graphics g, int x, int y, int value, int max, int type) {
        int w = 0;
        int h = 0;
        int img = 0;
        int row = 0;
        int padding = 0;
        int pos = 0;
        // An unlisted type leaves w at 0 and img at 0, so every cell lands on x. Types 2 and 3
        // also read images[0]. padding stays 0, so each cell advances by w.
        switch (type) {
            case 0:
                w = 5;
                h = 8;
                img = 1;
                row = 0;
                break;

            case 1:
                w = 5;
                h = 8;
                img = 1;
                row = 1;
                break;

            case 2:
                w = 23;
                h = 23;
                row = 2;
                break;

            case 3:
                w = 18;
                h = 21;
                row = 1;
                break;

            case 6:
                w = frameSizes[30][2];
                h = frameSizes[30][3];
                img = 30;
                row = 6;
                break;

            case 14:
                w = frameSizes[42][2];
                h = frameSizes[42][3];
                img = 42;
                row = 42;
                break;

            case 15:
                w = frameSizes[41][2] - 2;
                h = frameSizes[41][3];
                img = 41;
                row = 41;
                break;

            case 32:
                w = frameSizes[32][2];
                h = frameSizes[32][3];
                img = 32;
                row = 32;
                break;

            case 33:
                w = frameSizes[32][2];
                h = frameSizes[32][3];
                img = 33;
                row = 33;
                break;
        }
        // Digits are split by repeated subtraction for values up to 999999. For value of 1000000 or
        // more, digit5 is above 9, and that value is passed to drawSpriteCell as a cell index.
        int digit5 = value / 100000;
        int digit4 = (value - digit5 * 100000) / 10000;
        int digit3 = (value - digit5 * 100000 - digit4 * 10000) / 1000;
        int digit2 = (value - digit5 * 100000 - digit4 * 10000 - digit3 * 1000) / 100;
        int digit1 = (value - digit5 * 100000 - digit4 * 10000 - digit3 * 1000 - digit2 * 100) / 10;
        int digit0 = value - digit5 * 100000 - digit4 * 10000 - digit3 * 1000 - digit2 * 100 - digit1 * 10;
        // Leading zeros are dropped: each digit is drawn once any higher digit is nonzero.
        // Example: 4070 splits into 0,0,4,0,7,0 and draws 4,0,7,0 in cells 0 to 3. Zero or
        // negative value draws a single 0.
        if (value > 0) {
            if (digit5 != 0) {
                putNumber(g, images[img], x, y, digit5, row);
                pos++;
            }
            if (digit5 != 0 || digit4 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, digit4, row);
                pos++;
            }
            if (digit5 != 0 || digit4 != 0 || digit3 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, digit3, row);
                pos++;
            }
            if (digit5 != 0 || digit4 != 0 || digit3 != 0 || digit2 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, digit2, row);
                pos++;
            }
            if (digit5 != 0 || digit4 != 0 || digit3 != 0 || digit2 != 0 || digit1 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, digit1, row);
                pos++;
            }
            putNumber(g, images[img], x + (w + padding) * pos, y, digit0, row);
            pos++;
        } else {
            putNumber(g, images[img], x + (w + padding) * pos, y, 0, row);
            pos++;
        }
        // max from 1 to 999999 follows cell 10, the separator, with the same leading-zero rule.
        // Larger max is drawn without the separator.
        if (max > 0 && max <= 999999) {
            putNumber(g, images[img], x + (w + padding) * pos, y, 10, row);
            pos++;
            int maxDigit5 = max / 100000;
            int maxDigit4 = (max - maxDigit5 * 100000) / 10000;
            int maxDigit3 = (max - maxDigit5 * 100000 - maxDigit4 * 10000) / 1000;
            int maxDigit2 = (max - maxDigit5 * 100000 - maxDigit4 * 10000 - maxDigit3 * 1000) / 100;
            int maxDigit1 = (max - maxDigit5 * 100000 - maxDigit4 * 10000 - maxDigit3 * 1000 - maxDigit2 * 100) / 10;
            int maxDigit0 = max - maxDigit5 * 100000 - maxDigit4 * 10000 - maxDigit3 * 1000 - maxDigit2 * 100 - maxDigit1 * 10;
            if (max > 0) {
                if (maxDigit5 != 0) {
                    putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit5, row);
                    pos++;
                }
                if (maxDigit5 != 0 || maxDigit4 != 0) {
                    putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit4, row);
                    pos++;
                }
                if (maxDigit5 != 0 || maxDigit4 != 0 || maxDigit3 != 0) {
                    putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit3, row);
                    pos++;
                }
                if (maxDigit5 != 0 || maxDigit4 != 0 || maxDigit3 != 0 || maxDigit2 != 0) {
                    putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit2, row);
                    pos++;
                }
                if (maxDigit5 != 0 || maxDigit4 != 0 || maxDigit3 != 0 || maxDigit2 != 0 || maxDigit1 != 0) {
                    putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit1, row);
                    pos++;
                }
                putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit0, row);
                pos++;
            } else {
                putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit2, row);
                pos++;
            }
        } else if (max > 0) {
            int maxDigit4 = max / 10000;
            int maxDigit3 = (max - maxDigit4 * 10000) / 1000;
            int maxDigit2 = (max - maxDigit4 * 10000 - maxDigit3 * 1000) / 100;
            int maxDigit1 = (max - maxDigit4 * 10000 - maxDigit3 * 1000 - maxDigit2 * 100) / 10;
            int maxDigit0 = max - maxDigit4 * 10000 - maxDigit3 * 1000 - maxDigit2 * 100 - maxDigit1 * 10;
            if (maxDigit4 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit4, row);
                pos++;
            }
            if (maxDigit4 != 0 || maxDigit3 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit3, row);
                pos++;
            }
            if (maxDigit4 != 0 || maxDigit3 != 0 || maxDigit2 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit2, row);
                pos++;
            }
            if (maxDigit4 != 0 || maxDigit3 != 0 || maxDigit2 != 0 || maxDigit1 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit1, row);
                pos++;
            }
            if (maxDigit4 != 0 || maxDigit3 != 0 || maxDigit2 != 0 || maxDigit1 != 0 || maxDigit0 != 0) {
                putNumber(g, images[img], x + (w + padding) * pos, y, maxDigit0, row);
                pos++;
            }
        }
    }


    public static int COLOR_WAVE = 0x435A61;
    public static int COLOR_WAVE_BORDER = 0x141D23;
    public static int COLOR_WAVE_SHADOW = 0x1E363D;
    public static int COLOR_WAVE_HIGHLIGHT = 0x4D676F;
    /**
     * Centres a 176x208 panel; a 240-pixel-wide screen gives (240 - 176) / 2 = 32, and screens
     * narrower than 176 give a negative offset.
     */
    public static final int PANEL_X = (GameCanvas.screenWidth - 176) / 2;
    public static final int PANEL_Y = (GameCanvas.screenHeight - 208) / 2;
    public int COUNT_HUD_SPRITES = 3;

    /**
     * Draws score left-aligned after a leading symbol: each digit that is shown advances one slot
     * of W pixels.
     */
    public static void paintScore(Graphics g, int x, int y, int score, int info) {
    	int W=0, H=0 ,row=0,whichFont=0 , start = 0;
        // info picks slot spacing W, strip whichFont and row, the size/row code for putNumber; an
        // unlisted info leaves W at 0, so every digit lands on x.
        switch (info) {
           case 0: {
                W = 5;
                H = 8;
                whichFont = 1;
                row=0;
            } break;
            case 1: {
                W = 5;
                H =8;
            	 whichFont = 1;
                 row=1;
            } break;
            case 2: {
                // whichFont stays 0 here, so digits come from images[0].
                W = 23;
                H = 23;
            	row=2;
            } break;
            case 3: {
                // Slots are 18 apart, but putNumber clips row code 1 to 5x8 glyphs.
                W = 18;
                H = 21;
            	row=1;
            } break;
            case 6: {
                W = Hud.frameSizes[30][2];
                H = Hud.frameSizes[30][3];
                whichFont = 30;
                row=6;
            } break;
            case 14: {
                W = Hud.frameSizes[42][2];
                H = Hud.frameSizes[42][3];
                whichFont = 42;
                row=42;
            } break;
            case 15: {
                W = Hud.frameSizes[41][2]- 2;
                H = Hud.frameSizes[41][3];
                whichFont = 41;
                row=41;
            } break;
            case 32: {
                W = Hud.frameSizes[32][2];
                H = Hud.frameSizes[32][3];
                whichFont = 32;
                row=32;
            } break;
            case 33: {
                W = Hud.frameSizes[32][2];
                H = Hud.frameSizes[32][3];
                whichFont = 33;
                row=33;
            } break;
            
        }     
        // leading symbol before the digits
        Hud.putNumber(GameCore.graphics, images[41], x,y,12,41) ;
      
        // Starts at 1 so the first digit sits one slot right of the symbol drawn at x.
        int slot = 1;
        int tempScore = score;
        int thousands = 0, hundreds = 0, tens = 0, units = 0;
        // 1234 splits into thousands 1, hundreds 2, tens 3, units 4; thousands is not capped, so
        // 12345 gives thousands 12.
        thousands = tempScore / 1000;
     
        tempScore = score - (thousands * 1000);
        hundreds = tempScore / 100;
       
        tempScore = (score - thousands * 1000) - (hundreds * 100);
        tens = tempScore / 10;
      
        units = (score - (thousands * 1000)) - (hundreds * 100) - (tens * 10);   
       
        if(score>0){
	   
            // putNumber only has glyphs 0..13, so a thousands digit of 14 or more (score 14000 and up)
            // draws nothing in its slot.
            if (thousands != 0) {
                putNumber(g, images[whichFont], x + (W+start)*slot, y, thousands,row);
                slot++;
            }
	    
            if ((hundreds != 0)) {
                putNumber(g, images[whichFont], x + (W+start)*slot, y, hundreds,row);
                slot++;
            }
	    
            // Tens are skipped only when both higher places are zero; otherwise a zero tens digit
            // is still drawn.
            if ((thousands == 0 && hundreds==0)) {
                if (tens != 0 ) {
                    putNumber(g, images[whichFont], x + (W+start)*slot, y, tens,row);
                    slot++;
                }
            } else {
                putNumber(g, images[whichFont], x + (W+start)*slot, y, tens,row);
                slot++;
            }
           putNumber(g, images[whichFont], x + (W+start)*slot, y, units,row);
           slot++;
          

        } else{
             // A score of 0 draws a single 0 glyph right after the symbol.
             putNumber(g, images[whichFont], x + (W+start)*slot, y, units,row);
             slot++;
	}
    
    }

    /**
     * Like paintScore but without the symbol, using four fixed slots, so leading zeros leave blank
     * slots and digits stay right-aligned.
     */
    public static void putSmallNumber(Graphics g, int X, int Y, int value, int info) {
        int W = 0, H = 0, row = 0, whichFont = 0;
        switch (info) {
            case 0: {
                W = 5;
                H = 8;
                whichFont = 1;
                row = 0;
            } break;
            case 1: {
                W = 5;
                H = 8;
                whichFont = 1;
                row = 1;
            } break;
            case 2: {
                W = 23;
                H = 23;
                row = 2;
            } break;
            case 3: {
                W = 18;
                H = 21;
                row = 1;
            } break;
            case 4: {
                W = 5;
                H = 8;
                whichFont = 1;
                row = 4;
            } break;
            case 5: {
                W = 5;
                H = 8;
                whichFont = 1;
                row = 5;
            } break;
            case 6: {
                W = Hud.frameSizes[30][2];
                H = Hud.frameSizes[30][3];
                whichFont = 30;
                row = 6;
            } break;
            case 14: {
                W = Hud.frameSizes[42][2];
                H = Hud.frameSizes[42][3];
                whichFont = 42;
                row = 42;
            } break;
            case 15: {
                W = Hud.frameSizes[41][2] - 2;
                H = Hud.frameSizes[41][3];
                whichFont = 41;
                row = 41;
            } break;
            case 32: {
                W = Hud.frameSizes[32][2];
                H = Hud.frameSizes[32][3];
                whichFont = 32;
                row = 32;
            } break;
            case 33: {
                W = Hud.frameSizes[32][2];
                H = Hud.frameSizes[32][3];
                whichFont = 33;
                row = 33;
            } break;
        }
        // 305 gives thousands 0, hundreds 3, tens 0, units 5: slot 0 stays blank and slots 1 to
        // 3 show 3, 0, 5.
        int tempScore = value;
        int thousands = 0, hundreds = 0, tens = 0, units = 0;
        thousands = tempScore / 1000;
       
        tempScore = value - (thousands * 1000);
        hundreds = tempScore / 100;
      
        tempScore = (value - thousands * 1000) - (hundreds * 100);
        tens = tempScore / 10;
     
        units = (value - (thousands * 1000)) - (hundreds * 100) - (tens * 10);
        int start = 0;
      
        // digits are right-aligned in four fixed slots
        if (value > 0) {
	    if ((thousands != 0)) {
                putNumber(g, images[whichFont], X, Y, thousands, row);
            }
        
	    // Hundreds show whenever any higher place is nonzero, so an inner zero is kept.
	    if ((thousands != 0) || (hundreds != 0)) {
                putNumber(g, images[whichFont], X + W + start, Y, hundreds, row);
            }
	    
            // Tens are drawn unless both higher places are zero.
            if ((thousands == 0) && (hundreds==0)) {
                if (tens != 0) {
                    putNumber(g, images[whichFont], X + (W + start) * 2, Y, tens, row);
                }
            } else {
                putNumber(g, images[whichFont], X + (W + start) * 2, Y, tens, row);
            }
            
            putNumber(g, images[whichFont], X + (W + start) * 3, Y, units, row);
        } else {
            putNumber(g, images[whichFont], X + (W + start) * 3, Y, units, row);
        }
      
    }


    /**
     * Six fixed slots from hundred-thousands down to units; leading zeros leave blank slots.
     */
    public static void putLongNumber(Graphics g, int X, int Y, int value, int info) {
        int W = 0, H = 0, row = 0, whichFont = 0;
        switch (info) {
            case 0: {
                W = 5;
                H = 8;
                whichFont = 1;
                row = 0;
            } break;
            case 1: {
                W = 5;
                H = 8;
                whichFont = 1;
                row = 1;
            } break;
            case 2: {
                W = 23;
                H = 23;
                row = 2;
            } break;
            case 3: {
                W = 18;
                H = 21;
                row = 1;
            } break;
            case 6: {
                W = 7;
                H = 10;
                row = 6;
            } break;
            case 10: {
                W = Hud.frameSizes[41][2];
                H = Hud.frameSizes[41][3];
                whichFont = 41;
                row = 41;
            } break;
            case 32: {
                W = Hud.frameSizes[32][2];
                H = Hud.frameSizes[32][3];
                whichFont = 32;
                row = 32;
            } break;
        }
        int tempScore = value;
        int digit5 = 0, digit4 = 0, digit3 = 0, digit2 = 0, digit1 = 0, digit0 = 0;
        // 2050 gives digit5 0, digit4 0, digit3 2, digit2 0, digit1 5, digit0 0, so slots 2 to 5
        // show 2, 0, 5, 0.
        digit5 = tempScore / 100000;
        digit4 = (tempScore - (digit5 * 100000)) / 10000;
        digit3 = (tempScore - (digit5 * 100000) - (digit4 * 10000)) / 1000;
        digit2 = (tempScore - (digit5 * 100000) - (digit4 * 10000) - (digit3 * 1000)) / 100;
        digit1 = (tempScore - (digit5 * 100000) - (digit4 * 10000) - (digit3 * 1000) - (digit2 * 100)) / 10;
        digit0 = (tempScore - (digit5 * 100000) - (digit4 * 10000) - (digit3 * 1000) - (digit2 * 100) - (digit1 * 10));
        int start = 0;
        // digits are right-aligned in six fixed slots
        if (value == 0) {
            // Without this a value of 0 would draw nothing, because every slot below is gated on a
            // nonzero place.
            putNumber(g, images[whichFont], X + (W + start) * 5, Y, 0, row);
            return;
        }
        // digit5 is not capped; at 1,400,000 and up it is 14 or more and putNumber draws nothing
        // in slot 0.
        if ((digit5 != 0)) {
            putNumber(g, images[whichFont], X, Y, digit5, row);
        }
        if ((digit5 != 0) || (digit4 != 0)) {
            putNumber(g, images[whichFont], X + (W + start) * 1, Y, digit4, row);
        }
        if ((digit5 != 0) || (digit4 != 0) || (digit3 != 0)) {
            putNumber(g, images[whichFont], X + (W + start) * 2, Y, digit3, row);
        }
        if (digit5 != 0 || (digit4 != 0) || (digit3 != 0) || (digit2 != 0)) {
            putNumber(g, images[whichFont], X + (W + start) * 3, Y, digit2, row);
        }
        if (digit5 != 0 || (digit4 != 0) || (digit3 != 0) || (digit2 != 0) || (digit1 != 0)) {
            putNumber(g, images[whichFont], X + (W + start) * 4, Y, digit1, row);
        }
        if (digit5 != 0 || (digit4 != 0) || (digit3 != 0) || (digit2 != 0) || (digit1 != 0) || (digit0 != 0)) {
            putNumber(g, images[whichFont], X + (W + start) * 5, Y, digit0, row);
        }
    }

    // Draws one glyph of a font strip: the glyph's column is picked by value, its row by the font variant.
    public static void putNumber(Graphics graphics, Image image, int x, int y, int value, int style) {
        // x and y are the glyph's top-left corner on screen; style selects glyph size and row.
        int W = 0;
        int H = 0;
        int glyphX = 0;
        int glyphY = 0;
        // Rows of the 5x8 strip sit 8 apart, so codes 0, 1, 4, 5 select rows at y 0, 8, 16, 24;
        // unlisted codes such as 3 leave a 0x0 clip and nothing appears.
        switch (style) {
            case 0:
                W = 5;
                H = 8;
                break;
            case 1:
                W = 5;
                H = 8;
                glyphY = 8;
                break;
            case 2:
                W = 23;
                H = 23;
                break;
            case 4:
                W = 5;
                H = 8;
                glyphY = 16;
                break;
            case 5:
                W = 5;
                H = 8;
                glyphY = 24;
                break;
            case 6:
                W = Hud.frameSizes[30][2];
                H = Hud.frameSizes[30][3];
                break;
            case 32:
            case 33:
                W = Hud.frameSizes[32][2];
                H = Hud.frameSizes[32][3];
                break;
            case 41:
                W = Hud.frameSizes[41][2];
                H = Hud.frameSizes[41][3];
                break;
            case 42:
                W = Hud.frameSizes[42][2];
                H = Hud.frameSizes[42][3];
                break;
            case 43:
                W = Hud.frameSizes[43][2];
                H = Hud.frameSizes[43][3];
                break;
            default:
                break;
        }
        // Glyph v maps to W*(v+1), which becomes W*v after the subtraction below; a value outside
        // 0..13 gives -W, placing the strip entirely right of the clip so nothing shows.
        switch (value) {
            case 0:
                glyphX = W;
                break;
            case 1:
                glyphX = W * 2;
                break;
            case 2:
                glyphX = W * 3;
                break;
            case 3:
                glyphX = W * 4;
                break;
            case 4:
                glyphX = W * 5;
                break;
            case 5:
                glyphX = W * 6;
                break;
            case 6:
                glyphX = W * 7;
                break;
            case 7:
                glyphX = W * 8;
                break;
            case 8:
                glyphX = W * 9;
                break;
            case 9:
                glyphX = W * 10;
                break;
            case 10:
                glyphX = W * 11;
                break;
            case 11:
                glyphX = W * 12;
                break;
            case 12:
                glyphX = W * 13;
                break;
            case 13:
                glyphX = W * 14;
                break;
            default:
                break;
        }
        // With W 5 and value 3, glyphX is 20 - 5 = 15: the strip is drawn 15 px left of x and the
        // clip exposes its columns 15 to 19.
        glyphX = glyphX - W;
        // The clip replaces whatever clip the caller set, so callers' clips do not bound glyphs.
        graphics.setClip(x, y, W, H);
        graphics.drawImage(image, x - glyphX, y - glyphY, Graphics.TOP|Graphics.LEFT);
    }

    public void drawHud(Graphics g, boolean keepBackground) {        
        g.setClip(0, 0,   GameCanvas.screenWidth,  GameCanvas.screenHeight);
        g.setClip(0, 0,   GameCanvas.screenWidth,  GameCanvas.screenHeight);
       
       
          // Black fill of the panel interior: right of the left border column, below the top
          // strip, three strip-widths wide and three tile-heights minus the top and bottom strips
          // tall.
          if(!keepBackground){
            g.setColor(0);
            g.fillRect(frameSizes[5][2]+frameSizes[5][0] , frameSizes[5][3]+frameSizes[6][1], frameSizes[6][0]*3, (3*frameSizes[5][1])-2*frameSizes[6][1]);
	  }
          
            /*BORDI*/
            GameCore.canvas.drawTransformedImage(images[5], 0, 0, frameSizes[5][0], frameSizes[5][1], GameCanvas.transformFlags(false, false), frameSizes[5][2], frameSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            // The left column stacks three sprite-5 tiles; the two lower ones use the second
            // transform flag.
            GameCore.canvas.drawTransformedImage(images[5], 0, 0, frameSizes[5][0], frameSizes[5][1], GameCanvas.transformFlags(false, true), frameSizes[5][2] , frameSizes[5][3]+frameSizes[5][1],
                    Graphics.TOP | Graphics.LEFT);
            GameCore.canvas.drawTransformedImage(images[5], 0, 0, frameSizes[5][0], frameSizes[5][1], GameCanvas.transformFlags(false, true), frameSizes[5][2] , frameSizes[5][3]+frameSizes[5][1]*2,
                    Graphics.TOP | Graphics.LEFT);
          
            // The right column starts past the left column plus three sprite-6 widths, so the
            // three strips below exactly span the gap.
            GameCore.canvas.drawTransformedImage(images[5], 0, 0, frameSizes[5][0], frameSizes[5][1], GameCanvas.transformFlags(true, false), frameSizes[5][2] +frameSizes[5][0]+ 3*frameSizes[6][0] , frameSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            GameCore.canvas.drawTransformedImage(images[5], 0, 0, frameSizes[5][0], frameSizes[5][1], GameCanvas.transformFlags(true, true), frameSizes[5][2] + frameSizes[5][0] +3*frameSizes[6][0] , frameSizes[5][3]+frameSizes[5][1],
                    Graphics.TOP | Graphics.LEFT);
            GameCore.canvas.drawTransformedImage(images[5], 0, 0, frameSizes[5][0], frameSizes[5][1], GameCanvas.transformFlags(true, true),frameSizes[5][2] +  frameSizes[5][0] +3*frameSizes[6][0], frameSizes[5][3]+frameSizes[5][1]*2,
                    Graphics.TOP | Graphics.LEFT);
            // Top row: the first strip untransformed, the next two with the first flag set.
            GameCore.canvas.drawTransformedImage(images[6], 0, 0, frameSizes[6][0], frameSizes[6][1], GameCanvas.transformFlags(false, false), frameSizes[5][2]+ frameSizes[5][0] ,
                    frameSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            GameCore.canvas.drawTransformedImage(images[6], 0, 0, frameSizes[6][0], frameSizes[6][1], GameCanvas.transformFlags(true, false), frameSizes[5][2]+ frameSizes[5][0] + frameSizes[6][0] ,
                    frameSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            GameCore.canvas.drawTransformedImage(images[6], 0, 0, frameSizes[6][0], frameSizes[6][1], GameCanvas.transformFlags(true, false), frameSizes[5][2]+ frameSizes[5][0] + 2*frameSizes[6][0] ,
                    frameSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            // Bottom row sits at top + 3 tile heights - strip height, so its lower edge meets the
            // bottom of the columns.
            GameCore.canvas.drawTransformedImage(images[6], 0, 0, frameSizes[6][0], frameSizes[6][1], GameCanvas.transformFlags(false, true), frameSizes[5][2]+ frameSizes[5][0] ,
                   frameSizes[5][3]+3*frameSizes[5][1]-frameSizes[6][1],
                    Graphics.TOP | Graphics.LEFT);
            GameCore.canvas.drawTransformedImage(images[6], 0, 0, frameSizes[6][0], frameSizes[6][1], GameCanvas.transformFlags(false, true), frameSizes[5][2]+ frameSizes[5][0] + frameSizes[6][0] ,
                    frameSizes[5][3]+3*frameSizes[5][1]-frameSizes[6][1],
                    Graphics.TOP | Graphics.LEFT);
            GameCore.canvas.drawTransformedImage(images[6], 0, 0, frameSizes[6][0], frameSizes[6][1], GameCanvas.transformFlags(false, true), frameSizes[5][2]+ frameSizes[5][0] + frameSizes[6][0]*2 ,
                    frameSizes[5][3]+3*frameSizes[5][1]-frameSizes[6][1],
                    Graphics.TOP | Graphics.LEFT);
            /*END BORDI*/
    }

    /**
     * Draws backing sprite 15 around X, then rows of strip 21 by type; types outside 0..3 draw
     * nothing.
     */
    private void drawIndicator(Graphics g,int X, int Y,int type){
        int increment=5;
        switch(type) {
           case 0:
                    g.setClip(X-frameSizes[15][0], Y+increment, frameSizes[15][0]*2, frameSizes[15][1]);
                    // Two pieces, each 5 px narrower than the frame, overlap between X-5 and X.
                    GameCore.canvas.drawTransformedImage(images[15], 0, 0, frameSizes[15][0]-5, frameSizes[15][1], GameCanvas.transformFlags(false, false), X-frameSizes[15][0]+5, Y+increment,
                    0);
                    GameCore.canvas.drawTransformedImage(images[15], 5, 0, frameSizes[15][0]-5, frameSizes[15][1], GameCanvas.transformFlags(false, false), X-5, Y+increment,
                    0);
                    g.setClip(X-frameSizes[21][2]/2, Y-5+increment, frameSizes[21][2], frameSizes[21][3]);
                    g.drawImage(images[21], X, Y-5+increment,Graphics.HCENTER|Graphics.TOP);
           break;
           case 1:
                    g.setClip(X-frameSizes[15][0], Y+increment, frameSizes[15][0]*2, frameSizes[15][1]);
                    GameCore.canvas.drawTransformedImage(images[15], 0, 0, frameSizes[15][0]-5, frameSizes[15][1], GameCanvas.transformFlags(false, false), X-frameSizes[15][0]+5, Y+increment,
                    0);
                    GameCore.canvas.drawTransformedImage(images[15], 5, 0, frameSizes[15][0]-5, frameSizes[15][1], GameCanvas.transformFlags(false, false), X-5, Y+increment,
                    0);
                    g.setClip(X-frameSizes[21][2]/2, Y-5+increment, frameSizes[21][2], frameSizes[21][3]);
                    // Shifting the strip up by type rows puts row 1 inside the clip set above.
                    g.drawImage(images[21], X, Y-5-(type*frameSizes[21][3])+increment,Graphics.HCENTER|Graphics.TOP);
           break;
           case 2:
                    // Types 2 and 3 set no clip, so the caller's current clip applies.
                    GameCore.canvas.drawTransformedImage(images[15], 0, 0, frameSizes[15][0]-5, frameSizes[15][1], GameCanvas.transformFlags(false, false), X-frameSizes[15][0]+5, Y+increment,
                    0);
                    GameCore.canvas.drawTransformedImage(images[15], 5, 0, frameSizes[15][0]-5, frameSizes[15][1], GameCanvas.transformFlags(false, false), X-5, Y+increment,
                    0);
                    // Two rows side by side from X-50: type 2 uses rows 2 and 4, type 3 rows 3 and
                    // 4.
                    GameCore.canvas.drawTransformedImage(images[21], 0, type*frameSizes[21][3], frameSizes[21][2], frameSizes[21][3], GameCanvas.transformFlags(false, false), X-50,
                            Y-5+increment, Graphics.LEFT|Graphics.TOP);
                    GameCore.canvas.drawTransformedImage(images[21], 0, (type+2)*(frameSizes[21][3]), frameSizes[21][2], frameSizes[21][3], GameCanvas.transformFlags(false, false), X+frameSizes[21][2]-50,
                            Y-5+increment, Graphics.LEFT|Graphics.TOP);
           break;
           case 3:
                    GameCore.canvas.drawTransformedImage(images[15], 0, 0, frameSizes[15][0]-5, frameSizes[15][1], GameCanvas.transformFlags(false, false), X-frameSizes[15][0]+5, Y+increment,
                    0);
                    GameCore.canvas.drawTransformedImage(images[15], 5, 0, frameSizes[15][0]-5, frameSizes[15][1], GameCanvas.transformFlags(false, false), X-5, Y+increment,
                    0);
                    GameCore.canvas.drawTransformedImage(images[21], 0, 3*frameSizes[21][3], frameSizes[21][2], frameSizes[21][3], GameCanvas.transformFlags(false, false), X-50,
                           Y-5+increment,  Graphics.LEFT|Graphics.TOP);
                    GameCore.canvas.drawTransformedImage(images[21], 0, 4*frameSizes[21][3], frameSizes[21][2], frameSizes[21][3], GameCanvas.transformFlags(false, false), X+frameSizes[21][2]-50,
                            Y-5+increment,  Graphics.LEFT|Graphics.TOP);
           break;
           default:
           break;
        }
    }

    /**
     * Draws icon 29 near the panel's bottom edge and the current sprite's score to its right.
     */
    private void drawInfoBar(Graphics g){
        // The y places the icon 3 px above the bottom of the 208-tall panel, offset 2 px down.
        g.setClip(PANEL_X+38+10+frameSizes[29][0]+5, PANEL_Y+2+208-frameSizes[29][1]-3, frameSizes[29][0],frameSizes[29][1]);
        g.drawImage(images[29], PANEL_X+38+10+frameSizes[29][0]+5, PANEL_Y+2+208-frameSizes[29][1]-3, Graphics.TOP|Graphics.LEFT);
	// The number starts one icon width right of the icon; putNumber resets the clip per glyph, so
	// this 200x30 clip does not limit the digits.
	g.setClip(PANEL_X+38+frameSizes[29][0]+10+frameSizes[29][0]+5, PANEL_Y+4+208-frameSizes[29][1]+1-3, 200,30);
        putLongNumber(g, PANEL_X+38+frameSizes[29][0]+10+frameSizes[29][0]+5, PANEL_Y+4+208-frameSizes[29][1]+1-3,GameCore.currentMap.currentSprite.getGold(), 1);
	}

    public static int borderGap;

    // Shows the queued count values as digits; while blinking, the front value is consumed once per cycle.
    public void drawIndicator(final Graphics g, int x, int y) {
        int count = Actor.indicatorCount;
        // Count A takes precedence, and count B is shown only while count A is 0.
        if (count != 0) {
            // images[44] is drawn first, 5 px above y and clipped to its frameSizes[44] size, so
            // the digits land on top of it.
            g.setClip(x, y - 5, frameSizes[44][0], frameSizes[44][1]);
            g.drawImage(images[44], x, y - 5, 4 | 0x10);
            count = (Actor.indicatorCount);
            if (count != 0) {
                // On successive calls blinkPhase runs 0, -1, 2, 3 and back to 0. The calls at 0
                // and -1 only draw the front value; the calls at 2 and 3 each draw it and then
                // drop it. At phase 1 no digits are drawn.
                if (this.blinkPhase >= 2) {
                    this.blinkPhase++;
                    if (this.blinkPhase >= 4) {
                        this.blinkPhase = 0;
                    }
                    final int[] tail = new int[10];
                    // Copies entries 1..count-1 aside so the front value can be drawn and then
                    // dropped. Actor.indicatorValues must hold at least count entries and count may be at
                    // most 11, or this copy throws.
                    System.arraycopy(Actor.indicatorValues, 1, tail, 0, count - 1);
                    int front = Actor.indicatorValues[0];
                    // Digits are right-aligned 18 px apart, ending at x-18. So 7 draws at x-18, 42
                    // draws 4 at x-36 and 2 at x-18, and 237 draws 2, 3, 7 at x-54, x-36, x-18.
                    // Only 0 to 999 gives cell indices 0 to 9; 1234 would pass 12 as the hundreds
                    // cell, and a negative value goes to the single-cell branch unchanged.
                    if (front >= 10 && front < 100) {
                        final int tens = Actor.indicatorValues[0] / 10;
                        final int units = Actor.indicatorValues[0] - tens * 10;
                        putNumber(g, images[43], x - 36, y, tens, 43);
                        putNumber(g, images[43], x - 18, y, units, 43);
                    } else if (Actor.indicatorValues[0] >= 100) {
                        final int hundreds = Actor.indicatorValues[0] / 100;
                        final int tens = (Actor.indicatorValues[0] - hundreds * 100) / 10;
                        final int units = Actor.indicatorValues[0] - hundreds * 100 - tens * 10;
                        putNumber(g, images[43], x - 54, y, hundreds, 43);
                        putNumber(g, images[43], x - 36, y, tens, 43);
                        putNumber(g, images[43], x - 18, y, units, 43);
                    } else {
                        putNumber(g, images[43], x - 18, y, Actor.indicatorValues[0], 43);
                    }
                    // Writing the saved tail back shifts the queue forward by one, e.g. [5, 12, 7]
                    // becomes [12, 7, 0]. Every slot from count-1 to 9 is set to 0, so Actor.indicatorValues
                    // must hold at least 10 entries.
                    System.arraycopy(tail, 0, Actor.indicatorValues, 0, 10);
                    Actor.indicatorCount--;
                } else if (Actor.indicatorCount != 0 && this.blinkPhase <= 0) {
                    this.blinkPhase--;
                    if (this.blinkPhase <= -2) {
                        this.blinkPhase = 2;
                    }
                    final int front = Actor.indicatorValues[0];
                    if (front >= 10 && front < 100) {
                        final int tens = Actor.indicatorValues[0] / 10;
                        final int units = Actor.indicatorValues[0] - tens * 10;
                        putNumber(g, images[43], x - 36, y, tens, 43);
                        putNumber(g, images[43], x - 18, y, units, 43);
                    } else if (Actor.indicatorValues[0] >= 100) {
                        final int hundreds = Actor.indicatorValues[0] / 100;
                        final int tens = (Actor.indicatorValues[0] - hundreds * 100) / 10;
                        final int units = Actor.indicatorValues[0] - hundreds * 100 - tens * 10;
                        putNumber(g, images[43], x - 54, y, hundreds, 43);
                        putNumber(g, images[43], x - 36, y, tens, 43);
                        putNumber(g, images[43], x - 18, y, units, 43);
                    } else {
                        putNumber(g, images[43], x - 18, y, Actor.indicatorValues[0], 43);
                    }
                }
            }
        }
        else if (Actor.indicatorValue != 0) {
            g.setClip(x, y - 5, frameSizes[44][0], frameSizes[44][1]);
            g.drawImage(images[44], x, y - 5, 4 | 0x10);
            // Shows count B itself with the same digit layout. Nothing is consumed here, so the
            // value stays until other code changes it.
            final int countB = Actor.indicatorValue;
            if (countB >= 10 && countB < 100) {
                final int tens = Actor.indicatorValue / 10;
                final int units = Actor.indicatorValue - tens * 10;
                putNumber(g, images[43], x - 36, y, tens, 43);
                putNumber(g, images[43], x - 18, y, units, 43);
            } else if (Actor.indicatorValue >= 100) {
                final int hundreds = Actor.indicatorValue / 100;
                final int tens = (Actor.indicatorValue - hundreds * 100) / 10;
                final int units = Actor.indicatorValue - hundreds * 100 - tens * 10;
                putNumber(g, images[43], x - 54, y, hundreds, 43);
                putNumber(g, images[43], x - 36, y, tens, 43);
                putNumber(g, images[43], x - 18, y, units, 43);
            } else {
                putNumber(g, images[43], x - 18, y, Actor.indicatorValue, 43);
            }
        }
    }

    // Draws the soft-key backgrounds and labels in the bottom corners for the given mode.
    public void drawSoftKeys(final Graphics g, final int mode) {
        // Every label is cut from a sheet. The clip is one frameSizes[27] cell (width [2], height
        // [3]), and the whole images[27] is drawn shifted up by a multiple m of the cell height,
        // so row m-1 shows through. In mode 0 the first label's image top sits 4 cell heights
        // above the 208 line while the clip starts 1 cell height above it, so row 3 shows. Modes
        // outside 0..10 draw nothing.
        switch (mode) {
            case 0:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                // Left labels are anchored LEFT|TOP at the clip's left edge, so they show the
                // sheet's first column. The second label in modes 0 and 3 sits one cell width
                // further right.
                g.setClip(Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 4, 0x10 | 4);
                g.setClip(Hud.originX + 2 + Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 5, 0x10 | 4);
                g.setClip(Hud.originX + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 176, Hud.originY + 208 - 0 - Hud.frameSizes[26][1] * 1, 8 | 0x10);
                // Right labels are anchored RIGHT|TOP at originX+166, which is also the clip's
                // right edge, so they show the sheet's last column.
                g.setClip(Hud.originX + 176 - Hud.frameSizes[27][2] - 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 176 - 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 1:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 2:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 8);
                break;
            case 3:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 4, 0x10 | 4);
                g.setClip(Hud.originX + 2 + Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 6, 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[27][2] - 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 2 + 176 - 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 4:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 8);
                break;
            // Only the right-hand background and label are drawn in this mode.
            case 5:
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 6:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 3, 0x10 | 4);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 7:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 7, 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 8:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 13, 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 9:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 14, 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 10:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 15, 0x10 | 8);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the soft-key labels inside the rectangle (x, y, w, h), 5 px above its bottom edge. In
     * the idle state the right cell shows row 11 of images[27] beside the images[26] corner.
     * Otherwise the left cell shows row 0 and the right cell row 1.
     */
    public void drawDialogSoftKeys(final Graphics g, final int x, final int y, final int w, final int h) {
        if (GameCore.uiState == GameCore.stateIdle) {
            g.setClip(x + w - 2 - Hud.frameSizes[26][2], y + h - 5 - Hud.frameSizes[26][3], Hud.frameSizes[26][2], Hud.frameSizes[26][3]);
            g.drawImage(Hud.images[26], x + w - 2, y + h - 5 - Hud.frameSizes[26][3], 8 | 0x10);
            g.setClip(x - 2 + w - Hud.frameSizes[27][2] - 10, y + h - 5 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
            g.drawImage(Hud.images[27], x - 2 + w - 10, y + h - 5 - Hud.frameSizes[27][3] * 12, 8 | 0x10);
        }
        else {
            g.setClip(x + 2, y + h - 5 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
            g.drawImage(Hud.images[27], x + 2, y + h - 5 - Hud.frameSizes[27][3], 4 | 0x10);
            g.setClip(x - 2 + w - Hud.frameSizes[27][2], y + h - 5 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
            g.drawImage(Hud.images[27], x - 2 + w, y + h - 5 - Hud.frameSizes[27][3] * 2, 8 | 0x10);
        }
    }

    public void drawPanel(final Graphics g, final int x, final int y) {
        // Resets the clip to the whole screen first, since earlier draws leave it narrowed to a
        // single sprite cell and the fill would otherwise be cut.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(1552);
        // Fills from 10 px left of x down to the bottom of the screen. The width is the full
        // screen width, so the fill extends past the right edge whenever x-10 is positive.
        g.fillRect(x - 10, y, GameCanvas.screenWidth, GameCanvas.screenHeight - y);
        // The same images[35] strip is drawn twice side by side, directly above y, with different
        // transformFlags arguments for the two halves.
        GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(true, false), x - 10, y - frameSizes[35][3], 4 | 0x10);
        GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(false, false), x - 10 + frameSizes[35][2], y - frameSizes[35][3], 4 | 0x10);
        if (GameCore.sceneId != GameCore.homeSceneId) {
            // Uses fixed coordinates 130, 145, not offset by originX or originY.
            GameCore.canvas.drawTransformedImage(images[77], 0, 0, frameSizes[77][2], frameSizes[77][3], GameCanvas.transformFlags(false, false), 130, 145, 4 | 0x10);
        }
        // The sub-panels are drawn after the fill so they appear on top of it.
        drawFooterPanel(g);
        drawStatusPanel(g);
        drawTargetInfo(g);
    }

    static {
		Hud.colorDark = 4414049;
		Hud.colorMid = 1318179;
		Hud.colorHighlight = 5072751;
        // originX/originY (initialised at their declaration) centre the 176×208 layout, e.g. a
        // 240×320 screen gives originX 32 and originY 56, and a screen smaller than the layout
        // gives negative origins. These finals are set once when Hud is initialised, so
        // GameCanvas.screenWidth and screenHeight must already hold their values by then.
        Hud.doneValue = -20;
        Hud.borderGap = 2;
    }

    public static int barBorderColor = 1979965;
    public int hudState = 3;
    public static int scrollOffset = -20;
    public static int barFocus = 5;
    public static int barHover = 6;

    private void drawTargetInfo(Graphics g) {
        if (Stage.inMessageMode) return;
        if (GameCore.currentMap.focusTarget != null && GameCore.currentMap.focusTarget.getCurrentHp() > 0 && Actor.stateTimer > 0) {
            // The 50 px bar starts 25 px left of the target's position, so it is centred
            // horizontally, and sits 80 px above it in screen space.
            drawValueBar(GameCore.graphics, GameCore.currentMap.focusTarget.posX - GameCore.currentMap.cameraX - 25, GameCore.currentMap.focusTarget.posY - 80 - GameCore.currentMap.cameraY, 50, 2, Actor.stateTimer, Actor.stateTimerLength);
        }
        // blinkTimer is post-incremented, so hpBeforeHit is cleared on the third frame it is seen
        // non-zero. The focus and hover checks share one counter, so when both are set they
        // advance it together.
        if (GameCore.currentMap.focusTarget != null && GameCore.currentMap.focusTarget.hpBeforeHit != 0 && this.blinkTimer++ == 2) {
            this.blinkTimer = 0;
            GameCore.currentMap.focusTarget.hpBeforeHit = 0;
        }
        if (GameCore.currentMap.hoverSprite != null && GameCore.currentMap.hoverSprite.hpBeforeHit != 0 && this.blinkTimer++ == 2) {
            this.blinkTimer = 0;
            GameCore.currentMap.hoverSprite.hpBeforeHit = 0;
        }
        // The target panel stays up after the target's hp reaches 0, as long as blinkTimer is
        // still positive.
        if (GameCore.currentMap.focusTarget != null && (GameCore.currentMap.focusTarget.getCurrentHp() > 0 || this.blinkTimer > 0)) {
            // The portrait is chosen by the target's type. Types not listed draw no portrait but
            // still get the frame and bar.
            g.setClip(0, 0, frameSizes[40][0], frameSizes[40][1]);
            if (GameCore.currentMap.focusTarget.type == 33 || GameCore.currentMap.focusTarget.type == 42) {
                g.drawImage(images[68], 0, 0, 4 | 0x10);
            } else if (GameCore.currentMap.focusTarget.type == 34) {
                g.drawImage(images[69], 0, 0, 4 | 0x10);
            } else if (GameCore.currentMap.focusTarget.type == 35) {
                g.drawImage(images[76], 0, 0, 4 | 0x10);
            } else if (GameCore.currentMap.focusTarget.type == 36) {
                g.drawImage(images[67], 0, 0, 4 | 0x10);
            } else if (GameCore.currentMap.focusTarget.type == 37) {
                g.drawImage(images[70], 0, 0, 4 | 0x10);
            } else if (GameCore.currentMap.focusTarget.type == 38) {
                g.drawImage(images[66], 0, 0, 4 | 0x10);
            } else if (GameCore.currentMap.focusTarget.type == 39 || GameCore.currentMap.focusTarget.type == 43) {
                g.drawImage(images[71], 0, 0, 4 | 0x10);
            }
            // The clip and the draw use the same origin, so only the first cell of images[37]
            // shows, along the bottom edge of the portrait.
            g.setClip(-10, frameSizes[40][1] - frameSizes[37][3] + 10, frameSizes[37][2], frameSizes[37][1]);
            g.drawImage(images[37], -10, frameSizes[40][1] - frameSizes[37][3] + 10, 4 | 0x10);
            drawModalBar(GameCore.graphics, frameSizes[40][0], 10, 0, 0, GameCore.currentMap.focusTarget.getCurrentHp(), GameCore.currentMap.focusTarget.getHpCap(), barFocus);
        } else if (GameCore.currentMap.hoverSprite != null) {
            g.setClip(0, 0, frameSizes[40][0], frameSizes[40][1]);
            g.drawImage(images[40], 0, 0, 4 | 0x10);
            g.setClip(-10, frameSizes[40][1] - frameSizes[37][3] + 10, frameSizes[37][2], frameSizes[37][1]);
            g.drawImage(images[37], -10, frameSizes[40][1] - frameSizes[37][3] + 10, 4 | 0x10);
            drawModalBar(GameCore.graphics, frameSizes[40][0], 10, 0, 0, GameCore.currentMap.hoverSprite.getCurrentHp(), GameCore.currentMap.hoverSprite.getHpCap(), barHover);
            g.setClip(5, frameSizes[40][1] - 5, 50, 20);
            g.setColor(16777215);
            // monsterNames is indexed by type - 15, so hover sprite types must be at least 15 and
            // within the table.
            GameCore.drawAlignedDefault(g, monsterNames[GameCore.currentMap.hoverSprite.type - 15], 5, frameSizes[40][1] - 3, 4 | 0x10);
        }
        if (GameCore.sceneId != GameCore.homeSceneId) {
            return;
        }
    }

    private void drawStatusPanel(Graphics g) {
        if (!(Stage.inNpcMode || Stage.inSpecialMode || GameCore.sceneId == GameCore.homeSceneId)) {
            g.drawImage(images[39], -30, GameCanvas.screenHeight - frameSizes[39][1], 4 | 0x10);
            // A level under 10 is drawn 6 px further right than a two-digit level.
            drawNumber(g, GameCore.currentMap.currentSprite.getLevel() < 10 ? 145 : 139, 162, GameCore.currentMap.currentSprite.getLevel(), 0, 14);
            g.setClip(57, GameCanvas.screenHeight - frameSizes[39][1] + 48, frameSizes[34][0], 30);
            g.drawImage(images[34], 57, GameCanvas.screenHeight - frameSizes[39][1] + 48 - 47, 4 | 0x10);
            drawModalBar(GameCore.graphics, 58, GameCanvas.screenHeight - frameSizes[39][1] + 48, 100, 2, GameCore.currentMap.currentSprite.getCurrentHp(), GameCore.currentMap.currentSprite.getMaxHp(), barHp);
            drawModalBar(GameCore.graphics, 58, GameCanvas.screenHeight - frameSizes[39][1] + 48 + 10, 100, 2, GameCore.currentMap.currentSprite.getMp(), GameCore.currentMap.currentSprite.getMaxMp(), barMp);
            drawModalBar(GameCore.graphics, 58, GameCanvas.screenHeight - frameSizes[39][1] + 48 + 19, 100, 2, GameCore.currentMap.currentSprite.getExpPoints(), GameCore.currentMap.currentSprite.getExpNeeded(), barExp);
            // These pips are drawn upward from y, so the clip is reset to the full screen first.
            drawAmmoPips(g, 51, GameCanvas.screenHeight - frameSizes[39][1] + 48 - 12 + 42);
        } else if (!Stage.inNpcMode && GameCore.sceneId != GameCore.homeSceneId) {
            if (Stage.inSpecialMode) {
                g.setColor(1552);
                g.fillRect(0, GameCanvas.screenHeight - frameSizes[35][1] + 42, GameCanvas.screenWidth, 34);
                drawNumber(g, GameCore.currentMap.currentSprite.getLevel() < 10 ? 145 : 139, GameCanvas.screenHeight - frameSizes[35][1] + 14, GameCore.currentMap.currentSprite.getLevel(), 0, 14);
            }
        } else {
            g.setColor(1552);
            g.fillRect(0, GameCanvas.screenHeight - frameSizes[35][1] + 42, GameCanvas.screenWidth, 34);
            if (GameCore.sceneId != GameCore.homeSceneId) {
                g.drawImage(images[39], -30, GameCanvas.screenHeight - frameSizes[39][1], 4 | 0x10);
                drawNumber(g, GameCore.currentMap.currentSprite.getLevel() < 10 ? 145 : 139, GameCanvas.screenHeight - frameSizes[35][1] + 14, GameCore.currentMap.currentSprite.getLevel(), 0, 14);
            }
        }
    }

    private void drawAmmoPips(Graphics g, int x, int y) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // At most six pips are drawn, 6 px apart, and only up to pageCount. Pips up to pageIndex
        // take the 5x5 cell at source y 28; the rest take the cell at y 23.
        for (int i = 1; i <= 6; i++) {
            if (i <= pageCount) {
                if (i <= pageIndex) {
                    GameCore.canvas.drawTransformedImage(images[74], 26, 28, 5, 5, GameCanvas.transformFlags(false, false), x, y - i * 6, 4 | 0x10);
                } else {
                    GameCore.canvas.drawTransformedImage(images[74], 26, 23, 5, 5, GameCanvas.transformFlags(false, false), x, y - i * 6, 4 | 0x10);
                }
            }
        }
    }

    private void drawFooterPanel(Graphics g) {
        if (GameCore.sceneId == GameCore.homeSceneId) {
            g.setColor(0);
            g.fillRect(0, GameCanvas.screenHeight - 35, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // One label bar is drawn 90 px above the current sprite and a wider one level with it,
            // each with a menuOptions label.
            drawLabelBar(g, GameCore.currentMap.currentSprite.posX - 35 - GameCore.currentMap.cameraX, GameCore.currentMap.currentSprite.posY - 90 - GameCore.currentMap.cameraY, 70, false);
            g.setColor(11927543);
            GameCore.drawAlignedDefault(g, menuOptions[6], GameCore.currentMap.currentSprite.posX - 20 - GameCore.currentMap.cameraX, GameCore.currentMap.currentSprite.posY - 85 - GameCore.currentMap.cameraY, 4 | 0x10);
            drawLabelBar(g, GameCore.currentMap.currentSprite.posX - 39 - GameCore.currentMap.cameraX, GameCore.currentMap.currentSprite.posY - GameCore.currentMap.cameraY, 78, true);
            g.setColor(11927543);
            GameCore.drawAlignedDefault(g, menuOptions[7], GameCore.currentMap.currentSprite.posX - 20 - GameCore.currentMap.cameraX, GameCore.currentMap.currentSprite.posY + 5 - GameCore.currentMap.cameraY, 4 | 0x10);
        } else if (!Stage.inMessageMode) {
            if (!(Stage.inMessageMode)) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(1552);
                g.fillRect(0, 0, GameCanvas.screenWidth, 10);
                // The same cell is drawn twice with different transformFlags. The second copy
                // starts at frameSizes[35][2], so together they span twice the cell width below
                // the 10 px band.
                GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(false, true), 0, 10, 4 | 0x10);
                GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(true, true), frameSizes[35][2], 10, 4 | 0x10);
            }
        }
    }

    // 画空心框
    private void drawPlainBar(Graphics g, int x, int y, int w) {
        // The clip is widened by one cap width on each side so the end caps drawn outside x..x+w
        // stay visible.
        g.setClip(x - frameSizes[11][2], y, w + frameSizes[11][2] * 2, frameSizes[11][3] + 2);
        g.setColor(colorDark);
        g.fillRect(x, y, w, frameSizes[11][3]);
        g.setColor(barBorderColor);
        g.drawRect(x - 1, y, w + 1, frameSizes[11][3] - 1);
        g.setColor(accentColor);
        g.drawRect(x - 1, y + 1, w + 1, frameSizes[11][3] - 3);
        // The left cap is row 2 of images[11]. The right cap is the same cell drawn through
        // transformFlags(true, false) at x + w.
        g.drawImage(images[11], x - frameSizes[11][2], y - frameSizes[11][3] * 2, 4 | 0x10);
        GameCore.canvas.drawTransformedImage(images[11], 0, frameSizes[11][3] * 2, frameSizes[11][2], frameSizes[11][3], GameCanvas.transformFlags(true, false), x + w, y, 0x10 | 4);
    }

    private void drawDarkBar(Graphics g, int x, int y, int w) {
        g.setClip(x - frameSizes[11][2], y, w + frameSizes[11][2] * 2, frameSizes[11][3] + 2);
        g.setColor(1050116);
        g.fillRect(x, y, w, frameSizes[11][3]);
        g.setColor(7763315);
        g.drawRect(x - 1, y, w + 1, frameSizes[11][3] - 1);
        g.setColor(3815735);
        g.drawRect(x - 1, y + 1, w + 1, frameSizes[11][3] - 3);
        // The dark bar uses row 3 of images[11] for its caps instead of row 2.
        g.drawImage(images[11], x - frameSizes[11][2], y - frameSizes[11][3] * 3, 4 | 0x10);
        GameCore.canvas.drawTransformedImage(images[11], 0, frameSizes[11][3] * 3, frameSizes[11][2], frameSizes[11][3], GameCanvas.transformFlags(true, false), x + w, y, 0x10 | 4);
    }

    private void drawSplitBar(Graphics g, int x, int y, int w, boolean leftHalf) {
        // Each half is w / 2 wide. The left half carries only the left cap and the right half only
        // the right cap, so drawing both gives one bar.
        if (leftHalf) {
            g.setClip(x - frameSizes[11][2], y, (w / 2 + 1) + frameSizes[11][2], frameSizes[11][3] + 2);
            g.setColor(7763315);
            g.drawRect(x + 1, y, w / 2, frameSizes[11][3] - 1);
            g.setColor(3815735);
            g.drawRect(x + 1, y + 1, w / 2, frameSizes[11][3] - 3);
            g.setColor(1050116);
            g.fillRect(x + 1, y + 2, w / 2, frameSizes[11][3] - 4);
            g.drawImage(images[11], x - frameSizes[11][2] + 2, y - frameSizes[11][3] * 3, 4 | 0x10);
        } else {
            g.setClip(x - frameSizes[11][2] + 1, y, w / 2 + frameSizes[11][2] * 2 + 1, frameSizes[11][3] + 2);
            g.setColor(7763315);
            g.drawRect(x, y, w / 2, frameSizes[11][3] - 1);
            g.setColor(3815735);
            g.drawRect(x, y + 1, w / 2, frameSizes[11][3] - 3);
            g.setColor(1050116);
            g.fillRect(x, y + 2, w / 2, frameSizes[11][3] - 4);
            GameCore.canvas.drawTransformedImage(images[11], 0, frameSizes[11][3] * 3, frameSizes[11][2], frameSizes[11][3], GameCanvas.transformFlags(true, false), x + w / 2 - 1, y, 0x10 | 4);
        }
    }

    private void drawValueBar(Graphics g, int x, int y, int w, int h, int cur, int max) {
        this.drawPlainBar(GameCore.graphics, x, y - 3, w);
        fillSplitRect(g, x, y, w, h, cur, max, 65280, 1706769);
    }

    // 血条血条+蓝条
    private void drawDoubleValueBar(Graphics g, int x, int y, int w, int h, int cur, int max) {
        this.drawDarkBar(GameCore.graphics, x + 4, y - 3, w - 8);
        // The two strips sit one pixel above and below y and share cur and max, so they always
        // show the same fill.
        fillSplitRect(g, x, y - 1, w, h, cur, max, 12221257, 1050116);
        fillSplitRect(g, x, y + 1, w, h, cur, max, 7943460, 1050116);
    }

    // 绘制彩色血条
    private void drawColoredBar(Graphics g, int x, int y, int w, int h, int cur, int max, int color) {
        this.drawPlainBar(GameCore.graphics, x, y - 3, w);
        fillSplitRect(g, x, y, w, h, cur, max, color, 1706769);
    }

    private void drawStatBar(Graphics g, int x, int y, int cur, int max, int mode) {
        if (mode == barHp) {
            g.setClip(x - 5, y, frameSizes[34][2], frameSizes[34][3]);
            GameCore.canvas.drawTransformedImage(images[34], 0, 47, 119, 9, GameCanvas.transformFlags(false, false), x - 5, y, 0);
            // The whole track row is drawn first, then the fill cell is clipped to the scaled
            // value. max must be non-zero.
            g.setClip(x - 5, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x - 5, y, 4 | 0x10);
            drawNumber(g, x + 26 - 5, y - 2, cur, max, 15);
        } else if (mode == barMp) {
            g.setClip(x - 5, y, cur * frameSizes[35][2] / max, frameSizes[35][3]);
            GameCore.canvas.drawTransformedImage(images[34], 0, 57, 119, 8, GameCanvas.transformFlags(false, false), x - 5, y, 0);
            g.setClip(x - 5, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x - 5, y - frameSizes[34][3], 4 | 0x10);
            drawNumber(g, x + 26 - 5, y - 2, cur, max, 15);
        } else if (mode == barExp) {
            g.setClip(x - 5, y, frameSizes[35][2], frameSizes[35][3]);
            GameCore.canvas.drawTransformedImage(images[34], 0, 67, 119, 7, GameCanvas.transformFlags(false, false), x - 5, y, 0);
            g.setClip(x - 5, y - 1, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x - 5, y - 1 - 2 * frameSizes[34][3], 4 | 0x10);
            drawNumber(g, x + 5, y - 2, cur, max, 15);
        }
    }

    // 血条蓝条金条怪物血条
    private void drawModalBar(Graphics g, int x, int y, int w, int h, int cur, int max, int mode) {
        if (mode == barHp) {
            // The fill width is cur scaled to the sheet cell width with integer division, so max
            // must be non-zero. For example, cur 30, max 120 and a 100 px cell give a 25 px clip.
            // A cur above max widens the clip past the cell.
            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            // The bar sheet stacks one row per colour, frameSizes[34][3] pixels apart. Drawing the
            // sheet k rows higher shows row k through the clip. Modes 1, 2 and 3 use rows 0, 1 and
            // 2.
            g.drawImage(images[34], x, y, 4 | 0x10);
            drawNumber(g, x + 26, y - 2, cur, max, 15);
        } else if (mode == barMp) {
            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3], 4 | 0x10);
            drawNumber(g, x + 26, y - 2, cur, max, 15);
        } else if (mode == barExp) {
            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 2, 4 | 0x10);
            drawNumber(g, x + 26, y - 2, cur, max, 15);
        } else if (mode == barHover) {
            // The order matters here. The full-width empty row (3) goes first, then the hpBeforeHit
            // trail (row 4), then the current value (row 0) on top. The current value therefore
            // covers the part of the trail it shares.
            g.setClip(x, y, frameSizes[34][2], frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 3, 4 | 0x10);

            g.setClip(x, y, GameCore.currentMap.hoverSprite.hpBeforeHit * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 4, 4 | 0x10);

            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y, 4 | 0x10);
        } else if (mode == 4) {
            int filled = cur * w / max;
            g.setClip(x, y, w, h);
            g.setColor(65280);

            g.fillRect(x, y, filled, h);
        } else if (mode == barFocus) {
            // These are the same three layers as mode 6, but for focusTarget, plus a combo counter
            // when shieldCount is positive.
            g.setClip(x, y, frameSizes[34][2], frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 3, 4 | 0x10);

            g.setClip(x, y, GameCore.currentMap.focusTarget.hpBeforeHit * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 4, 4 | 0x10);

            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y, 4 | 0x10);
            if (GameCore.currentMap.focusTarget.shieldCount > 0) {
                paintScore(GameCore.graphics, frameSizes[40][0] + frameSizes[34][0] - 30, 20, GameCore.currentMap.focusTarget.shieldCount, 15);
            }
        } else if (mode == 8) {
            g.setClip(x, y, frameSizes[34][2], frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 3, 4 | 0x10);

            g.setClip(x, y, GameCore.currentMap.focusTarget.hpBeforeHit * bossBarHp / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 4, 4 | 0x10);

            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y, 4 | 0x10);
        } else {
            // Only the part beyond the filled width is painted, in white. The filled part keeps
            // whatever was drawn under it.
            int filled = cur * w / max;
            g.setClip(x + filled, y, w - filled, h);
            g.setColor(16777215);
            g.fillRect(x + filled, y, w - filled, h);
        }
    }

    // 填充分数条
    private void fillSplitRect(Graphics g, int x, int y, int w, int h, int cur, int max, int color1, int color2) {
        g.setClip(x, y, w, h);
        g.setColor(color1);
        g.fillRect(x, y, w, h);

        // For example, w 50, cur 3 and max 10 give 15 px of color1 followed by 35 px of color2. A
        // zero or negative result leaves the whole bar in color2.
        int filled = cur * w / max;
        if (filled > 0) {
            g.setClip(x + filled, y, w - filled, h);
            g.setColor(color2);
            g.fillRect(x + filled, y, w - filled, h);
        } else {
            g.setColor(color2);
            g.fillRect(x, y, w, h);
        }
    }

    public void drawHintText(Graphics g, int hintId) {
        // Hints are drawn only while Stage.shakeTimer is non-zero. Any hintId other than 0 draws
        // nothing.
        if (Stage.shakeTimer == 0) {
            return;
        }

        switch (hintId) {
            case 0:
                g.setClip(50, 50, 100, 50);
                g.setColor(16776960);
                GameCore.drawAlignedText(g, "拾取5元", 50, 50, 4 | 0x10);
                break;
            default:
        }
    }

    // 画文本边框
    private void drawHighlightFrame(Graphics g, int x, int y, int w, int h) {
        // The clip is 2 px larger than the box on every side. The 1 px outline drawn around the
        // box must fit inside it.
        g.setClip(x - 2, y - 2, w + 4, h + 4);
        g.setColor(16776960);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    public void update() {
    }

	public static int completedTasks = 7;
	//  菜单选项代码
	public static int menuTakeTask		= 2;
	public static int menuHandInTask	= 3;
	public static int menuCancel		= 4;
	public static int menuTrade			= 0;
	public static int menuForge			= 1;
	public static int menuWhisper		= 8;
	public static int menuReturnCamp	= 10;
	public static int menuDescend		= 11;
	
	public static int introFrames			= 0;
	
	/**
	 * The record order here must match load() exactly. Each array is written as its length
	 * followed by its values, and a null array is written as length 0.
	 */
	public void save(DataOutputStream out) {
		boolean chunked = true;
		try {
			if (items != null) {
				out.writeInt(items.length);
				for (int entry = 0; entry < items.length; entry++) {
					if (chunked) {
						// Progress marks fall at one third, one half and the last entry. For a
						// length of 6 that is entries 2, 3 and 5. When these indexes coincide, as
						// with a length of 1 or 2, only the first matching mark is drawn.
						if (entry == items.length / 3) {
							drawLoading(GameCore.graphics, '7');
						} else if (entry == items.length / 2) {
							drawLoading(GameCore.graphics, '<');
						} else if (entry == items.length - 1) {
							drawLoading(GameCore.graphics, '?');
						}
					}
					items[entry].save(out);
				}
			} else {
				out.writeInt(0);
			}
			if (slots != null) {
				out.writeInt(slots.length);
				for (int entry = 0; entry < slots.length; entry++) {
					if (slots[entry] != null) {
						if (chunked) {
							if (entry == slots.length / 3) {
								drawLoading(GameCore.graphics, 'D');
							} else if (entry == slots.length / 2) {
								drawLoading(GameCore.graphics, 'F');
							} else if (entry == slots.length - 1) {
								drawLoading(GameCore.graphics, 'I');
							}
						}
						// Each slot starts with a marker: 0 means a saved Hero follows, and -1
						// means the slot is empty. load() reads the marker before deciding whether
						// to read a Hero.
						out.writeInt(0);
						slots[entry].save(out);
					} else {
						out.writeInt(-1);
					}
				}
			} else {
				out.writeInt(0);
			}
			if (activeTaskIds != null) {
				out.writeInt(activeTaskIds.length);
				for (int entry = 0; entry < activeTaskIds.length; entry++) {
					if (chunked) {
						if (entry == activeTaskIds.length / 3) {
							drawLoading(GameCore.graphics, 'N');
						} else if (entry == activeTaskIds.length / 2) {
							drawLoading(GameCore.graphics, 'R');
						} else if (entry == activeTaskIds.length - 1) {
							drawLoading(GameCore.graphics, 'U');
						}
					}
					out.writeInt(activeTaskIds[entry]);
				}
			} else {
				out.writeInt(0);
			}
			// A 1 or 0 flag says whether a Hero record follows.
			if (currentTitle != null) {
				out.writeInt(1);
				currentTitle.save(out);
			} else {
				out.writeInt(0);
			}
			if (chunked) {
				drawLoading(GameCore.graphics, 'X');
			}
			if (titleIds != null) {
				out.writeInt(titleIds.length);
				for (int entry = 0; entry < titleIds.length; entry++) {
					out.writeInt(titleIds[entry]);
				}
			} else {
				out.writeInt(0);
			}
			if (achievements != null) {
				out.writeInt(achievements.length);
				for (int entry = 0; entry < achievements.length; entry++) {
					out.writeInt(achievements[entry]);
				}
			} else {
				out.writeInt(0);
			}
			if (counters != null) {
				out.writeInt(counters.length);
				for (int entry = 0; entry < counters.length; entry++) {
					out.writeInt(counters[entry]);
				}
			} else {
				out.writeInt(0);
			}
			out.writeInt(pageCount);
			out.writeInt(pageIndex);
			if (chunked) {
				drawLoading(GameCore.graphics, 'Z');
			}
		} catch (IOException ex) {
			// A write failure ends the save early, so whatever was written so far is left in the
			// stream.
			GameCore.showFatalMessage(ex.toString());
		}
	}
	
	public void load(DataInputStream in) {
		try {
			// A count of 0 turns items into null, not into an empty array.
			int count = in.readInt();
			if (count != 0) {
				items = new Hero[count];
				for (int entry = 0; entry < items.length; entry++) {
					items[entry] = new Hero();
					items[entry].load(in);
				}
			} else {
				items = null;
			}
			count = in.readInt();
			// A slot count of 0 leaves the existing slots array unchanged.
			if (count != 0) {
				slots = new Hero[count];
				for (int entry = 0; entry < slots.length; entry++) {
					if (in.readInt() == -1) {
						slots[entry] = null;
					} else {
						slots[entry] = new Hero();
						slots[entry].load(in);
					}
				}
			}
			count = in.readInt();
			if (count != 0) {
				activeTaskIds = new int[count];
				for (int entry = 0; entry < activeTaskIds.length; entry++) {
					activeTaskIds[entry] = in.readInt();
				}
			} else {
				activeTaskIds = null;
			}
			// A flag of 0 leaves any existing currentTitle in place.
			if (in.readInt() != 0) {
				currentTitle = new Hero();
				currentTitle.load(in);
			}
			count = in.readInt();
			if (count != 0) {
				titleIds = new int[count];
				for (int entry = 0; entry < titleIds.length; entry++) {
					titleIds[entry] = in.readInt();
				}
			} else {
				titleIds = null;
			}
			count = in.readInt();
			if (count != 0) {
				achievements = new int[count];
				for (int entry = 0; entry < achievements.length; entry++) {
					achievements[entry] = in.readInt();
				}
			} else {
				achievements = new int[] { 0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600 };
			}
			count = in.readInt();
			if (count != 0) {
				counters = new int[count];
				for (int entry = 0; entry < counters.length; entry++) {
					counters[entry] = in.readInt();
				}
			} else {
				// An empty counters list is restored as a single zero, matching reset().
				counters = new int[1];
				counters[0] = 0;
			}
			pageCount = in.readInt();
			pageIndex = in.readInt();
		} catch (IOException ex) {
			GameCore.showFatalMessage(ex.toString());
		}
	}
	
	public void reset() { //  对HUD属性复位
		items = null;
		slots = new Hero[2];
		activeTaskIds = null;
		listedTaskIds = null;
		achievements = new int[] { 0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600 };
		counters = new int[1];
		counters[0] = 0;
		slots[1] = new Hero();
		// Slot 1 always starts with the Hero built from id 26, and slot 0 starts empty.
		slots[1].initFromId(26);
	}
	
	/**
	 * Always returns true. It completes every active flag task whose scene and npc index match and
	 * that is not already marked done.
	 */
	public boolean checkCompletion(Actor npc) {
		
		if (activeTaskIds == null) {
			return true;
		}
		for (int entry = 0; entry < activeTaskIds.length; entry++) {
			if (
				GameCore.tables.getQuestKind(activeTaskIds[entry]) == ResourceTables.KIND_FLAG && 
				GameCore.tables.getQuestTarget(activeTaskIds[entry]) == GameCore.sceneId && 
				GameCore.tables.getQuestCount(activeTaskIds[entry]) == npc.index && 
				GameCore.stageData[activeTaskIds[entry]] != doneValue
			) {
				UiRenderer.textColor = 0;
				UiRenderer.showTitledTip(GameCore.graphics, new StringBuffer().append(GameCore.tables.getQuestString(activeTaskIds[entry])).append("完成任务|").append(claimItemReward(activeTaskIds[entry])).toString(), 100);
				GameCore.hud.addCounter(activeTaskIds[entry], 200);
				GameCore.stageData[activeTaskIds[entry]] = doneValue;
				GameCore.tasksDone++;
				// Equality is used so the bonus fires only once, at the moment the count reaches
				// exactly 100.
				if (GameCore.tasksDone == 100) {
					GameCore.hud.addAchievementProgress(15, this.TIER_MID);
					GameCore.hud.addCounter(15, 600);
				}
				removePendingId(activeTaskIds[entry]);
				// The list is checked again after removal. If it is now null, the method returns
				// here instead of reading length from a null array.
				if (activeTaskIds == null) {
					return true;
				}
			}
		}
		return true;
	}
	
	/**
	 * Advances counter tasks and tiered tasks whose target matches targetId by one step, then
	 * completes any task that reaches its goal in getQuestCount.
	 */
	public void advanceProgress(int targetId) {
		int offset = 0;
		if (activeTaskIds == null) {
			return;
		}
		for (int entry = 0; entry < activeTaskIds.length; entry++) {
			if (GameCore.tables.getQuestKind(activeTaskIds[entry]) == ResourceTables.KIND_COUNTER) {
				
				// The progress value lives in stageData under the task id. It is capped at the
				// goal so it cannot go past it.
				if (
					GameCore.tables.getQuestTarget(activeTaskIds[entry]) == targetId && 
					GameCore.stageData[activeTaskIds[entry]] < GameCore.tables.getQuestCount(activeTaskIds[entry])
				) {
					GameCore.stageData[activeTaskIds[entry]] += 1;
					if (GameCore.stageData[activeTaskIds[entry]] == GameCore.tables.getQuestCount(activeTaskIds[entry])) {
						UiRenderer.textColor = 0;
						UiRenderer.showTitledTip(GameCore.graphics, new StringBuffer().append(GameCore.tables.getQuestString(activeTaskIds[entry])).append("完成任务|").append(claimItemReward(activeTaskIds[entry])).toString(), 100);
						GameCore.hud.addCounter(activeTaskIds[entry], 200);
						removePendingId(activeTaskIds[entry]);
						GameCore.tasksDone++;
						if (GameCore.tasksDone == 100) {
							GameCore.hud.addAchievementProgress(15, this.TIER_MID);
							GameCore.hud.addCounter(15, 600);
						}
						if (activeTaskIds == null) {
							return;
						}
						// The next task has moved into this entry.
						entry--;
					}
				}
			} else if (
				GameCore.tables.getQuestKind(activeTaskIds[entry]) == 
				ResourceTables.KIND_TIERED && 
				GameCore.tables.getQuestTarget(activeTaskIds[entry]) == 
				targetId && 
				(
					GameCore.tables.getQuestWeaponKind(activeTaskIds[entry]) == 0
					|| GameCore.tables.getQuestWeaponKind(activeTaskIds[entry]) == 1 && slots[0].getKind() == ResourceTables.KIND_STRONG
					|| GameCore.tables.getQuestWeaponKind(activeTaskIds[entry]) == 2 && slots[0].getKind() == ResourceTables.KIND_MEDIUM
					|| GameCore.tables.getQuestWeaponKind(activeTaskIds[entry]) == 3 && slots[0].getKind() == ResourceTables.KIND_WEAK
				)
			) {
				//  编号48起的任务，进度存放在后移5位的位置
				// For example, task 48 keeps its progress in stageData[53].
				offset = activeTaskIds[entry] >= 48 ? 5 : 0;
				if (GameCore.stageData[activeTaskIds[entry] + offset] < GameCore.tables.getQuestCount(activeTaskIds[entry])) {
					GameCore.stageData[activeTaskIds[entry] + offset] += 1;
					if (GameCore.stageData[activeTaskIds[entry] + offset] == GameCore.tables.getQuestCount(activeTaskIds[entry])) {
						UiRenderer.textColor = 0;
						// Tiered tasks overwrite their progress with doneValue once they finish,
						// which counter tasks in the branch above do not.
						GameCore.stageData[activeTaskIds[entry] + offset] = doneValue;
						UiRenderer.showTitledTip(GameCore.graphics, new StringBuffer().append(GameCore.tables.getQuestString(activeTaskIds[entry])).append("完成任务|").append(claimItemReward(activeTaskIds[entry])).toString(), 100);
						GameCore.hud.addCounter(activeTaskIds[entry], 200);
						GameCore.tasksDone++;
						if (GameCore.tasksDone == 100) {
							GameCore.hud.addAchievementProgress(15, this.TIER_MID);
							GameCore.hud.addCounter(15, 600);
						}
						removePendingId(activeTaskIds[entry]);
						if (activeTaskIds == null) {
							return;
						}
						entry--;
					}
				}
			}
		}
	}
	

	
	public void markFlags(int typeId, int count) {
		if (activeTaskIds == null) {
			return;
		}
		for (int entry = 0; entry < activeTaskIds.length; entry++) {
			if (
				GameCore.tables.getQuestKind(activeTaskIds[entry]) == ResourceTables.KIND_PENDING && 
				GameCore.tables.getQuestTarget(activeTaskIds[entry]) == typeId
			) {
				
			}
		}
	}
	
	/**
	 * Counter tasks are ready when progress equals the goal, and tasks 48 to 50 read their
	 * progress 5 slots later. Flag tasks are ready at 2, and pending tasks at -2 or -3.
	 */
	public boolean isTaskReady(int taskId) {
		if (GameCore.tables.getQuestKind(taskId) == ResourceTables.KIND_COUNTER) {
			if (taskId != 48 && taskId != 49 && taskId != 50) {
				if (GameCore.stageData[taskId] == GameCore.tables.getQuestCount(taskId)) {
					return true;
				}
			} else if (GameCore.stageData[taskId + 5] == GameCore.tables.getQuestCount(taskId)) {
				return true;
			}
		} else if (GameCore.tables.getQuestKind(taskId) == ResourceTables.KIND_FLAG) {
			if (GameCore.stageData[taskId] == 2) {
				return true;
			}
		} else if (GameCore.tables.getQuestKind(taskId) == ResourceTables.KIND_PENDING && (GameCore.stageData[taskId] == -3 || GameCore.stageData[taskId] == -2)) {
			return true;
		}
		return false;
	}

	
	/**
	 * x is not used. The icon is placed so that its right and bottom edges sit at
	 * (right, y + height).
	 */
	public static void drawButtonIcon(Graphics graphics, int x, int y, int right, int height, int type) {
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		
		//  识别type
		if (type == 36) {
			graphics.drawImage(images[53], right - frameSizes[53][0], y + height - frameSizes[53][1], 4 | 16);
		} else if (type == 38) {
			graphics.drawImage(images[54], right - frameSizes[54][0], y + height - frameSizes[54][1], 4 | 16);
		} else if (type == 35) {
			graphics.drawImage(images[45], right - frameSizes[45][0], y + height - frameSizes[45][1], 4 | 16);
		} else if (type == 39) {
			graphics.drawImage(images[55], right - frameSizes[55][0], y + height - frameSizes[55][1], 4 | 16);
		} else if (type == 33) {
			graphics.drawImage(images[52], right - frameSizes[52][0], y + height - frameSizes[52][1], 4 | 16);	
		} else if (type == 34) {
			graphics.drawImage(images[51], right - frameSizes[51][0], y + height - frameSizes[51][1], 4 | 16);
		} else if (type == 37) {
			graphics.drawImage(images[56], right - frameSizes[56][0], y + height - frameSizes[56][1], 4 | 16);
		} else if (type == 60) {
			graphics.drawImage(images[55], right - frameSizes[55][0], y + height - frameSizes[55][1], 4 | 16);	
		}
		
		// The clip is reset to the full screen first, then narrowed to image 48, which is drawn 12
		// pixels lower. The clip is left narrowed when the method returns.
		graphics.setClip(right - frameSizes[48][0], y + 12 + height - frameSizes[48][1], frameSizes[48][0], frameSizes[48][1]);
		graphics.drawImage(images[48], right - frameSizes[48][0], y + 12 + height - frameSizes[48][1], 4 | 16);
	}

	public static void drawLabel(Graphics graphics, int x, int y, String text) {
		// The label box sits 20 pixels below y minus the heights of images 46 and 47. The text is
		// drawn 10 pixels in and 4 pixels down from it.
		graphics.setClip(x, y - frameSizes[46][3] - frameSizes[47][3] + 20, frameSizes[47][0], frameSizes[47][1]);
		graphics.drawImage(images[47], x, y - frameSizes[46][3] - frameSizes[47][3] + 20, 4 | 16);
		graphics.setColor(4632234);
		GameCore.drawAlignedDefault(GameCore.graphics, text, x + 10, y - frameSizes[46][3] - frameSizes[47][3] + 20 + 1 + 3, 4 | 16);
	}
	
	/**
	 * Nothing is drawn when visible is false. A style of -1 draws the panel and its edges
	 * without an icon. Any value other than 1 or -1 also draws the icon, using style as the
	 * drawButtonIcon type.
	 */
	public static void drawMessagePanel(Graphics graphics, int x, int y, int width, int height, boolean visible, int style) {
		if (!visible) {
			return;
		}
		if (style != -1 && style != 1) {
			
			graphics.setClip(x, y, width + 96, height);
			graphics.setColor(1552);
			graphics.fillRect(x, y, width + 96, height);
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			
			GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(false, false), x, y - frameSizes[35][3] + 10, 4 | 16);
			// The right half is the same image mirrored and placed one image width to the right.
			GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(true, false), x + frameSizes[35][2], y - frameSizes[35][3] + 10, 4 | 16);
			
			GameCore.canvas.drawTransformedImage(images[36], 0, 0, frameSizes[36][2], frameSizes[36][3], GameCanvas.transformFlags(false, false), x, y + height, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[36], 0, 0, frameSizes[36][2], frameSizes[36][3], GameCanvas.transformFlags(true, false), x + frameSizes[35][2], y + height, 4 | 16);
			
			
			// The icon's right edge sits at width + 96, whatever x is, and its bottom edge sits at
			// y + height.
			drawButtonIcon(GameCore.graphics, x, y, width + 96, height, style);	
			
			
		} else if (style == 1) {
			
			graphics.setClip(x, y + height - height + 4, width, height);
			graphics.setColor(1552);
			graphics.fillRect(x, y + height - height + 4, width, height - height + y);
			
		} else if (style == -1) {
			graphics.setClip(x, y, width + 96, height);
			graphics.setColor(1552);
			graphics.fillRect(x, y, width + 96, height);
			
			GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(false, false), x, y - frameSizes[35][3] + 10, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(true, false), x + frameSizes[35][2], y - frameSizes[35][3] + 10, 4 | 16);
			
			GameCore.canvas.drawTransformedImage(images[36], 0, 0, frameSizes[36][2], frameSizes[36][3], GameCanvas.transformFlags(false, false), x, y + height, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[36], 0, 0, frameSizes[36][2], frameSizes[36][3], GameCanvas.transformFlags(true, false), x + frameSizes[35][2], y + height, 4 | 16);
		}
	}
	
	public static void drawPanel(Graphics graphics, int x, int y, int width, int height, boolean hasFrame) {
		if (!hasFrame) {
			graphics.setColor(0);
			graphics.fillRect(x, y, width, height);
			graphics.setColor(colorHighlight);
			graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
			graphics.setColor(colorHighlight);
			graphics.fillRect(x + 4, y + 4, width - 8, height - 8);
			return;
		} 
		drawFrame(graphics, x, y, width, height, colorHighlight);
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	
	/**
	 * Each recognised label gets its code at its own index, and the last slot always holds
	 * menuCancel. For example, {"交易", "锻造"} gives {0, 1, 4}.
	 */
	public static int[] buildMenuCodes(String[] labels) {
		int count = 0;
		int[] result = null;
		for (int entry = 0; entry < labels.length; entry++) {
			if (labels[entry].equals("领任务")) {
				count++;
			} else if (labels[entry].equals("交任务")) {
				count++;
			} else if (labels[entry].equals("交易")) {
				count++;
			} else if (labels[entry].equals("锻造")) {
				count++;
			} else if (labels[entry].equals("秘语")) {
				count++;
			} else if (labels[entry].equals("返回营地")) {
				count++;
			} else if (labels[entry].equals("去下一层")) {
				count++;
			}
		}
		count++;
		result = new int[count];
		for (int entry = 0; entry < labels.length; entry++) {
			if (labels[entry].equals("领任务")) {
				result[entry] = menuTakeTask;
			} else if (labels[entry].equals("交任务")) {
				result[entry] = menuHandInTask;
			} else if (labels[entry].equals("交易")) {
				result[entry] = menuTrade;
			} else if (labels[entry].equals("锻造")) {
				result[entry] = menuForge;
			} else if (labels[entry].equals("秘语")) {
				result[entry] = menuWhisper;
			} else if (labels[entry].equals("返回营地")) {
				result[entry] = menuReturnCamp;
			} else if (labels[entry].equals("去下一层")) {
				result[entry] = menuDescend;
			}
		}
		result[count - 1] = menuCancel;
		return result;
	}
	
	/**
	 * Blocks until the choice is confirmed, redrawing every 60 ms. Returns an index into indices,
	 * or -1 when the action key cancels. Up and down wrap around.
	 */
	public int selectMenu(Graphics graphics, int[] indices, int originX, int originY) {
		int done = 0;	// 0 选择选项
		int choice = 0;
		while (done == 0) {
			GameCanvas.advanceFrame();
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setColor(16760832);
			
			for (int entry = 0; entry < indices.length; entry++) {
				if (choice == entry) {
					// Image 57 holds two stacked frames: the top one marks the selected row and
					// the lower one the others.
					GameCore.canvas.drawTransformedImage(images[57], 0, 0, frameSizes[57][2], frameSizes[57][3], GameCanvas.transformFlags(false, false), originX - 24, originY + entry * 22, 4 | 16);	//  画选中了的
				} else {
					GameCore.canvas.drawTransformedImage(images[57], 0, frameSizes[57][3], frameSizes[57][2], frameSizes[57][3], GameCanvas.transformFlags(false, false), originX - 24, originY + entry * 22, 4 | 16);
				}
				GameUtils.drawText(graphics, menuOptions[indices[entry]], originX, originY + entry * 22 + 5, 0, 16760832, 1 | 16);
			}
			
			
			
			
			if (GameCanvas.isKeyJustPressed(1)) {	//  上
				choice -= 1;
				if (choice < 0) {
					choice = indices.length - 1;
				}
			} else if (GameCanvas.isKeyJustPressed(16)) {	//  下
				choice += 1;
				if (choice > indices.length - 1) {
					choice = 0;
				}
			} else if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
				done = 1;
			} else if (GameCanvas.isActionKeyPressed()) {
				choice = -1;
				done = 1;
			}
			
			
			
			GameCanvas.clearReleased();
			GameCanvas.clearKeyQueue();
			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
		return choice;
	}
	
	/**
	 * Shows seven fixed rows, one per frame of image 65. If handleMenuAction returns true the list
	 * closes. Otherwise the map overlay is repainted and the list stays open.
	 */
	public void showSystemMenu(Graphics graphics) {
		int choice = 0;
		int running = 0;	// 0 选择选项
		
		while (running == 0) {
			GameCanvas.advanceFrame();
			//  画选择框
			int labelOrder = 0;
			for (int entry = 0; entry <= 6; entry++) {
				if (choice != entry) {
					drawLabelBar(graphics, originX + 2 + 46, originY + 5 + 20 + entry * 22, 78, false);
					
					GameCore.canvas.drawTransformedImage(images[65], 0, frameSizes[65][3] * entry, frameSizes[65][2], frameSizes[65][3], GameCanvas.transformFlags(false, false), originX + 2 + 50, originY + 5 + 22 + labelOrder * 22, 0);
				} else {
					drawLabelBar(graphics, originX + 2 + 46, originY + 5 + 20 + labelOrder * 22, 78, true);
					
					GameCore.canvas.drawTransformedImage(images[65], 0, frameSizes[65][3] * entry, frameSizes[65][2], frameSizes[65][3], GameCanvas.transformFlags(false, false), originX + 2 + 50, originY + 5 + 22 + labelOrder * 22, 0);	//  画选中了的
				}
				labelOrder++;
			}
			if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
				if (handleMenuAction(graphics, choice)) {
					running = 1;
				} else {
					GameCore.currentMap.paintScene(graphics);
				}
				// Keys are cleared so the same press is not read again on the next frame.
				GameCanvas.resetKeys();
			}  else if (GameCanvas.isKeyJustPressed(1)) {	//  上
				choice -= 1;
				if (choice < 0) {
					choice = 6;
				}
			} else if (GameCanvas.isKeyJustPressed(16)) {	//  下
				choice += 1;
				if (choice >= 7) {
					choice = 0;
				}
			} else if (GameCanvas.isActionKeyPressed()) {
				running = 1;
			}
			GameCanvas.resetKeys();
			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
	}

    public static boolean levelIntroPending = false;

    /**
     * Returns true when the menu should close, which happens only for option 0 or a confirmed
     * return to the main menu (option 6). Every other option returns false.
     */
    private boolean handleMenuAction(Graphics graphics, int option) {
        boolean result = false;
        switch (option) {
        case 0:
            result = true;
            break;
        case 1:
            // State 2 shows a tip instead of the purchase prompt.
            if (GameCore.unlockPistol == 2) {
                UiRenderer.textColor = 16777215;
                UiRenderer.showTip(graphics, "您已购买了该服务", 100);
            } else {
                GameCore.handleSmsPrompt(graphics, 0);
            }
            break;
        case 2:
            GameCore.handleSmsPrompt(graphics, 2);
            break;
        case 3:
            GameCore.hud.initialize();
            // shopItemIds is set only for the duration of showShop. Afterwards it is null
            // rather than the empty array it starts as, so later readers must accept null.
            shopItemIds = new int[] { 54, 29, 30, 31 };
            showShop(GameCore.graphics);
            shopItemIds = null;
            GameCore.hud.update();
            break;
        case 4:
            UiRenderer.showScrollableText(graphics, GameUtils.getMessage((byte) 0), false);
            break;
        case 5:
            showOptionsMenu(graphics);
            break;
        case 6:
            if (runTextChoiceWithOption(graphics, "是否回到主菜单", false)) {
                result = true;
                GameCore.isLoaded = true;
                GameCore.currentMap.running = false;
                GameCore.needsRebuild = true;
            } else {
                // Declining the prompt repaints the map so that the prompt is cleared from the
                // screen.
                GameCore.currentMap.paint(GameCore.graphics);
                result = false;
            }
            break;
        }
        return result;
    }

    /**
     * Returns {start, end} for the stage whose entry id equals sceneId. For example, sceneId 53
     * gives {53, 84}. The last entry, 275, has no next entry, so its end is fixed at 291. Any
     * sceneId not in the table gives {0, 0}.
     */
    public int[] getLevelRange() {
        int[] range = new int[2];
        for (int index = 0; index < floorScenes.length; index++) {
            // The != 275 guard keeps index + 1 from running past the end of floorScenes.
            if (GameCore.sceneId == floorScenes[index] && GameCore.sceneId != 275) {
                range[0] = floorScenes[index];
                range[1] = floorScenes[index + 1];
                break;
            } else if (GameCore.sceneId == floorScenes[index] && GameCore.sceneId == 275) {
                range[0] = floorScenes[index];
                range[1] = 291;
            }
        }
        return range;
    }

    public boolean isStageId(int stageId) {
        for (int index = 0; index < floorScenes.length; index++) {
            if (stageId == floorScenes[index]) {
                return true;
            }
        }
        return false;
    }

    /**
     * choice picks the stage by its position in floorScenes. Values outside 0..8 change nothing.
     */
    private void selectStage(Graphics graphics, int choice) {
        switch (choice) {
        case 0:
            GameCore.enterScene(floorScenes[0], -1, -1, 0);
            break;
        case 1:
            GameCore.enterScene(floorScenes[1], -1, -1, 0);
            break;
        case 2:
            GameCore.enterScene(floorScenes[2], -1, -1, 0);
            break;
        case 3:
            GameCore.enterScene(floorScenes[3], -1, -1, 0);
            break;
        case 4:
            GameCore.enterScene(floorScenes[4], -1, -1, 0);
            break;
        case 5:
            GameCore.enterScene(floorScenes[5], -1, -1, 0);
            break;
        case 6:
            GameCore.enterScene(floorScenes[6], -1, -1, 0);
            break;
        case 7:
            GameCore.enterScene(floorScenes[7], -1, -1, 0);
            break;
        case 8:
            GameCore.enterScene(floorScenes[8], -1, -1, 0);
            break;
        }
    }

    /**
     * Row 0 shows and toggles GameCore.soundOn, and row 1 shows and toggles
     * GameUtils.musicEnabled. The select key flips the row under the cursor. The music change is
     * applied only when the menu is left with the action key.
     */
    private void showOptionsMenu(Graphics graphics) {
        int cursor = 0;
        int done = 0;
        String[][] options = {
            { "自动吃药　开", "自动吃药　关" },
            { "音乐　开", "音乐　关" }
        };
        while (done == 0) {
            GameCanvas.advanceFrame();
            drawFrame(graphics, originX + 2 + 40, originY + 5 + 40, 92, 95, colorHighlight);
            for (int row = 0; row < 2; row++) {
                if (cursor == row) {
                    drawLabelBar(graphics, originX + 2 + 45, originY + 5 + 65 + row * 22, 80, true);
                } else {
                    drawLabelBar(graphics, originX + 2 + 45, originY + 5 + 65 + row * 22, 80, false);
                }
                if (row == 0 && GameCore.soundOn) {
                    GameUtils.drawText(graphics, options[row][0], originX + 2 + 85, originY + 5 + 75 + row * 22, 0, 16777215, 1 | 2);
                } else if (row == 1 && GameUtils.musicEnabled) {
                    GameUtils.drawText(graphics, options[row][0], originX + 2 + 85, originY + 5 + 75 + row * 22, 0, 16777215, 1 | 2);
                } else {
                    GameUtils.drawText(graphics, options[row][1], originX + 2 + 85, originY + 5 + 75 + row * 22, 0, 16777215, 1 | 2);
                }
            }
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                if (cursor == 0) {
                    if (GameCore.soundOn) {
                        GameCore.soundOn = false;
                    } else {
                        GameCore.soundOn = true;
                    }
                } else if (GameUtils.musicEnabled) {
                    GameUtils.musicEnabled = false;
                } else {
                    GameUtils.musicEnabled = true;
                }
            } else if (GameCanvas.isKeyJustPressed(1)) {
                // Key 1 moves the cursor back and key 16 moves it forward. Both wrap within the
                // two rows.
                if (--cursor < 0) {
                    cursor = 1;
                }
            } else if (GameCanvas.isKeyJustPressed(16)) {
                if (++cursor >= 2) {
                    cursor = 0;
                }
            } else if (GameCanvas.isActionKeyPressed()) {
                // playMusic and stopMusic run here, so toggling music has no audible effect until
                // the menu closes.
                if (GameUtils.musicEnabled) {
                    GameUtils.playMusic(0, true);
                } else {
                    GameUtils.stopMusic();
                }
                done = 1;
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }
    }

    /**
     * Plays once for each time levelIntroPending is set. introFrames is never reset here, so it must be 0
     * when levelIntroPending is set, otherwise the intro ends at once. The intro stops when introFrames
     * reaches 150.
     */
    public void drawLevelIntro(Graphics graphics) {
        if (!levelIntroPending) {
            return;
        }
        
        int textOffset = 30;
        introFrames++;
        
        if (introFrames < 150) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16435712);
            
            // Calculate slide-in animation offset
            int slideOffset = frameSizes[50][2] + 13 - introFrames;
            
            // Stage name and level range, shown once the banner is fully drawn
            if (introFrames > frameSizes[50][2]) {
                GameCore.drawAlignedDefault(
                    graphics,
                    floorNames[DropTable.currentFloor()],
                    GameCanvas.screenWidth / 2 - textOffset,
                    introFrames > frameSizes[50][2] + 13 ? GameCanvas.screenHeight / 2 - 13 : GameCanvas.screenHeight / 2 - (13 - slideOffset),
                    0
                );
                // The range shown is the scene ids divided by 4. For example, sceneId 21 gives
                // range {21, 53}, which is shown as 5－14.
                GameCore.drawAlignedDefault(
                    graphics,
                    new StringBuffer()
                        .append(floorNames[9])
                        .append(getLevelRange()[0] / 4)
                        .append("－")
                        .append(getLevelRange()[1] / 4 + 1)
                        .append("级")
                        .toString(),
                    GameCanvas.screenWidth / 2 - textOffset,
                    introFrames > frameSizes[50][2] + 13 ? GameCanvas.screenHeight / 2 - frameSizes[50][3] + 1 + 13 : GameCanvas.screenHeight / 2 - frameSizes[50][3] + 1 + (13 - slideOffset),
                    0
                );
            } else {
                // Until the banner is fully revealed, introFrames advances 9 per call instead of
                // 1, so the reveal takes about one ninth as many calls as the banner is wide.
                introFrames += 8;
            }
            
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCore.canvas.drawTransformedImage(
                images[50],
                0,
                0,
                introFrames < frameSizes[50][2] ? introFrames : frameSizes[50][2],
                frameSizes[50][3],
                GameCanvas.transformFlags(false, false),
                GameCanvas.screenWidth / 2 - 10 - textOffset,
                GameCanvas.screenHeight / 2,
                0
            );
        } else {
            levelIntroPending = false;
        }
    }

    /**
     * Rows above DropTable.highestFloor() are drawn as "？". The cursor wraps over
     * 0..highestFloor(), so those rows cannot be selected.
     */
    public void showStageList(Graphics graphics) {
        int cursor = 0;
        int done = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            for (int row = 0; row < 9; row++) {
                // The row background uses the second frame of images[50], which starts at a source
                // y of one frame height.
                GameCore.canvas.drawTransformedImage(images[50], 0, frameSizes[50][3], frameSizes[50][2], frameSizes[50][3], GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - 60, originY + 5 + 17 + row * 18, 0);
                drawFloorRow(graphics, row, cursor == row);
            }
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                // Selecting enters the stage and sets isLoaded. The action key leaves without
                // changing the scene.
                selectStage(graphics, cursor);
                GameCore.isLoaded = true;
                done = 1;
            } else if (GameCanvas.isKeyJustPressed(1)) {
                if (--cursor < 0) {
                    cursor = DropTable.highestFloor();
                }
            } else if (GameCanvas.isKeyJustPressed(16)) {
                cursor++;
                if (cursor > DropTable.highestFloor()) {
                    cursor = 0;
                }
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }
    }

    /** One row of the floor list: "？" above DropTable.highestFloor(), the floor's name otherwise. */
    static void drawFloorRow(Graphics graphics, int row, boolean highlighted) {
        if (row > DropTable.highestFloor()) {
            graphics.setColor(8341504);
            GameUtils.drawText(graphics, "？", GameCanvas.screenWidth / 2, originY + 5 + 14 + row * 18, 5111808, 8341504, 1 | 2);
        } else if (highlighted) {
            GameUtils.drawText(graphics, floorNames[row], GameCanvas.screenWidth / 2, originY + 5 + 14 + row * 18, 9240576, 16702208, 1 | 2);
        } else {
            GameUtils.drawText(graphics, floorNames[row], GameCanvas.screenWidth / 2, originY + 5 + 14 + row * 18, 5111808, 8341504, 1 | 2);
        }
    }

    public void saveGame(Graphics graphics) {
        // Hero stats are copied only after some scene has been reached or while on the title
        // scene. The spawn point is always taken from the current sprite before saveGame(1).
        if (GameCore.maxSceneReached != 0 || GameCore.sceneId == GameCore.titleSceneId) {
            GameCore.copyHeroStats(GameCore.currentMap.currentSprite);
        }
        GameCore.spawnX = GameCore.currentMap.currentSprite.posX;
        GameCore.spawnY = GameCore.currentMap.currentSprite.posY;
        GameCore.saveGame(1);
        UiRenderer.showTip(graphics, "存档成功", 100);
    }

    public void drawLoading(Graphics graphics, int progress) {
        // Nothing is drawn while isTrapped is set, and the wait is skipped as well.
        if (GameCore.isTrapped) {
            return;
        }
        
        // Any sceneId other than 0 requires currentMap to be non-null, because this overlay call
        // comes before the null check further down.
        if (GameCore.sceneId != 0) {
            GameCore.currentMap.paintScene(graphics);
        }
        
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCore.canvas.drawTransformedImage(
            images[72],
            0,
            0,
            frameSizes[72][0],
            frameSizes[72][1],
            GameCanvas.transformFlags(false, false),
            GameCanvas.screenWidth / 2 - 25,
            GameCanvas.screenHeight / 2 - 60,
            0
        );
        
        // A 100-pixel bar whose fill is progress out of 100.
        drawColoredBar(
            GameCore.graphics,
            GameCanvas.screenWidth / 2 - 50,
            GameCanvas.screenHeight / 2 - 40,
            100,
            2,
            progress,
            100,
            16776960
        );
        
        if (GameCore.currentMap != null) {
            GameCore.drawAlignedText(graphics, GameCore.currentMap.name, 50, 50, 4 | 0x10);
        }
        
        GameCore.canvas.requestRepaint();
        GameCore.waitMillis(60L);
    }

    /**
     * slide grows by 10 per frame and is clamped to half the screen width. The loop ends after the
     * fully closed frame has been drawn. For example, a width of 176 draws offsets 0, 10, ..., 80
     * and then 88, which is 10 frames.
     */
    public void animateCurtain(Graphics graphics) {
        int done = 0;
        int slide = 0;
        while (done == 0) {
            drawCurtain(graphics, slide > GameCanvas.screenWidth / 2 ? GameCanvas.screenWidth / 2 : slide);
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
            if (slide > GameCanvas.screenWidth / 2) {
                done = 1;
            }
            slide += 10;
        }
    }

    /**
     * Black panels of width offset close in from both edges. Every bar segment is shifted outward
     * by centerX - offset, so at offset == centerX the segments sit exactly where
     * drawMenuBackground draws them.
     */
    public void drawCurtain(Graphics graphics, int offset) {
        int centerX = GameCanvas.screenWidth / 2;
        int barY = GameCanvas.screenHeight * 3 / 4;
        int spacing = 100;
        int segmentWidth = 10;
        int stepSize = 1;
        int segment = 0;
        
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, offset, GameCanvas.screenHeight);
        graphics.fillRect(GameCanvas.screenWidth - offset, 0, offset, GameCanvas.screenHeight);
        
        // Segment 0
        graphics.setColor(1579031);
        // The six segments on each side are contiguous and narrow by stepSize each time, with
        // widths 10, 9, 8, 7, 6 and 5. On the left they start at centerX - 100, -90, -81, -73, -66
        // and -60. The right side mirrors this, and the colours brighten toward the centre.
        graphics.fillRect(centerX - spacing - (centerX - offset), barY, segmentWidth, 2);
        graphics.fillRect(centerX + spacing - segmentWidth + (centerX - offset), barY, segmentWidth, 2);
        segment++;
        
        // Segment 1
        graphics.setColor(2565668);
        graphics.fillRect(centerX - spacing + segmentWidth - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * 2 + stepSize * segment + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        segment++;
        
        // Segment 2
        graphics.setColor(3420977);
        graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        segment++;
        
        // Segment 3
        graphics.setColor(3815735);
        graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        segment++;
        
        // Segment 4
        graphics.setColor(4802630);
        graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - stepSize * (segment - 3) - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + stepSize * (segment - 3) + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        segment++;
        
        // Segment 5
        graphics.setColor(7763315);
        graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - stepSize * (segment - 3) - stepSize * (segment - 4) - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + stepSize * (segment - 3) + stepSize * (segment - 4) + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        
        drawSplitBar(GameCore.graphics, GameCanvas.screenWidth - offset, barY - 3, 74, false);
        drawSplitBar(GameCore.graphics, offset - 38, barY - 3, 74, true);
    }

/**
 * Draws the static form of the curtain bar. value is the fill of the lower bar out of 100.
 */
public void drawMenuBackground(Graphics graphics, int value) {
    int centerX = GameCanvas.screenWidth / 2;
    int barY = GameCanvas.screenHeight * 3 / 4;
    int spacing = 100;
    int segmentWidth = 10;
    int stepSize = 1;
    int segment = 0;
    
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    
    // Segment 0
    graphics.setColor(1579031);
    graphics.fillRect(centerX - spacing, barY, segmentWidth, 2);
    graphics.fillRect(centerX + spacing - segmentWidth, barY, segmentWidth, 2);
    segment++;
    
    // Segment 1
    graphics.setColor(2565668);
    graphics.fillRect(centerX - spacing + segmentWidth, barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * 2 + stepSize * segment, barY, segmentWidth - stepSize * segment, 2);
    segment++;
    
    // Segment 2
    graphics.setColor(3420977);
    graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1), barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1), barY, segmentWidth - stepSize * segment, 2);
    segment++;
    
    // Segment 3
    graphics.setColor(3815735);
    graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2), barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2), barY, segmentWidth - stepSize * segment, 2);
    segment++;
    
    // Segment 4
    graphics.setColor(4802630);
    graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - stepSize * (segment - 3), barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + stepSize * (segment - 3), barY, segmentWidth - stepSize * segment, 2);
    segment++;
    
    // Segment 5
    graphics.setColor(7763315);
    graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - stepSize * (segment - 3) - stepSize * (segment - 4), barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + stepSize * (segment - 3) + stepSize * (segment - 4), barY, segmentWidth - stepSize * segment, 2);
    
    // A menuIndex other than -1 shows that story text wrapped within the top three quarters of the
    // screen. Otherwise each tipsText entry named by currentTabs is centred on its own line, 14
    // pixels apart, starting at one third of the screen height.
    if (GameCore.menuIndex != -1) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        UiRenderer.textColor = 16777215;
        UiRenderer.drawWrappedTextRightPlain(graphics,
            GameCore.storyText[GameCore.menuIndex],
            0,
            10,
            10,
            GameCanvas.screenWidth - 20,
            GameCanvas.screenHeight * 3 / 4 - 10
        );
    } else {
        for (int tab = 0; tab < GameCore.currentTabs.length; tab++) {
            graphics.setColor(16777215);
            GameCore.drawAlignedText(graphics,
                GameCore.tipsText[GameCore.currentTabs[tab]],
                GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight / 3 + 14 * tab,
                1 | 2
            );
        }
    }
    
    drawDoubleValueBar(graphics, centerX - 40, barY, 80, 2, value, 100);
}

	/**
	 * The 22x15 horizontal arrow at the top of images[74] is mirrored for the right edge. The
	 * 15x22 vertical arrow at source y 15 is flipped on both axes for the top edge. The offset of
	 * 7 is half of 15 rounded down, which centres each arrow on its edge.
	 */
	public void drawArrowButtons(Graphics graphics, int x, int y, int width, int height) {
        GameCore.canvas.drawTransformedImage(images[74], 0, 0, 22, 15, GameCanvas.transformFlags(false, false), x, y + height / 2 - 7, 0);
        GameCore.canvas.drawTransformedImage(images[74], 0, 0, 22, 15, GameCanvas.transformFlags(true, false), x + width - 22, y + height / 2 - 7, 0);
        GameCore.canvas.drawTransformedImage(images[74], 0, 15, 15, 22, GameCanvas.transformFlags(true, true), x + width / 2 - 7, y, 0);
        GameCore.canvas.drawTransformedImage(images[74], 0, 15, 15, 22, GameCanvas.transformFlags(false, false), x + width / 2 - 7, y + height - 22, 0);
    }

    public void drawStatusDialog(Graphics graphics, int level) {
        int done = 0;
        
        while (done == 0) {
            GameCanvas.advanceFrame();
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCore.canvas.drawTransformedImage(images[75], 0, 0, 97, 55, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - 80, GameCanvas.screenHeight / 3, 0);
            
            // Levels 0 to 4 pick an icon, and level 4 draws its icon twice, 13 pixels apart. Any
            // other level draws no icon.
            if (level == 4) {
                GameCore.canvas.drawTransformedImage(images[75], 117, 42, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
                GameCore.canvas.drawTransformedImage(images[75], 117, 42, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30 + 13, GameCanvas.screenHeight / 3 + 80, 0);
            } else if (level == 3) {
                GameCore.canvas.drawTransformedImage(images[75], 117, 42, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
            } else if (level == 2) {
                GameCore.canvas.drawTransformedImage(images[75], 102, 42, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
            } else if (level == 1) {
                GameCore.canvas.drawTransformedImage(images[75], 118, 28, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
            } else if (level == 0) {
                GameCore.canvas.drawTransformedImage(images[75], 102, 28, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
            }
            
            GameCore.canvas.drawTransformedImage(images[75], 98, 0, 35, 27, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30 - 18, GameCanvas.screenHeight / 3 + 80 - 10, 0);
            
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                done = 1;
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }
    }

    /**
     * Returns true only if the current scene's feature was already unlocked (flag 1) or its
     * purchase prompt succeeded. The || short-circuit means the prompt appears only when the
     * feature is still locked. Selecting in any scene not listed closes the dialog with false.
     */
    public boolean showItemDialog(Graphics graphics, int itemId) {
        int done = 0;
        boolean chosen = false;
        Hero item = new Hero();
        item.setupAt(itemId, 10);
        // pickupCount holds the item's passive while the dialog is open and is reset to 0 if the
        // dialog is cancelled.
        GameCore.pickupCount = item.passive;
        while (done == 0) {
            GameCanvas.advanceFrame();
            drawHud(graphics, false);
            // The clip limits drawing to one frame of the images[12] strip. The strip is then
            // shifted up by (itemId - 17) frames, so item ids count from 17. For example, itemId
            // 19 shifts the strip up by 2 frame heights.
            graphics.setClip(originX + 76, originY + 12, frameSizes[12][2], frameSizes[12][3]);
            graphics.drawImage(images[12], originX + 76, originY + 12 - (itemId - 17) * frameSizes[12][3], 4 | 0x10);
            item.drawInfo(graphics, originX + 2, originY + 5 + 65);
            if ((GameCore.sceneId == 158 && GameCore.unlockDigging == 1)
                || (GameCore.sceneId == 37 && GameCore.unlockFire == 1)
                || (GameCore.sceneId == 80 && GameCore.unlockPoison == 1)
                || (GameCore.sceneId == 117 && GameCore.unlockPotion == 1)
                || (GameCore.sceneId == 188 && GameCore.unlockMaterial == 1)
                || (GameCore.sceneId == 233 && GameCore.unlockShop == 1)
                || (GameCore.sceneId == 272 && GameCore.unlockAuto == 1)
                || (GameCore.sceneId == 18 && GameCore.unlockBag == 1)
                || (GameCore.sceneId == 50 && GameCore.unlockShortcut == 1)
                || (GameCore.sceneId == 79 && GameCore.unlockSpecial == 1)) {
                // Indicator 8 marks a feature that is already unlocked in this scene, and
                // indicator 7 marks every other case.
                drawSoftKeys(graphics, 8);
            } else {
                drawSoftKeys(graphics, 7);
            }
            if (GameCanvas.isSelectPressed()) {
                if (GameCore.sceneId == 158 && (GameCore.unlockDigging == 1 || GameCore.handleSmsPrompt(graphics, 4))) {
                    chosen = true;
                } else if (GameCore.sceneId == 37 && (GameCore.unlockFire == 1 || GameCore.handleSmsPrompt(graphics, 7))) {
                    chosen = true;
                } else if (GameCore.sceneId == 80 && (GameCore.unlockPoison == 1 || GameCore.handleSmsPrompt(graphics, 8))) {
                    chosen = true;
                } else if (GameCore.sceneId == 117 && (GameCore.unlockPotion == 1 || GameCore.handleSmsPrompt(graphics, 9))) {
                    chosen = true;
                } else if (GameCore.sceneId == 188 && (GameCore.unlockMaterial == 1 || GameCore.handleSmsPrompt(graphics, 10))) {
                    chosen = true;
                } else if (GameCore.sceneId == 233 && (GameCore.unlockShop == 1 || GameCore.handleSmsPrompt(graphics, 11))) {
                    chosen = true;
                } else if (GameCore.sceneId == 272 && (GameCore.unlockAuto == 1 || GameCore.handleSmsPrompt(graphics, 12))) {
                    chosen = true;
                } else if (GameCore.sceneId == 18 && (GameCore.unlockBag == 1 || GameCore.handleSmsPrompt(graphics, 13))) {
                    chosen = true;
                } else if (GameCore.sceneId == 50 && (GameCore.unlockShortcut == 1 || GameCore.handleSmsPrompt(graphics, 14))) {
                    chosen = true;
                } else if (GameCore.sceneId == 79 && (GameCore.unlockSpecial == 1 || GameCore.handleSmsPrompt(graphics, 15))) {
                    chosen = true;
                }
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCore.pickupCount = 0;
                GameCanvas.clearReleased();
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            // The key queue is cleared every frame so that no keypress carries over into the
            // screen that opens next.
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
        return chosen;
    }


	/**
	 * Modal loop that offers two SMS options for the given type. It returns true only when
	 * handleSmsSend reports a completed unlock, and false when the action key is pressed.
	 */
	public boolean runSmsSendMenu(Graphics graphics, int type) {
		boolean selectedSend = false;
		int selected = 0;
		StringBuffer message = new StringBuffer();
		message.append(GameUtils.descriptions[type]);
		if (selected == 0) {
			message.append(GameUtils.smsPrompts[type]);
		} else {
			message.append(GameUtils.smsPrompts[GameUtils.smsPrompts.length - 1]);
		}
		UiRenderer.textColor = 0x0;
		String rt = null;
		if (GameCore.smsSentCount == 0) {
			rt = message.toString();
		} else {
			rt = String.valueOf(message.toString())
					+ ("|#ff0000您已发送" + GameCore.smsSentCount + "条短信#000000");
		}

		// The panel is redrawn only when keyJustDown is set, so idle frames do no drawing.
		boolean exit = false;
		boolean keyHeld = false;
		boolean keyJustDown = true;
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		while (!exit) {
			GameCanvas.advanceFrame();

			if (keyJustDown) {
				drawHud(graphics, false);

				drawFrame(graphics, originX + 2, originY + 2 + 3, 172,
						180 - 7, colorHighlight);

				graphics.setClip(0, 0, GameCanvas.screenWidth,
						GameCanvas.screenHeight);

				UiRenderer.drawWrappedTextShadow(GameCore.graphics, rt,
						0, originX + 2 + 5, originY + 2 + 3,
						172, 180, true);

				if (selected == 0) {
					GameCore.canvas.drawTransformedImage(
							images[74], 0,
							0,
							22, 15,
							GameCanvas.transformFlags(true,
									false),
							originX + 2 + 5, originY + 2 + 3 + 16, 0);
				} else {
					GameCore.canvas.drawTransformedImage(
							images[74], 0,
							0,
							22, 15,
							GameCanvas.transformFlags(true,
									false),
							originX + 2 + 5, originY + 2 + 3 + 20 + 14, 0);
				}
				drawSoftKeys(graphics, 7);
				keyJustDown = false;
			}

			if (GameCanvas.isFireKeyPressed()) {
				int level;
				// Option 0 is charged at the type's own level. Option 1 uses the last smsPrompts
				// index, and that index is also used to look up XYPrices and messages.
				if (selected == 0) {
					level = type;
				} else {
					level = GameUtils.smsPrompts.length - 1;
				}
				if (handleSmsSend(graphics, message, level, type, selected)) {
					return true;
				}
				// Rebuild the text so that the sent-count line matches smsCount after the attempt.
				if (GameCore.smsSentCount == 0) {
					rt = message.toString();
				} else {
					rt = String.valueOf(message.toString())
							+ ("|#ff0000您已发送" + GameCore.smsSentCount
									+ "条短信#000000");
				}
				// Clear keys so the same fire press does not trigger another send on the next
				// frame.
				GameCanvas.resetKeys();
				keyJustDown = true;
			} else if (GameCanvas.isActionKeyPressed()) {
				return false;
			} else if (!keyHeld && GameCanvas.isKeyJustPressed(1)) {
				// Up and down wrap the selection between 0 and 1, and the prompt text is rebuilt
				// for the new option.
				selected--;
				if (selected < 0) {
					selected = 1;
				}
				message = new StringBuffer();
				message.append(GameUtils.descriptions[type]);
				if (selected == 0) {
					message.append(GameUtils.smsPrompts[type]);
				} else {
					message.append(GameUtils.smsPrompts[GameUtils.smsPrompts.length - 1]);
				}
				UiRenderer.textColor = 0x0;
				if (GameCore.smsSentCount == 0) {
					rt = message.toString();
				} else {
					rt = String.valueOf(message.toString())
							+ ("|#ff0000您已发送" + GameCore.smsSentCount
									+ "条短信#000000");
				}

				keyJustDown = true;
			} else if (!keyHeld && GameCanvas.isKeyJustPressed(16)) {
				selected++;
				if (selected >= 2) {
					selected = 0;
				}
				message = new StringBuffer();
				message.append(GameUtils.descriptions[type]);
				if (selected == 0) {
					message.append(GameUtils.smsPrompts[type]);
				} else {
					message.append(GameUtils.smsPrompts[GameUtils.smsPrompts.length - 1]);
				}
				UiRenderer.textColor = 0x0;
				if (GameCore.smsSentCount == 0) {
					rt = message.toString();
				} else {
					rt = String.valueOf(message.toString())
							+ ("|#ff0000您已发送" + GameCore.smsSentCount
									+ "条短信#000000");
				}

				keyJustDown = true;
			}
			GameCanvas.clearReleased();

			GameCore.canvas.requestRepaint();
			// Each frame is paced with a 60 ms wait.
			GameCore.waitMillis(60L);
		}
		GameCanvas.resetKeys();
		return selectedSend;
	}

	/**
	 * smsSentCount is progress toward XYPrices[level]. Each successful order adds 1, and reaching the
	 * threshold applies the unlock, resets the count and saves. For example, with a threshold of 3
	 * and a count of 2, one more success unlocks and sets the count back to 0.
	 */
	private boolean handleSmsSend(Graphics graphics, StringBuffer message,
			int level, int id, int ps) {
		boolean success = false;
		// several item ids share the same order id
		int orderId = id;
		if (id == 4 || id == 7 || id == 8 || id == 9 || id == 10 || id == 11
				|| id == 12 || id == 13 || id == 14 || id == 15) {
			orderId = 6;
		}
		if (GameCore.smsSentCount == 0) {
			message.toString();
		} else {
			new StringBuffer().append(message.toString())
					.append("|#ff0000您已发送").append(GameCore.smsSentCount)
					.append("条短信#000000").toString();
		}
		if (GameCore.smsSentCount < GameUtils.XYPrices[level]) {
			boolean sendSuccess = GameUtils.orderItem(orderId);
			if (sendSuccess) {
				GameCore.smsSentCount++;
				// The unlock and save happen only when the threshold is reached. Below it, only
				// the progress is saved.
				if (GameCore.smsSentCount >= GameUtils.XYPrices[level]) {
					GameCore.smsSentCount = 0;
					GameCore.applyUnlock(id, ps);
					UiRenderer.showCenterBanner(graphics,
							GameUtils.messages[level == 15 ? GameUtils.messages.length - 1
									: level], 100);
					UiRenderer.showCenterBanner(graphics, "请及时存档", 100);
					success = true;
					GameCore.saveGame(0x2);
				} else {
					UiRenderer.showCenterBanner(graphics, "第" + GameCore.smsSentCount
							+ "条短信发送成功", 100);
					GameCore.saveGame(0x2);
				}
			} else {
				// A failed order leaves smsCount unchanged.
				UiRenderer.showCenterBanner(graphics, "短信发送失败", 10);
			}
		} else {
			// The count already covers the threshold, so the unlock is granted by deducting from
			// it without sending another order.
			GameCore.smsSentCount -= GameUtils.XYPrices[level];
			GameCore.applyUnlock(id, ps);
			UiRenderer.showCenterBanner(graphics, GameUtils.messages[level],
					100);
			UiRenderer.showCenterBanner(graphics, "请及时存档",
					100);
			success = true;
			GameCore.saveGame(0x2);
		}
		return success;
	}

	/**
	 * Scrollable text box. Fire returns true and the action key returns false.
	 */
	public boolean runTextChoice(Graphics graphics, String text) {
		boolean confirmed = false;
		boolean shown = false;
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		String displayText = text;

		// totalLines is the wrapped length of the text, and visibleLines is how many lines fit
		// in the 130-pixel area.
		int totalLines = UiRenderer.countLinesColored(GameCore.graphics, displayText,
				originX + 2, originY + 2 + 3, 157, true);
		int visibleLines = UiRenderer.measureFittingLinesCjk(GameCore.graphics, originX + 2,
				originY + 2 + 3, 157, 130, true);

		int scrollOffset = 0;
		boolean keyJustDown = true;
		while (!shown) {
			GameCanvas.advanceFrame();

			if (keyJustDown) {
				keyJustDown = false;
				drawHud(graphics, false);

				drawFrame(graphics, originX + 2, originY + 2 + 3, 172,
						180 - 7, colorHighlight);

				graphics.setClip(0, 0, GameCanvas.screenWidth,
						GameCanvas.screenHeight);
				UiRenderer.wrapTextHeight(GameCore.graphics, displayText,
						scrollOffset, originX + 2 + 5, originY + 2 + 3 + 20,
						157, 130);
				// When the whole text fits, visibleLines is passed as both position and range.
				drawSlider(graphics, originX + 176 - 30 + 15,
						originY + 15 + 15, 135,
						(totalLines <= visibleLines ? visibleLines : scrollOffset),
						(totalLines <= visibleLines ? visibleLines : totalLines - visibleLines), 0);
			}
			// The indicator is drawn every frame, even when the panel is not redrawn.
			drawSoftKeys(graphics, 10);

			if (GameCanvas.isFireKeyPressed()) {
				confirmed = true;
				shown = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isActionKeyPressed()) {
				confirmed = false;
				shown = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isKeyJustPressed(1)) {
				scrollOffset--;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				keyJustDown = true;
			} else if (GameCanvas.isKeyJustPressed(16)) {
				scrollOffset++;
				// Keeps scrollOffset + visibleLines <= totalLines. For example, 12 lines with 8 visible
				// allows offsets 0 to 4.
				if (scrollOffset + visibleLines > totalLines) {
					scrollOffset--;
				}
				keyJustDown = true;
			}

			GameCanvas.clearReleased();

			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
		GameCanvas.resetKeys();
		return confirmed;
	}

	/**
	 * Same as runTextChoice, except smsIndicator chooses indicator 7 instead of 1.
	 */
	public boolean runTextChoiceWithOption(Graphics graphics, String text, boolean smsIndicator) {
		boolean confirmed = false;
		boolean shown = false;
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		String displayText = text;

		int totalLines = UiRenderer.countLinesColored(GameCore.graphics, displayText,
				originX + 2, originY + 2 + 3, 157, true);
		int visibleLines = UiRenderer.measureFittingLinesCjk(GameCore.graphics, originX + 2,
				originY + 2 + 3, 157, 130, true);

		int scrollOffset = 0;
		boolean keyJustDown = true;
		while (!shown) {
			GameCanvas.advanceFrame();

			if (keyJustDown) {
				keyJustDown = false;
				drawHud(graphics, false);

				drawFrame(graphics, originX + 2, originY + 2 + 3, 172,
						180 - 7, colorHighlight);

				graphics.setClip(0, 0, GameCanvas.screenWidth,
						GameCanvas.screenHeight);
				UiRenderer.wrapTextHeight(GameCore.graphics, displayText,
						scrollOffset, originX + 2 + 5, originY + 2 + 3 + 20,
						157, 130);
				drawSlider(graphics, originX + 176 - 30 + 15,
						originY + 15 + 15, 135,
						(totalLines == visibleLines ? visibleLines : scrollOffset),
						(totalLines == visibleLines ? visibleLines : totalLines - visibleLines), 0);
			}
			if (smsIndicator) {
				drawSoftKeys(graphics, 7);
			} else {
				drawSoftKeys(graphics, 1);
			}

			if (GameCanvas.isFireKeyPressed()) {
				confirmed = true;
				shown = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isActionKeyPressed()) {
				confirmed = false;
				shown = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isKeyJustPressed(1)) {
				scrollOffset--;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				keyJustDown = true;
			} else if (GameCanvas.isKeyJustPressed(16)) {
				scrollOffset++;
				if (scrollOffset + visibleLines > totalLines) {
					scrollOffset--;
				}
				keyJustDown = true;
			}

			GameCanvas.clearReleased();

			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
		GameCanvas.resetKeys();
		return confirmed;
	}
}
