#!/usr/bin/env python3
"""Writes the scene data from the readable descriptions tools/levels/<sceneId>.txt:
level packs /s<n> (Stage.loadLevel/readLevel), map packs /b<n> (TileMap.load, MapLayer.load), the sprite
pack /a (Sprite.loadSprites) and flat placeholder PNGs for the map images and sprite sheets.
Run from the project root: python3 tools/gen_levels.py   (a new scene = one more .txt file)

Scene file lines (a line starting with '#' is a comment, so is ' # ...' at the end of most lines):
  name <text>                   level name (loading screen); may be empty
  seed <rgb>                    map background fill (TileMap.backgroundColor)
  load <type> ...               sprite types to load besides the placed ones (spawned types)
  grid                          then one text row per map row: '.' empty (-1), '#' solid ground (0),
                                '=' platform the hero can drop through (1), '2' '3' wall-only cells
  actor <type> <x> <y> [anim=N] [layer=N] [flags=alive,visible,left,...] [hit=l,t,w,h]
        [atk=l,t,w,h] [params=a,b,...]    actor index = order in the file (from 0)
  string <text>                 script string, index = order in the file
  event <id>[,<id>...] [when <A> <op> <B> [and <A> <op> <B> ...]]   then indented lines '<opcode> <operand> ...'
        operands/values: vN = stage variable N, dN = stageData[N] (also a target), a number = literal;
        opcode 4 (if/else) and cutscene tracks are not written yet
Formats: /work/shared/gaps/core.md section 4.2, checked against the reading code."""
import glob, os, re, struct, sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from gen_images import png, colour

RES = 'src/main/resources'
CELL = 16
BACKGROUND, TILESET = '/bg.png', '/tiles.png'
FLAGS = {'left': 0x1, 'flipy': 0x2, 'alive': 0x4, 'visible': 0x8, 'autoend': 0x40, 'screen': 0x80,
         'animevent': 0x100}
OPS = {'==': 0, '!=': 1, '<': 2, '>': 3, '<=': 4, '>=': 5}
OPCODES = {'wait': 0, 'set': 1, 'random': 2, 'calc': 3, 'focus': 5, 'control': 6, 'place': 7,
           'activate': 8, 'move': 10, 'position': 11, 'setflag': 12, 'setparam': 14, 'spawn': 19,
           'enterScene': 25, 'caption': 26, 'tip': 27, 'music': 40, 'stop': 36, 'choice': 37,
           'yesno': 38, 'hudscreen': 51, 'handin': 59, 'floors': 60, 'save': 61}
GRID = {'.': -1, '#': 0, '=': 1, '2': 2, '3': 3}
TILE = {0: 0, 1: 1}          # collision value -> tile number in the tileset (2 cells wide)
DIGITS = 3                   # type 3 holds the 20 digit regions Stage.drawDigits paints (10x12 each)
CELLS, DURATION = 4, 1       # cells per animation (all of the one placeholder frame), ticks per cell
# cells per animation state where the code times them (animEnded, frameIndex); the hero's attack cells
# line up with its f.data rows (one hit / shot marker per frame index)
STATE_CELLS = {1: [4, 4, 4, 4, 3, 4, 6] + [5, 5, 5, 6, 10] * 3}
# frames per sheet where the code paints one by number: Hud.runProgressAction draws the lucky jar as frame 116
# of the item-drop sheet (type 41)
FRAMES = {41: 117}
# enemies (ItemSprite): state 2 is the attack, timed by frame index (MODE_IDLE strikes after frame 7,
# MODE_PURSUE shoots on frame 5, MODE_STUN on frame 6)
STATE_CELLS.update({t: [4, 4, 10, 4, 4, 4] for t in [11, 12, 13] + list(range(15, 33)) + [64, 67, 68]})
# bosses (BossEntity): frame windows of their attacks (state 7 = the dasher's three-hit chain, up to frame 20;
# 8 = the quake, frames 7-11; 9 = the homing throw, frame 4 and 7 on), death (6) throws coins on frame 5
STATE_CELLS.update({t: [4, 4, 10, 10, 10, 10, 8, 21, 12, 10, 12] for t in list(range(33, 40)) + [42, 43]})


def g_rows():
    """GameCore.parseShortTable on /g.data: the quoted value after each '<...=' is one row."""
    t = open(os.path.join(RES, 'g.data'), encoding='latin-1').read()
    return [[int(v) for v in m.split('-')] for m in re.findall(r'<[^<=]*="([^"]*)"', t)]


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def value(tok):
    if tok[0] == 'v':
        return [1, int(tok[1:])]
    if tok[0] == 'd':
        return [2, int(tok[1:])]
    return [0, int(tok)]


