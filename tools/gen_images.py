#!/usr/bin/env python3
"""Blank placeholder PNGs (one flat muted colour each) for every image loaded at start-up, in the
main menu, the HUD and its menus, sized to the frames the code cuts from them (Hud.measureImage,
putNumber, drawTransformedImage regions). Run from the project root: python3 tools/gen_images.py"""
import colorsys, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# name: (width, height)   reason
IMAGES = {
    'x6.png': (120, 60),            # splash, centred, any size <= 176x208
    'x6_2008.png': (120, 16),       # splash line at the bottom
    'button.png': (64, 16),         # left half = left soft-key label, right half = right one
    'arrow.png': (22, 8),           # left half = down arrow, right half = up arrow
    'menu.png': (95, 160),          # 20 px band per option code 0-7
    'fengmian.png': (176, 208),     # cover, drawn at 0,0
    'fengmianlogo .png': (140, 40), # logo, centred at y 5-7 (name has a space)
    'u_78.png': (8, 12),            # menu arrow at y 183, mirrored on the right
    'u_xing.png': (20, 5),          # four 5x5 star frames
    'u_1.png': (70, 32),            # 5x8 glyphs 0-13, rows at y 0/8/16/24 (styles 0,1,4,5)
    'u_2.png': (21, 21),            # item slot cell: 17x17 icon + 2 px each side
    'u_4.png': (32, 64),            # four 32x16 frames stacked (forge result row)
    'u_5.png': (30, 83),            # drawHud side tile at -20,-20, 3 stacked cover 248 px
    'u_6.png': (52, 30),            # drawHud top/bottom strip, 2*30 + 3*52 = 216 px
    'u_7.png': (6, 44),             # drawFrame corner/side tile, needs >= 20 rows
    'u_8.png': (40, 6),             # drawFrame top/bottom edge tile
    'u_9.png': (6, 9),              # drawBanner corner, shorter than every banner
    'u_10.png': (16, 16),           # loaded, never drawn
    'u_11.png': (7, 32),            # bar caps: four 7x8 rows, rows 2 and 3 used
    'u_12.png': (17, 1088),         # 17x17 icons, 64 rows: grade, 15+stat (<=36), itemId-17
    'u_14.png': (14, 42),           # three 14x14 bands (caps, page arrows, scroll thumb)
    'u_15.png': (55, 16),           # title tab, two pieces from x 0 and 5
    'u_19.png': (60, 93),           # forge result: three 60x31 frames
    'u_21.png': (40, 100),          # title captions: five 40x20 rows (rows 0-4)
    'u_22.png': (40, 1472),         # 40x23 frames, 64 rows: skill rows 0-5/6+id-9, item typeId
    'u_25.png': (17, 17),           # camp icon centred in a slot cell
    'u_26.png': (44, 16),           # soft-key plate at the bottom corners
    'u_27.png': (32, 240),          # soft-key words: fifteen 32x16 rows (rows 0-14)
    'u_28.png': (17, 17),           # forge icon centred in a slot cell
    'u_29.png': (12, 12),           # money icon
    'u_31.png': (30, 30),           # damage particle: two 30x15 frames
    'u_32.png': (112, 11),          # 8x11 glyphs 0-13
    'u_33.png': (112, 11),          # 8x11 glyphs 0-13 (cells sized by frameSizes[32])
    'u_34.png': (119, 77),          # bars: five 9 px rows + tracks at y 47/57/67, 119 wide
    'u_35.png': (88, 60),           # panel edge, 2 x 88 = 176; 60 puts the level at y 162
    'u_36.png': (88, 10),           # dialog box bottom edge, 2 x 88 = 176
    'u_37.png': (69, 16),           # portrait base strip, 69 wide frame
    'u_38.png': (73, 50),           # never drawn; its height places the combo counter (y 30)
    'u_39.png': (190, 80),          # status panel at -30, bars at +48/+58/+67, pips to +72
    'u_40.png': (44, 40),           # target frame; its width is where the target bar starts
    'u_41.png': (154, 9),           # 11 px glyphs 0-13 (bar numbers)
    'u_42.png': (140, 12),          # 10 px glyphs 0-13 (level)
    'u_43.png': (238, 20),          # 17 px glyphs 0-13 (combo digits, 18 px apart)
    'u_44.png': (28, 20),           # combo label right of the digits
    'u_45.png': (80, 96),           # dialog portrait (type 35), right/bottom aligned
    'u_47.png': (80, 20),           # label box (drawLabel)
    'u_48.png': (64, 16),           # name plate under the dialog portrait
    'u_50.png': (120, 14),          # two 120x7 rows: level intro banner, stage list rows
    'u_51.png': (80, 96),           # dialog portrait (type 34)
    'u_52.png': (80, 96),           # dialog portrait (type 33)
    'u_53.png': (80, 96),           # dialog portrait (type 36)
    'u_54.png': (80, 96),           # dialog portrait (type 38)
    'u_55.png': (80, 96),           # dialog portrait (types 39, 60)
    'u_56.png': (80, 96),           # dialog portrait (type 37)
    'u_57.png': (40, 46),           # menu row bar: two 40x23 rows
    'u_59.png': (20, 138),          # tab badges: six 20x23 rows
    'u_60.png': (30, 126),          # tab badges: six 30x21 rows
    'u_62.png': (25, 28),           # stars: 13x13 at 0,0, halves at x 0/19, 15 rows at y 13
    'u_63.png': (30, 20),           # forge screen mark
    'u_65.png': (70, 133),          # task list labels: seven 70x19 rows
    'u_66.png': (44, 40),           # target portrait (type 38), size of u_40
    'u_67.png': (44, 40),           # target portrait (type 36)
    'u_68.png': (44, 40),           # target portrait (types 33, 42)
    'u_69.png': (44, 40),           # target portrait (type 34)
    'u_70.png': (44, 40),           # target portrait (type 37)
    'u_71.png': (44, 40),           # target portrait (types 39, 43)
    'u_72.png': (50, 40),           # centred mark over the scene (x = 88 - 25)
    'u_74.png': (31, 37),           # arrows 22x15 at 0,0 and 15x22 at 0,15; pips 5x5 at 26,23/28
    'u_75.png': (133, 55),          # 97x55 at 0,0; 12x13 at 102/117/118; 35x27 at 98,0
    'u_76.png': (44, 40),           # target portrait (type 35)
    'u_77.png': (40, 30),           # mark drawn at 130,145
}

# the HUD panels that lie over the play field are clear, so the scene shows through them
CLEAR = {'u_35.png', 'u_39.png'}


def png(w, h, rgb):
    # rgb may carry a fourth value, alpha (colour type 6); 0 makes a clear placeholder
    row = b'\0' + bytes(rgb) * w
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2 + 4 * (len(rgb) == 4), 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def colour(i):
    # golden-ratio hue steps, low saturation, three brightness levels: distinct muted colours
    r, g, b = colorsys.hsv_to_rgb((i * 0.618034) % 1, 0.35, 0.45 + 0.1 * (i % 3))
    return int(r * 255), int(g * 255), int(b * 255)


if __name__ == '__main__':  # tools/gen_levels.py imports png() and colour()
    for i, (name, (w, h)) in enumerate(sorted(IMAGES.items())):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(png(w, h, colour(i) + (0,) * (name in CLEAR)))
    print(len(IMAGES), 'images written to', os.path.normpath(OUT))
