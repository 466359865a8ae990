import javax.microedition.lcdui.Image;

public class Hud {

    /**
     * Starts as an empty array, so loops and length checks see zero items before a list is
     * assigned.
     */
    public static Hero[] items = new Hero[0];

    public static Hero[] slots = new Hero[2];

    public static Hero currentEffect;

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
        currentEffect = new Hero();
        currentEffect.initFromId(1);
    }

    public Hud(Stage parentState) {
        // The arrays are sized from imageCount as it stands now. That is 78 if the no-argument
        // constructor ran earlier, otherwise the static default of 77.
        images = new Image[imageCount];
        frameSizes = new int[imageCount][4];
        initialize();
    }

    public void setStage(int sId) {
        // Only ids 0, 6 and 12 set slots[0], currentEffect and cellValues. Other ids leave these
        // as they were, and cellValues stays null until one of these ids runs.
        switch (sId) {
            case 0:
                slots[0] = new Hero();
                slots[0].initFromId(17);
                currentEffect = new Hero();
                currentEffect.initFromId(0);
                cellValues = new int[2];
                cellValues[0] = 3;
                cellValues[1] = 6;
                break;
            case 6:
                slots[0] = new Hero();
                slots[0].initFromId(20);
                currentEffect = new Hero();
                currentEffect.initFromId(3);
                cellValues = new int[2];
                cellValues[0] = 0;
                cellValues[1] = 6;
                break;
            case 12:
                slots[0] = new Hero();
                slots[0].initFromId(23);
                currentEffect = new Hero();
                currentEffect.initFromId(6);
                cellValues = new int[2];
                cellValues[0] = 0;
                cellValues[1] = 3;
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
    public int[] counts = new int[0];
    public static int lastTaskId = 0;
    public static int frameCount = 0;

    public int[] counters = { 0 };

    public static String[] beastNames = { "朱雀", "混沌", "白虎", "菲凤", "刑天", "青龙", "叶凌云" };

    /**
     * Entry i equals i * 100, running from 0 up to 1600 over 17 entries.
     */
    public static int[] thresholds =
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

    public static int cellValues[];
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

    public static int[] expTable =
        { 0, 21, 53, 84, 124, 160, 201, 237, 275 };

    public static boolean needsRefresh = false;
    public static int refreshStep = 0;
}