def parse(path):
    sc = {'id': int(os.path.basename(path)[:-4]), 'name': '', 'seed': 0, 'load': set(), 'grid': [],
          'actors': [], 'strings': [], 'events': []}
    in_grid = False
    for raw in open(path, encoding='utf-8'):
        raw = raw.rstrip('\n')
        if in_grid and raw and set(raw) <= set(GRID):
            sc['grid'].append([GRID[c] for c in raw])
            continue
        in_grid = False
        if not raw.strip() or raw.lstrip().startswith('#'):
            continue
        # a trailing ' # comment' is allowed except after name and string (their text is kept whole)
        line = raw if raw.startswith(('name', 'string')) else raw.split(' #', 1)[0].rstrip()
        if raw[0] in ' \t':                     # opcode line of the last event
            op, *args = line.split()
            code = [0, OPCODES[op] if op in OPCODES else int(op)]
            for a in args:
                code += value(a)
            sc['events'][-1][2].append(code)
            continue
        key, _, rest = line.partition(' ')
        if key == 'name':
            sc['name'] = rest
        elif key == 'string':
            sc['strings'].append(rest)
        elif key == 'seed':
            sc['seed'] = int(rest, 0)
        elif key == 'load':
            sc['load'] |= {int(t) for t in rest.split()}
        elif key == 'grid':
            in_grid = True
        elif key == 'actor':
            t, x, y, *opts = rest.split()
            a = {'type': int(t), 'x': int(x), 'y': int(y)}
            for o in opts:
                k, v = o.split('=')
                a[k] = [FLAGS[f] for f in v.split(',') if f] or [0] if k == 'flags' else [int(n) for n in v.split(',')]
            sc['actors'].append(a)
        elif key == 'event':
            ids, _, cond = rest.partition(' when ')
            if cond:
                parts = [p.split() for p in cond.split(' and ')]
                c = [s for l, op, r in parts for s in [0] + value(l) + [OPS[op]] + value(r)]
                if len(parts) > 1:
                    c = [1, len(parts)] + c     # AND over the comparisons (Stage.evalCondition kind 1)
            else:
                c = [1, 0]                      # AND over no conditions: always true
            sc['events'].append(([int(i) for i in ids.split(',')], c, []))
        else:
            raise SystemExit('%s: unknown line %r' % (path, line))
    assert sc['grid'] and len({len(r) for r in sc['grid']}) == 1, path + ': grid rows differ'
    return sc


