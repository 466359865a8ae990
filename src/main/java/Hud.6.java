import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
public static Image[] images;
public static int[][] frameSizes;
public static int colorDark = 4414049;
public static int colorMid = 1318179;
public static int colorShadow = 1979965;
public static int colorHighlight = 5072751;
/**
 * Centres a fixed 176x208 layout on the screen. For example, a 240-wide screen gives originX =
 * (240-176)/2 = 32. The value is negative on smaller screens.
 */
public static final int originX = (Device.screenWidth - 176) / 2;
public static final int originY = (Device.screenHeight - 208) / 2;
public static Hero currentEffect;
public static int[] cellValues;
public static int pageIndex;
public static int pageCount;
public static Hero[] slots = new Hero[2];
public int[] counters = {0};
public int rowCount = 3;
public static int firstStat = 1;
public static int modeDown = 2;
public static int modeThree = 3;

// Lists the effects in cellValues with a scrolling description; selecting one opens its detail view.
private void chooseEffect(Graphics graphics) {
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
Device.advanceFrame();
fillFrame(graphics, originX + 2, originY + 5, 172, 173, colorHighlight);
drawBox(graphics, originX + 15, originY + 13, 66, labelH);
graphics.setClip(originX + 15, originY + 13, labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[12], originX + 15, originY + 13, 16|4);
drawSmallNumber(graphics, originX + 15 + frameSizes[0][2] + 1, originY + 13 + 1, Game.currentMap.currentSprite.getIntellect(), 0);
drawBox(graphics, originX + 15, originY + 13 + 8 + frameSizes[0][3], 66, labelH);
graphics.setClip(originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], frameSizes[0][2], frameSizes[0][3]);
graphics.setClip(originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[14], originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], 16|4);
drawBox(graphics, originX + 15, originY + 13 + (8 + frameSizes[0][3]) * 2, 66, frameSizes[0][3] + 10);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, Game.sceneManager.getString(currentEffect.getTypeId()), originX + 15 + 27, originY + 13 + (8 + frameSizes[0][3]) * 2 + 5 + 3, 1|2);
drawBox(graphics, originX + 92, originY + 12, 82, 64);
// The description scrolls 2 px per frame. Once scroll passes descH (80), it restarts at -80, so
// the text re-enters from below. A full pass takes about 80 frames.
scroll += 2;
if(scroll > descH) {
scroll = -descH;
}

fillFrame(graphics, listX, listY - 3, 172, 101, colorHighlight);
drawBox(graphics, descX + 4, descY, descW - 4, descH);

for(int row = 0; row < 3; ++row) {
drawBox(graphics, listX + 15, listY + 10 + (8 + frameSizes[0][3] + 10) * row, 66, frameSizes[0][3] + 10);
}

graphics.setClip(listX, listY, 172, 105);
// The selected < length test also covers an empty array, where nothing is listed.
if(cellValues != null && selected < cellValues.length) {
TextScroller.textColor = colorHighlight;
TextScroller.drawScrolling(Game.graphics, Game.sceneManager.getStringAlt(cellValues[selected]), scroll, descX + 2, descY + 5, descW - 4, descH);

for(int index = 0; index < cellValues.length; ++index) {
// Only the three rows from top to top+2 are drawn. Rows are spaced 18 + frame height apart, e.g.
// 28 px for a 10 px label frame.
if(index >= top && index < 3 + top) {
if(selected == index) {
graphics.setColor(16711680);
} else {
graphics.setColor(16777215);
}

Game.drawAlignedDefault(graphics, Game.sceneManager.getString(cellValues[index]), listX + 15 + 27, listY + 10 + (8 + frameSizes[0][3] + 10) * (index - top) + 5 + 3, 1|2);
}
}
}

if(cellValues != null) {
// An empty list is passed as 3 entries, so the scroll bar never gets a count of zero.
drawScrollBar(graphics, listX + 82, listY + 5 + 3, descH, selected, cellValues.length <= 0?3:cellValues.length, 527381);
}

// Select or key 256 opens the detail view and the action key closes the list. Key 1 moves up and
// key 16 moves down.
if(!Device.isSelectPressed() && !Device.isPressed(256)) {
if(Device.isActionKeyPressed()) {
done = 1;
Device.clearReleased();
Device.resetKeys();
} else if(!Device.isPressed(1) && !Device.isHeld(1)) {
if(Device.isPressed(16) || Device.isHeld(16)) {
++selected;
// The selection stops on the last entry instead of running past the list.
if(cellValues != null && selected >= cellValues.length) {
--selected;
}

// Keeps the three-row window following the selection downward. The branch at 115 does the same
// upward.
if(selected >= top + 3) {
++top;
}

Device.resetKeys();
}
} else {
--selected;
if(selected < 0) {
++selected;
}

if(selected < top) {
--top;
}

Device.resetKeys();
}
} else {
// Builds a fresh Hero from the selected id for the detail view. Confirming there changes
// currentEffect and cellValues.
if(cellValues != null) {
Hero item;
(item = new Hero()).initFromId(cellValues[selected]);
showItemDetail(graphics, item);
}

Device.resetKeys();
}

