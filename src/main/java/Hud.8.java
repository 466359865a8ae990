import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud
{
    public int[] activeTaskIds = null;
    public int[] counters = {
        0,
    };

    public static int[] thresholds = {
        0, 100, 200, 300, 400, 500, 600, 700, 800, 900,
        1000, 1100, 1200, 1300, 1400, 1500, 1600
    };

    public int[] bonusValues = new int[0];

    static final int MAX_CARRY_WEIGHT = 36;

    public static int numFields;

    public static Image[] images;
    public static int colorDark = 0x435A61, colorMid = 0x141D23, colorHighlight = 0x4D676F;
    /**
     * Centres a 176x208 layout on the screen. For example, a 240x320 screen gives an origin of 32,
     * 56.
     */
    public static final int originX = (Screen.screenWidth-176)/2, originY = (Screen.screenHeight-208)/2;

    public int rowCount = 3;

    private static final int NOTICE_BAG_FULL = 0;

    public static boolean pushEnabled = false;

    public static final int CONTEXT_NONE = -1;
    private static final int MAX_BLUEPRINT_CELLS = 16;

    public static int TIER_HIGH = 3, TIER_MID = 2, TIER_LOW = 1;

    private static final int THRESHOLD_INCREMENT = 100;

    public static int[] columnOffsets = {0, 21, 53, 84, 124, 160, 201, 237, 275};

    /**
     * The argument is ignored.
     */
    private String getStatsText(int[] a) { return buildStatsText(0,0); }

    public int[] appendToArray(int[] a, int b) {
        int[] result;
        if (a != null) {
            if (a.length == 0) {
                result = new int[1];
                result[0] = b;
            } else {
                int[] newArr = new int[a.length + 1];
                for (int i = 0; i < a.length; i++) {
                    newArr[i] = a[i];
                }
                newArr[a.length] = b;
                result = newArr;
            }
        } else {
            result = new int[1];
            result[0] = b;
        }

        // Only an exact length of 16 triggers the call, so later appends past 16 do not repeat it.
        if (result.length == MAX_BLUEPRINT_CELLS) {
            addAchievementProgress(0, TIER_MID);
        }
        return result;
    }

    private void addPendingId(int t)
    {
        if (activeTaskIds == null) {
            activeTaskIds = new int[1];
            activeTaskIds[0] = t;
            // Registering a task id resets its Game.stageData entry, so t must be a valid index
            // there.
            Game.stageData[t] = 0;
        } else {
            int[] b = new int[activeTaskIds.length + 1];
            int i = 0;
            while (i < activeTaskIds.length) {
                b[i] = activeTaskIds[i];
                i++;
            }
            b[b.length - 1] = t;
            Game.stageData[t] = 0;
            activeTaskIds = b;
        }
    }

    /**
     * Removes the first entry equal to t, and sets activeTaskIds to null when it was the only one.
     * The array must be non-null on entry.
     */
    private void removePendingId(int t)
    {
        if (activeTaskIds.length == 1 && activeTaskIds[0] == t)
            activeTaskIds = null;
        else
        {
            int[] b = new int[activeTaskIds.length-1];
            int a = -1;
            for (int i = 0; i < activeTaskIds.length; i++)
            {
                if (activeTaskIds[i] == t)
                {
                    a = i;
                    break;
                }
            }
            for (int i = 0; i < activeTaskIds.length; i++)
            {
                if (i < a)
                    b[i] = activeTaskIds[i];
                else if (i >= a && i+1 < activeTaskIds.length)
                   b[i] = activeTaskIds[i+1];
            }
            activeTaskIds = b;
        }
    }

    /**
     * Spends n units of a stacking type across its stacks in list order. A stack holding no more
     * than n is emptied and its slot dropped; the first larger stack only loses the remainder. For
     * example, stacks of 5 and 7 with n = 8 leave one stack of 4.
     */
    public void removeAmount(Hero item, int n)
    {
        int gone = 0;
        if (isEquippable(item.getTypeId())){
            for (int i = 0; i < items.length; i++) {
                if (items[i].getTypeId() == item.getTypeId()) {
                    if (items[i].getRank() > n) {
                        items[i].addRank(-n);
                        break;
                    }
                    else if (items[i].getRank() <= n) {
                        n -= items[i].getRank();
                        items[i] = null;
                        gone++;
                    }
                }
            }
            if (gone == 0) return;
            // shift the following entries over each emptied slot
            for (int i = 0; i < items.length; i++)
            {
                if (items[i] == null && i+1 < items.length) {
                    for (int j = i+1; j < items.length; j++) {
                        items[j-1] = items[j];
                    }
                }
            }
            // The emptied slots have been shifted to the end, so keeping the first length - gone
            // entries drops them.
            Hero[] b = new Hero[items.length-gone];
            for (int k = 0; k < b.length; k++) {
                b[k] = items[k];
            }
            items = b;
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
            if (items.length == 1 && item.getRank() == 1)
                items = null;
            else if (item.getRank() == 1 || item.getRank()-cost == 0)
            {
                int dir = -1;
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i] == item)
                    {
                        dir = i;
                        break;
                    }
                }
                Hero[] b = new Hero[items.length-1];
                for (int i = 0; i < items.length; i++)
                {
                    if (i < dir)
                        b[i] = items[i];
                    else if (i >= dir && i+1 < items.length)
                        b[i] = items[i+1];
                }
                items = b;
            }
            else if (item.getRank()-cost > 0)
            {
                item.addRank(-cost);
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
                int dir = -1;
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i] == item)
                    {
                        dir = i;
                        break;
                    }
                }
                Hero[] b = new Hero[items.length-1];
                for (int i = 0; i < items.length; i++)
                {
                    if (i < dir)
                        b[i] = items[i];
                    else if (i >= dir && i+1 < items.length)
                        b[i] = items[i+1];
                }
                items = b;
            }
        }
    }

    /**
     * Starts as an empty array, but several removal paths set it to null, so every reader checks
     * for null first.
     */
    public static Hero[] items = new Hero[0];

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
                boolean exist = false;
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i].getTypeId() == hero.getTypeId())
                    {
                        exist = true;
                        items[i].addRank(1);
                        break;
                    }
                }
                if (!exist)
                {
                    Hero[] x = new Hero[items.length+1];
                    for (int i = 0; i < items.length; i++)
                    {
                        x[i] = items[i];
                    }
                    x[items.length] = hero;
                    items = x;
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
                Hero[] x = new Hero[items.length+1];
                for (int i = 0; i < items.length; i++)
                {
                    x[i] = items[i];
                }
                x[items.length] = hero;
                items = x;
            }
        }
    }

    /**
     * Answers whether count units of typeId fit without changing anything. MAX_CARRY_WEIGHT is
     * compared with items.length, so it limits slots, not a summed weight.
     */
    public boolean canAddItem(int typeId, int count)
    {
        boolean add = false;
        if (!isEquippable(typeId))
        {
            if (items != null)
            {
                // Every unit of a non-stacking type needs a slot. For example, with 34 slots used,
                // a count of 2 fits and a count of 3 does not.
                if (items.length+count <= MAX_CARRY_WEIGHT)
                {
                    add = true;
                }
            }
            else
            {
                add = true;
            }
        }
        else
        {
            if (items != null)
            {
                if (items.length <= MAX_CARRY_WEIGHT)
                {
                    for (int i = 0; i < items.length; i++)
                    {
                        if (items[i].getTypeId() == typeId)
                        {
                            // A stack of this type that would pass 99 still fits if one more slot
                            // is free.
                            if (items[i].getRank()+count > 99)
                            {
                                if (items.length+1 <= MAX_CARRY_WEIGHT)
                                    add = true;
                            }
                            else
                                add = true;
                        }
                    }
                }
            }
            else
            {
                add = true;
            }
            // No existing stack can take the units, so one new slot is enough if the bag has room
            // for it. items is non-null here because a null list already set add.
            if (!add)
            {
                if (items.length <= MAX_CARRY_WEIGHT)
                {
                    if (items.length+1 <= MAX_CARRY_WEIGHT)
                        add = true;
                }
            }
        }
        return add;
    }

    public boolean addItems(int id, int n, int level)
    {
        if (isWearable(id))
        {
            int a = -1;
            if (items != null)
            {
                // Only a stack of this type still below 99 can take more; full stacks are passed
                // over.
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i].getTypeId() == id)
                    {
                        if (items[i].getRank() < 99)
                        {
                            a = i;
                            break;
                        }
                    }
                }
                if (a == -1)
                {
                    if (items.length+1 <= MAX_CARRY_WEIGHT)
                    {
                        Hero[] b = new Hero[items.length+1];
                        for (int i = 0; i < items.length; i++)
                        {
                            b[i] = items[i];
                        }
                        b[items.length] = new Hero();
                        b[items.length].initFromId(id);
                        // A fresh stack is taken to start at rank 1, so adding n-1 leaves it
                        // holding n.
                        b[items.length].addRank(n-1);
                        Game.hud.markFlags(id, n);
                        items = b;
                        return true;
                    }
                    else
                    {
                        showNotice(Game.graphics, NOTICE_BAG_FULL);
                        return false;
                    }
                }
                else
                {
                    if (items[a].getRank() + n <= 99)
                    {
                        items[a].addRank(n);
                        return true;
                    }
                    else if (items[a].getRank() + n > 99)
                    {
                        // fill the current stack and open a new one if the backpack has room
                        if (items.length+1 <= MAX_CARRY_WEIGHT)
                        {
                            // Fill the current stack to 99 and put the rest in a new one. For
                            // example, rank 95 and n = 10 give max 4. The old stack ends at 99,
                            // and addRank(10-4-1) brings the new stack to 6, because a fresh stack
                            // starts at rank 1.
                            int max = 99 - items[a].getRank();
                            items[a].addRank(max);
                            Hero[] b = new Hero[items.length+1];
                            for (int i = 0; i < items.length; i++)
                            {
                                b[i] = items[i];
                            }
                            b[items.length] = new Hero();
                            b[items.length].initFromId(id);
                            b[items.length].setLevel(level);
                            b[items.length].addRank(n-max-1);
                            items = b;
                            return true;
                        }
                        else
                        {
                            showNotice(Game.graphics, NOTICE_BAG_FULL);
                            return false;
                        }
                    }
                    else
                    {
                        showNotice(Game.graphics, NOTICE_BAG_FULL);
                        return false;
                    }
                }
            }
            else
            {
                items = new Hero[1];
                items[0] = new Hero();
                items[0].initFromId(id);
                items[0].addRank(n-1);
                Game.hud.markFlags(id, n);
                return true;
            }
        }
        else
        {
            if (items != null)
            {
                // Each unit takes its own slot, so the whole batch is checked before anything is
                // added. A full bag adds nothing and returns false.
                if (items.length + n <= MAX_CARRY_WEIGHT)
                {
                    while ((n--) > 0)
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
                            Hero[] b = new Hero[items.length+1];
                            for (int i = 0; i < items.length; i++)
                            {
                                b[i] = items[i];
                            }
                            b[items.length] = new Hero();
                            b[items.length].initFromId(id);
                            b[items.length].setLevel(level);
                            items = b;
                        }
                    }
                    return true;
                }
                else
                {
                    showNotice(Game.graphics, NOTICE_BAG_FULL);
                    return false;
                }
            }
            else if (n <= MAX_CARRY_WEIGHT)
            {
                while ((n--) > 0)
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
                        Hero[] b = new Hero[items.length+1];
                        for (int i = 0; i < items.length; i++)
                        {
                            b[i] = items[i];
                        }
                        b[items.length] = new Hero();
                        b[items.length].initFromId(id);
                        b[items.length].setLevel(level);
                        items = b;
                    }
                }
                return true;
            }
            else
            {
                showNotice(Game.graphics, NOTICE_BAG_FULL);
                return false;
            }
        }
    }


    /**
     * A null list and an empty list are both handled by starting a one-element array.
     */
    public void addExtraId(int t)
    {
        if (bonusValues != null)
        {
            if (bonusValues.length == 0)
            {
                bonusValues = new int[1];
                bonusValues[0] = t;
            }
            else
            {
                int[] b = new int[bonusValues.length + 1];
                for (int i = 0; i < bonusValues.length; i++)
                {
                    b[i] = bonusValues[i];
                }
                b[bonusValues.length] = t;
                bonusValues = b;
            }
        }
        else
        {
            bonusValues = new int[1];
            bonusValues[0] = t;
        }
    }

    public static int[] cellValues;

    /**
     * Takes out the last entry equal to prodId, because the search does not stop at the first
     * match. A single remaining entry turns the array into null whatever its value is, and
     * cellValues must be non-null on entry.
     */
    public void removeRewardId(int prodId)
    {
        if (cellValues.length == 1)
        {
            cellValues = null;
        }
        else
        {
            int[] b = new int[cellValues.length-1];
            int a = -1;
            for (int i = 0; i < cellValues.length; i++)
            {
                if (cellValues[i] == prodId)
                {
                    a = i;
                }
            }
            for (int i = 0; i < cellValues.length; i++)
            {
                if (i < a)
                    b[i] = cellValues[i];
                else if (i > a && i+1 <= cellValues.length)
                    b[i-1] = cellValues[i];
            }
            cellValues = b;
        }
    }

    /**
     * All three materials are added before levelUp runs.
     */
    public void initItem(Hero h, Hero a, Hero b, Hero c) {
        h.addMaterial(a);
        h.addMaterial(b);
        h.addMaterial(c);
        h.levelUp();
    }

    /**
     * Blocks the caller and redraws every 80 ms until select, key 256, or the action key is
     * pressed. The keys are reset before returning so the dismissing press does not reach the
     * caller. Type 0 is NOTICE_BAG_FULL; the other cases are used by their number.
     */
    public void showNotice(Graphics graphics, int type) {
        boolean finished = false;
        while (!finished) {
            Screen.advanceFrame();
            TipRenderer.textColor = 0;
            switch (type) {
                case NOTICE_BAG_FULL:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "背包已满", 100);
                    break;
                case 1:
                    drawFrame(graphics, originX + 38, originY + 54, 100, 100, colorHighlight);
                    drawTurnMarker(graphics, originX + 38, originY + 54, 100, 100);
                    break;
                case 2:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "锻造等级已满", 100);
                    break;
                case 3:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "没有锻造材料", 100);
                    break;
                case 4:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "未放满锻造材料", 100);
                    break;
                case 5:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "金钱不足", 100);
                    break;
                case 6:
                    drawFrame(graphics, originX + 38, originY + 54, 100, 100, colorHighlight);
                    drawTurnMarker(graphics, originX + 38, originY + 54, 100, 100);
                    graphics.setClip(originX + 38, originY + 54, 100, 100);
                    break;
                case 7:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "没有锻造装备", 100);
                    break;
                case 8:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "未放入锻造装备", 100);
                    break;
                case 9:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "购买成功", 100);
                    break;
                case 10:
                    drawFrame(graphics, originX + 38, originY + 54, 100, 100, colorHighlight);
                    drawTurnMarker(graphics, originX + 38, originY + 54, 100, 100);
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    break;
                case 11:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "生命已满", 100);
                    break;
                case 12:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "怒气已满", 100);
                    break;
                case 13:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "生命怒气已满", 100);
                    break;
                case 14:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenWidth);
                    graphics.setColor(0xFFB54C);
                    TipRenderer.showTip(graphics, "未放入锻造装备", 100);
                    break;
            }

            if (Screen.isSelectPressed() || Screen.isKeyJustPressed(256)) {
                finished = true;
                Screen.resetKeys();
            } else if (Screen.isActionKeyPressed()) {
                finished = true;
                Screen.resetKeys();
            }
            Screen.clearReleased();
            Game.canvas.requestRepaint();
            Screen.clearKeyQueue();
            Game.waitMillis(80L);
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
            int[] b = new int[counters.length + 1];
            for (int i = 0; i < counters.length; i++)
            {
                b[i] = counters[i];
            }
            b[counters.length] = offset + base;
            counters = b;
        }
    }

    /**
     * Codes 33 to 39, 42 and 43 map to types 1 to 9, not in key order: 38 maps to 7, 39 to 8 and
     * 42 to 6. Any other code gives -1.
     */
    public int mapKeyToType(int i)
    {
        switch (i)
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
     * Achievements live in thresholds: entry / 100 is the achievement id, and entry % 100 == 0
     * means not yet earned. Earning adds id, so 300 becomes 303, which still divides to 3 but now
     * has a remainder. This keeps the id readable only for ids below 100. The first matching entry
     * that already has a remainder makes the method return, so the same id cannot pay out twice.
     */
    public void addAchievementProgress(int id, int lv)
    {
        if (id == CONTEXT_NONE)
            return;
        if (thresholds == null) {
            thresholds = new int[1];
            if (lv == TIER_HIGH) {
                thresholds[0] += (id);
            } else if (lv == TIER_MID) {
                thresholds[0] += id;
            } else if (lv == TIER_LOW) {
                thresholds[0] += id;
            }
        } else {
            for (int i = 0; i < thresholds.length; i++) {
                if (thresholds[i] / THRESHOLD_INCREMENT == id) {
                    if (thresholds[i] % THRESHOLD_INCREMENT == 0) {
                        if (lv == TIER_HIGH) {
                            thresholds[i] += id;
                        } else if (lv == TIER_MID) {
                            thresholds[i] += id;
                        } else if (lv == TIER_LOW) {
                            thresholds[i] += id;
                        }
                        Game.currentMap.pushMessage("获得成就:");
                        Game.currentMap.pushMessage(Game.sceneManager.achievementName(id));
                        if (Game.sceneManager.rewardPoints(id) != 0)
                        {
                            Game.currentMap.currentSprite.gainPoints(Game.sceneManager.rewardPoints(id));
                        }
                        if (Game.sceneManager.rewardMoney(id) != 0)
                        {
                            // The money reward is scaled by 100 and by Game.unlockPistol. For
                            // example, rewardMoney 5 with unlockPistol 1 pays 500.
                            Game.currentMap.currentSprite.gainMoney(Game.sceneManager.rewardMoney(id)*100*Game.unlockPistol);
                        }
                        if (Game.sceneManager.rewardCell(id) != 0)
                        {
                            // appendToArray can call back into addAchievementProgress when
                            // cellValues reaches MAX_BLUEPRINT_CELLS, so this call may re-enter
                            // the method.
                            cellValues = appendToArray(cellValues, Game.sceneManager.rewardCell(id));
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
        int c = 0;
        for (int i = 0; i < thresholds.length; i++)
        {
            if (thresholds[i] != -1 && thresholds[i] % THRESHOLD_INCREMENT != 0)
                c++;
        }
        return ("最高连击："+Game.armor+"|累计杀怪："+Game.energy+"|完成任务："+Game.skillPoints+"|达成成就："+c);
    }
}