def level(sc, rows):
    types = {a['type'] for a in sc['actors']} | sc['load']
    mask = [0, 0]
    for t in types:
        mask[t // 64] |= 1 << (t % 64)
    out = utf(sc['name']) + struct.pack('>hb', sc['id'], 2) + struct.pack('>QQ', *mask)
    out += struct.pack('>b', 0)                 # no layerEnds: all map layers, then actor layer 0
    out += struct.pack('>h', len(sc['strings'])) + b''.join(utf(s) for s in sc['strings'])
    out += struct.pack('>h', len(sc['actors']))
    for a in sc['actors']:
        box = rows[a['type']][:4]               # state-0 box: left, right, top, bottom distances
        hit = a.get('hit', [-box[0], -box[2], box[0] + box[1], box[2] + box[3]])
        flags = sum(a.get('flags', [FLAGS['alive'], FLAGS['visible']]))
        p = a.get('params', [])
        out += struct.pack('>hBBbiBhh', 28 + 2 * len(p), a['type'], a.get('anim', [0])[0],
                           a.get('layer', [0])[0], flags, 0, a['x'], a['y'])
        out += struct.pack('>8h', *(hit + a.get('atk', [0, 0, 0, 0])))
        out += struct.pack('>%dh' % len(p), *p)
    out += struct.pack('>h', 0)                 # no cutscene tracks (so no track scripts)
    out += struct.pack('>h', len(sc['events']))
    for ids, cond, ops in sc['events']:
        code = cond + [len(ops)] + [s for op in ops for s in op]
        out += struct.pack('>b%db' % len(ids), len(ids), *ids)
        out += struct.pack('>h%dh' % len(code), 2 * len(code), *code)
    return out


def tilemap(sc):
    grid = sc['grid']
    cols, nrows = len(grid[0]), len(grid)
    out = struct.pack('>biBBBBh', 0, sc['seed'], CELL, CELL, cols, nrows, 3)
    # layer 0: type 1 background repeating in x (params[0] bit 1; bit 2 would repeat it in y too),
    # scale 100 %; one screen high
    out += struct.pack('>b', 1) + utf(BACKGROUND) + b'\0' + struct.pack('>6h', 0, 0, 0, 0, 1, 100)
    # layer 1: type 2 tiles, row-major, -1 empty
    cells = [TILE.get(v, -1) for r in grid for v in r]
    out += struct.pack('>b', 2) + utf(TILESET) + b'\0' + struct.pack('>%dh' % len(cells), *cells)
    # layer 2: type 3 collision (the last type-3 layer is TileMap.collisionLayer)
    out += struct.pack('>b', 3) + utf('') + b'\0' + struct.pack('>%db' % len(cells), *[v for r in grid for v in r])
    return out


def pack(records):
    """u16 K, K int offsets (from the end of the table) for ids ending in 1..K, then the records;
    the id ending in 0 is read at offset 0."""
    ends = sorted(records)
    k = max(ends)
    offs, body = {}, b''
    for j in ends:
        offs[j] = len(body)
        body += records[j]
    return struct.pack('>H', k) + b''.join(struct.pack('>i', offs.get(j, 0)) for j in range(1, k + 1)) + body


def sprite(t, rows):
    """Sprite.readSprite: UTF image, embedded false, int R + R*4 int regions, u8 F frames (2 pad, u8 parts,
    parts*4 u16), u8 A animations (1 pad, u8 n, n little-endian cells duration<<10|frame, 2 shorts)."""
    row = rows[t]
    l, r, top, bot = row[:4]
    if t == DIGITS:
        w, h = 100, 24
        regions = [(10 * (i % 10), 12 * (i // 10), 10, 12) for i in range(20)]
    else:
        w, h = max(l + r, 8), max(top + bot, 8)
        regions = [(0, 0, w, h)]
    out = utf('/sp%d.png' % t) + b'\0' + struct.pack('>i', len(regions))
    out += b''.join(struct.pack('>4i', *reg) for reg in regions)
    # frame 0, anchored at the feet; more frames (copies of it) where the code paints a fixed frame
    out += struct.pack('>B', FRAMES.get(t, 1)) + (b'\0\0' + struct.pack('>B4h', 1, 0, 0, -l, -top)) * FRAMES.get(t, 1)
    states = max(len(row) // 4, 1)
    out += struct.pack('>B', states)
    cells = STATE_CELLS.get(t, [CELLS] * states)
    assert len(cells) == states, 'type %d: g.data row has %d states' % (t, states)
    for n in cells:
        out += b'\0' + struct.pack('>B', n) + struct.pack('<H', DURATION << 10 | 0) * n + b'\0' * 4
    return out, (w, h)


def main():
    rows = g_rows()
    assert len(rows) == 71, 'g.data needs 71 rows'
    scenes = [parse(p) for p in sorted(glob.glob('tools/levels/*.txt'))]
    images = {BACKGROUND: (176, 208), TILESET: (2 * CELL, CELL)}
    for n in sorted({sc['id'] // 10 for sc in scenes}):
        group = [sc for sc in scenes if sc['id'] // 10 == n]
        for kind, fn in (('s', lambda sc: level(sc, rows)), ('b', tilemap)):
            with open(os.path.join(RES, '%s%d' % (kind, n)), 'wb') as f:
                f.write(pack({sc['id'] % 10: fn(sc) for sc in group}))
    used = set()
    for sc in scenes:
        used |= {a['type'] for a in sc['actors']} | sc['load']
    out = b'\0\0'
    for t in range(71):
        body = b''
        if t in used:
            body, images['/sp%d.png' % t] = sprite(t, rows)
        out += struct.pack('>h', len(body)) + body
    with open(os.path.join(RES, 'a'), 'wb') as f:
        f.write(out)
    for name, (w, h) in images.items():       # colours by name, so adding a sheet changes no other
        n = int(name[3:-4]) if name.startswith('/sp') else {BACKGROUND: 71, TILESET: 72}[name]
        with open(RES + name, 'wb') as f:
            f.write(png(w, h, colour(100 + n)))
    print('scenes', [sc['id'] for sc in scenes], 'sprite types', sorted(used), 'images', len(images))


main()