// Each frame ends the same way: drop released keys, repaint, empty the key queue, and wait 80 ms.
// This blocks the caller until done is set.
Device.clearReleased();
Game.canvas.requestRepaint();
Device.clearKeyQueue();
Game.waitMillis(80L);
}

}

// Shows the two equipment slots; selecting one opens the item picker for it.
private void showEquipment(Graphics graphics) {
boolean done = false;
int selected = 0;
Object result = null;

while(!done) {
Device.advanceFrame();
this.drawPanel(graphics, false);
this.fillFrame(graphics, originX + 2, originY + 5, 172, 187, colorHighlight);
drawHeader(graphics, 3);
this.drawBox(graphics, originX + 2 + 5 * 2, originY + 5 * 2, 68, 60);
this.drawBox(graphics, originX + 9 * 10 + 2, originY + 5 * 2, 82, 60);
Game.currentMap.currentSprite.animation.draw(graphics, originX + 13 * 10, originY + 15 * 5 - 4, Game.currentMap.currentSprite.facingLeft, Game.currentMap.currentSprite.flipY, 0);
if(selected == 0) {
drawHighlightFrame(graphics, originX + 15, originY + 12 + frameSizes[0][3] - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.setClip(originX + 40, originY + 22, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16711680);
Game.drawAlignedDefault(graphics, statNames[25], originX + 40, originY + 22, 4|16);
graphics.setClip(originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[27], originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, 4|16);
} else {
drawHighlightFrame(graphics, originX + 15, originY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 1 - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.setClip(originX + 40, originY + 22, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[25], originX + 40, originY + 22, 4|16);
graphics.setClip(originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16711680);
Game.drawAlignedDefault(graphics, statNames[27], originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, 4|16);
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
slots[selected].drawCard(graphics, originX + 2, originY + 120);
}

// Select or key 256 opens the picker and the action key leaves. Keys 64 and 1 move back, and 4 and
// 16 move forward. The selection is clamped to 0..slots.length-1.
if(!Device.isSelectPressed() && !Device.isPressed(256)) {
if(Device.isActionKeyPressed()) {
done = true;
Device.resetKeys();
} else if(!Device.isPressed(64) && !Device.isHeld(64)) {
if(!Device.isPressed(4) && !Device.isHeld(4)) {
if(!Device.isPressed(1) && !Device.isHeld(1)) {
if(Device.isPressed(16) || Device.isHeld(16)) {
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
Device.resetKeys();
}

Device.clearReleased();
Game.canvas.requestRepaint();
Device.clearKeyQueue();
Game.waitMillis(80L);
}

}

// Item grid of six columns over six pages; selecting an item equips it into the given slot.
private Hero pickItem(Graphics graphics, Hero[] items, int slot) {
boolean done = false;
int cursor = 0;
int page = 0;

while(!done) {
Device.advanceFrame();
this.fillFrame(graphics, originX + 2, originY + 5, 172, 187, colorHighlight);
drawHeader(graphics, 3);
this.drawBox(graphics, originX + 2 + 5 * 2, originY + 5 * 2, 68, 60);
this.drawBox(graphics, originX + 9 * 10 + 2, originY + 5 * 2, 82, 60);
if(slot == 0) {
drawHighlightFrame(graphics, originX + 15, originY + 12 + frameSizes[0][3] - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.setClip(originX + 40, originY + 22, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16711680);
Game.drawAlignedDefault(graphics, statNames[25], originX + 40, originY + 22, 4|16);
graphics.setClip(originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[27], originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, 4|16);
} else {
drawHighlightFrame(graphics, originX + 15, originY + 12 + frameSizes[0][3] + (2 + frameSizes[2][1]) * 1 - 5, frameSizes[2][0], frameSizes[2][1]);
graphics.setClip(originX + 40, originY + 22, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[25], originX + 40, originY + 22, 4|16);
graphics.setClip(originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, frameSizes[0][2] + 2, frameSizes[0][3] + 2);
graphics.setColor(16711680);
Game.drawAlignedDefault(graphics, statNames[27], originX + 40, originY + 22 + (2 + frameSizes[2][1]) * 1, 4|16);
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

this.fillFrame(graphics, originX + 5, originY + 75, 166, 115, colorHighlight);
this.fillFrame(graphics, originX + 5, originY + 75 - 5, 166, 30, colorHighlight);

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

graphics.setClip(0, 0, Device.screenWidth, Device.screenHeight);
// The back arrow is hidden on page 0 and the forward arrow on page 5, the last of six.
if(page != 0) {
Game.canvas.drawRegion(images[14], 0, 14, 14, 14, Device.arrowTransform(false, false), originX + 5, originY + 75 + 2 + 4 - 4, 16|4);
}

if(page != 5) {
Game.canvas.drawRegion(images[14], 0, 14, 14, 14, Device.arrowTransform(false, true), originX + 176 - 20, originY + 75 + 2 + 4 - 4, 16|4);
}

if(items != null && cursor < items.length && items[cursor] != null) {
// Shows the item under the cursor compared with what the slot currently holds.
items[cursor].drawComparison(graphics, slots[slot], originX + 2, originY + 120);
}

if(Device.isKeyRepeated(64)) {
--cursor;
if(cursor < 0) {
cursor = 0;
}

// Moving left past the first cell of the page goes back one page. For example, cursor 6→5 moves
// page 1→0.
if(cursor < page * 6) {
--page;
}
} else if(Device.isKeyRepeated(4)) {
++cursor;
if(cursor >= 36) {
cursor = 35;
}

// The page follows the cursor when it moves right into the next group of six. For example, cursor
// 5→6 moves page 0→1. Index 35 is the last cell, so page stays within 0..5.
if(cursor >= (page + 1) * 6 && cursor % 6 == 0) {
++page;
}
} else if(!Device.isPressed(1) && !Device.isHeld(1)) {
if(!Device.isPressed(16) && !Device.isHeld(16)) {
if(!Device.isSelectPressed() && !Device.isPressed(256)) {
if(Device.isActionKeyPressed()) {
done = true;
Device.resetKeys();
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
// Only slot 0 sets Game.coins, taken from the equipped item's type bonus.
if(slot == 0) {
Game.coins = slots[slot].getTypeBonus();
}

// The new gear can lower the maximums, so current HP and MP are clamped to them.
if(Game.currentMap.currentSprite.getCurrentHp() > Game.currentMap.currentSprite.getMaxHp()) {
Game.currentMap.currentSprite.hp = Game.currentMap.currentSprite.getMaxHp();
}

if(Game.currentMap.currentSprite.getMp() > Game.currentMap.currentSprite.getMaxMp()) {
Game.currentMap.currentSprite.mp = Game.currentMap.currentSprite.getMaxMp();
}

done = true;
}

Device.resetKeys();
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

Device.resetKeys();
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

Device.resetKeys();
}

Device.clearReleased();
Game.canvas.requestRepaint();
Device.clearKeyQueue();
Game.waitMillis(80L);
}

// The result is always null; the change is made through slots.
return null;
}

// Shows the item's skills; confirming makes it the current effect and returns the old one to the list.
private void showItemDetail(Graphics graphics, Hero item) {
boolean done = false;

while(!done) {
Device.advanceFrame();
this.fillFrame(graphics, originX + 5 * 2, originY + 5 * 5, 156, 138, colorHighlight);
item.drawSkills(graphics, originX + 5 * 2 + 5 * 2, originY + 5 * 5 + 10);
drawTurnMarker(graphics, originX + 5 * 2, originY + 5 * 5, 156, 138);
if(!Device.isSelectPressed() && !Device.isPressed(256)) {
if(Device.isActionKeyPressed()) {
done = true;
Device.resetKeys();
}
} else {
// The old effect's id goes back into cellValues before currentEffect is overwritten, and the new
// item's id is removed after it. Swapping these steps would lose the old effect or re-add the new
// one. currentEffect must be non-null here.
cellValues = appendToArray(cellValues, currentEffect.typeId);
currentEffect = item;
removeRewardId(item.typeId);
done = true;
Device.resetKeys();
}

Device.clearReleased();
Game.canvas.requestRepaint();
Device.clearKeyQueue();
Game.waitMillis(80L);
}

}

/**
 * Draws one frame of the status panel with no input handling. Rows are spaced 8 + label frame
 * height apart. The lower block has two columns 80 px apart.
 */
private void drawStatsPanel(Graphics graphics) {
int labelW = frameSizes[0][2] + 2;
int labelH = frameSizes[0][3] + 2;
this.fillFrame(graphics, originX + 2, originY + 5, 172, 173, colorHighlight);
this.drawBox(graphics, originX + 15, originY + 13, 66, labelH);
graphics.setClip(originX + 15, originY + 13, labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[12], originX + 15, originY + 13, 16|4);
drawSmallNumber(graphics, originX + 15 + frameSizes[0][2] + 1, originY + 13 + 1, Game.currentMap.currentSprite.getIntellect(), 0);
this.drawBox(graphics, originX + 15, originY + 13 + 8 + frameSizes[0][3], 66, labelH);
graphics.setClip(originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[14], originX + 15 + 12, originY + 13 + 8 + frameSizes[0][3], 16|4);
this.drawBox(graphics, originX + 15, originY + 13 + (8 + frameSizes[0][3]) * 2, 66, frameSizes[0][3] + 10);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, Game.sceneManager.getString(currentEffect.getTypeId()), originX + 15 + 27, originY + 13 + (8 + frameSizes[0][3]) * 2 + 5 + 3, 1|2);
this.drawBox(graphics, originX + 92, originY + 12, 82, 64);
Game.currentMap.currentSprite.animation.draw(graphics, originX + 130, originY + 75, Game.currentMap.currentSprite.facingLeft, Game.currentMap.currentSprite.flipY, 0);
this.drawBox(graphics, originX + 15, originY + 80, 154, labelH);
graphics.setClip(originX + 15, originY + 80, labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[0], originX + 15, originY + 80, 16|4);
drawDirectionalBar(graphics, originX + 15 + 44 - 6, originY + 80 + 5 - 3, Game.currentMap.currentSprite.getCurrentHp(), Game.currentMap.currentSprite.getMaxHp(), firstStat);
this.drawBox(graphics, originX + 15, originY + 80 + 8 + frameSizes[0][3], 154, labelH);
graphics.setClip(originX + 15, originY + 80 + 8 + frameSizes[0][3], labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[1], originX + 15, originY + 80 + (8 + frameSizes[0][3]), 16|4);
drawDirectionalBar(graphics, originX + 15 + 44 - 6, originY + 80 + 8 + frameSizes[0][3] + 5 - 3, Game.currentMap.currentSprite.getMp(), Game.currentMap.currentSprite.getMaxMp(), modeDown);
this.drawBox(graphics, originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 2, 154, labelH);
graphics.setClip(originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 2, labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[2], originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 2, 16|4);
drawDirectionalBar(graphics, originX + 15 + 44 - 6, originY + 80 + (8 + frameSizes[0][3]) * 2 + 5 - 3, Game.currentMap.currentSprite.getGold(), Game.currentMap.currentSprite.getExpNeeded(), modeThree);
this.drawBox(graphics, originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 3, 66, labelH);
graphics.setClip(originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 3, labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[3], originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 3, 16|4);
drawSmallNumber(graphics, originX + 15 + 10 + frameSizes[0][2] + 1, originY + 80 + (8 + frameSizes[0][3]) * 3 + 1, Game.currentMap.currentSprite.getAttack(), 0);
this.drawBox(graphics, originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 4, 66, labelH);
graphics.setClip(originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 4, labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[5], originX + 15, originY + 80 + (8 + frameSizes[0][3]) * 4, 16|4);
drawSmallNumber(graphics, originX + 15 + 10 + frameSizes[0][2] + 1, originY + 80 + (8 + frameSizes[0][3]) * 4 + 1, Game.currentMap.currentSprite.getDefenseValue(), 0);
this.drawBox(graphics, originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 3, 66, labelH);
graphics.setClip(originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 3, labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[4], originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 3, 16|4);
drawSmallNumber(graphics, originX + 15 + 10 + 80 + frameSizes[0][2] + 1, originY + 80 + (8 + frameSizes[0][3]) * 3 + 1, Game.currentMap.currentSprite.getAgility(), 0);
this.drawBox(graphics, originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 4, 66, frameSizes[0][3]);
graphics.setClip(originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 4, labelW, labelH);
graphics.setColor(16777215);
Game.drawAlignedDefault(graphics, statNames[6], originX + 15 + 80, originY + 80 + (8 + frameSizes[0][3]) * 4, 16|4);
drawSmallNumber(graphics, originX + 15 + 10 + 80 + frameSizes[0][2] + 1, originY + 80 + (8 + frameSizes[0][3]) * 4 + 1, Game.currentMap.currentSprite.getLuck(), 0);
showInfoBar(graphics);
}
}
