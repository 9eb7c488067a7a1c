#!/usr/bin/env python3
"""Writes the game's placeholder data into src/main/assets; run it from the repository root.

A pack is a 16-bit count, then each resource's type (a byte: 0 data, 1 WAV sound) and length
(32 bits), then the resources, all little-endian. Sprites are in the format BitmapFont.load reads,
of solid rectangles, one colour a sprite (a tile set, one a tile).
"""
import colorsys
import hashlib
import json
import re
import struct

OUT = 'src/main/assets/'
WHITE = 0xFFFFFFFF


def pack(name, resources):
    head = struct.pack('<H', len(resources)) + b''.join(struct.pack('<BI', t, len(d)) for t, d in resources)
    open(OUT + name, 'wb').write(head + b''.join(d for _, d in resources))


def sprite(modules, frames, anims, rects=0):
    """modules: (type, argb, w, h), type 254 a filled rectangle, 253 a marker; frames: lists of
    (module, x, y); anims: lists of (frame, time, x, y). Sizes and offsets are 16-bit, with a
    palette section of one colour. With rects, each frame has that many rectangles (x, y, w, h),
    each the frame's box: the game's units take their body, hit and attack boxes from them."""
    out = struct.pack('<HI', 0, 0x10 | 0x400 | 0x01000000 | (0x8000 if rects else 0)) + struct.pack('<H', len(modules))
    for kind, argb, w, h in modules:
        out += bytes([kind]) + (struct.pack('<I', argb) if kind == 254 else b'') + struct.pack('<HH', w, h)
    fms = [fm for f in frames for fm in f]
    out += struct.pack('<H', len(fms)) + b''.join(struct.pack('<BhhB', m, x, y, 0) for m, x, y in fms)
    frame_boxes = []
    for f in frames:
        boxes = [(x, y, modules[m][2], modules[m][3]) for m, x, y in f if modules[m][0] == 254] or [(0, 0, 0, 0)]
        left, top = min(b[0] for b in boxes), min(b[1] for b in boxes)
        frame_boxes.append((left, top, max(b[0] + b[2] for b in boxes) - left, max(b[1] + b[3] for b in boxes) - top))
    if rects:
        out += struct.pack('<H', rects * len(frames)) + b''.join(struct.pack('<hhhh', *fb) * rects for fb in frame_boxes)
    out += struct.pack('<H', len(frames))
    first = 0
    for f in frames:
        out += struct.pack('<BH', len(f), first) + (bytes([rects]) if rects else b'')
        first += len(f)
    for box in frame_boxes:
        out += struct.pack('<hhhh', *box)
    afs = [af for a in anims for af in a]
    out += struct.pack('<H', len(afs)) + b''.join(struct.pack('<BBbbB', f, t, x, y, 0) for f, t, x, y in afs)
    out += struct.pack('<H', len(anims))
    first = 0
    for a in anims:
        out += struct.pack('<BH', len(a), first)
        first += len(a)
    return out + struct.pack('<HBBIH', 0x8888, 1, 1, WHITE, 0x5602) + b'\0\0' * len(modules)


def shape(argb, w, h, anims, rects=0, frames=1, y=0):
    """One rectangle in each frame, y below the origin, its animations bobbing it up and down."""
    return sprite([(254, argb, w, h)], [[(0, 0, y)]] * frames, [[(0, 3, 0, 0), (0, 3, 0, -4)]] * anims, rects)


def footprint(w, h):
    """The box of a building of w by h tiles, from the corner of its first tile (its position)."""
    return 0, -24 * w, 36 * (w + h), 24 * (w + h)


def colour(i):
    r, g, b = colorsys.hsv_to_rgb(i * 0.618 % 1, 0.7, 0.9)
    return 0xFF000000 | int(r * 255) << 16 | int(g * 255) << 8 | int(b * 255)


# Sprites by id: 0 the font (in the fonts pack), 3 the tile set, 4 the title banner; every sprite
# from 1 to 54 is also the game's unit or effect of that type: enough animations and frames for
# every level and direction of a unit, and its body, hit and attack boxes. A building's or
# collectible's sprite covers its footprint, in its own colour.
# Building types: 1 builder's hut, 5 cannon, 6 town hall, 7 farm (food), 8 archer tower, 9 coin
# storage, 10 coin mine, 11 army camp, 12 food storage, 22 wall; their footprints and hit points.
BUILDINGS = {1: (2, 2, 250), 5: (3, 3, 420), 6: (5, 4, 1500), 7: (3, 3, 400), 8: (3, 3, 380), 9: (3, 3, 500),
             10: (3, 3, 400), 11: (4, 4, 300), 12: (3, 3, 500), 22: (1, 1, 300)}
# Their colours, the collectibles' (32 bush, 37 rock, 2 by 2 tiles) and the trees' (42).
COLOURS = {1: 0xFF8B4513, 5: 0xFF282828, 6: 0xFF7040A0, 7: 0xFFF0E020, 8: 0xFFC03030, 9: 0xFFE09020, 10: 0xFF20A0A0,
           11: 0xFF1C2C70, 12: 0xFFD060A0, 22: 0xFFB0B0B0, 32: 0xFF9ACD32, 37: 0xFFA08050, 42: 0xFF145A20}
TILES = [0xFF3C8C3C, 0xFF2860C0, 0xFFD8C078, 0xFF808080]  # grass, water, sand, stone
UNIT = (180, 3, 40)  # animations, boxes, frames
sprites = {3: sprite([(254, c, 72, 48) for c in TILES], [[(i % 4, 0, 0)] for i in range(40)], [[(0, 3, 0, 0)]] * 180, 3),
           4: shape(0xFF802020, 400, 80, *UNIT), 42: shape(COLOURS[42], 48, 48, *UNIT)}
FOOTPRINTS = {i: b[:2] for i, b in BUILDINGS.items()}
FOOTPRINTS.update({32: (2, 2), 37: (2, 2)})
for i, (w, h) in FOOTPRINTS.items():
    x, y, bw, bh = footprint(w, h)
    sprites[i] = shape(COLOURS[i], bw, bh, *UNIT, y=y)
# Sprite 55, the screens' parts: animation by part, each one still block: 0 a button, 1 a button
# pressed, 2 a menu's panel, 3 the message's box, 4 the tip's strip, 5 the build list's panel, 6
# and 7 the advisor's boxes (and the online menus' panels). 56 the advisor, 57 the advisor's
# button (animation 0; the others, pressed).
PARTS = [(0xFF2A4A8A, 150, 44), (0xFFC07020, 150, 44), (0xFF26323C, 500, 120), (0xFF5A2828, 560, 150),
         (0xFF24402C, 800, 32), (0xFF26323C, 540, 250), (0xFF203040, 720, 150), (0xFF203040, 380, 120)]
sprites[55] = sprite([(254, c, w, h) for c, w, h in PARTS], [[(i, 0, 0)] for i in range(len(PARTS))],
                     [[(i, 3, 0, 0)] for i in range(len(PARTS))])
sprites[56] = shape(colour(1), 100, 100, 180)
sprites[57] = sprite([(254, 0xFF2A4A8A, 40, 30), (254, 0xFFC07020, 40, 30)], [[(0, 0, 0)], [(1, 0, 0)]],
                     [[(0, 3, 0, 0)]] + [[(1, 3, 0, 0)]] * 179)
pack('sprites', [(0, sprites.get(i) or (shape(colour(i), 48, 48, *UNIT) if i > 0 else b'')) for i in range(58)])

# The font: frame 0 holds the baseline, ascent and line spacing; frame 1 is the unknown character,
# frame 2 + n the character 32 + n: a marker whose x is the advance, then the glyph's block.
chars = [chr(c) for c in range(32, 127)]
widths = [0 if c == ' ' else 3 if c in "il.,:;!'|" else 11 if c in 'mwMW@' else 7 for c in chars]
modules = [(253, 0, 1, 1), (254, WHITE, 3, 12), (254, WHITE, 7, 12), (254, WHITE, 11, 12)]
glyph = {0: [], 3: [(1, 0, -12)], 7: [(2, 0, -12)], 11: [(3, 0, -12)]}
frames = [[(0, 0, -12), (0, 0, 2), (0, 0, 8)], [(0, 8, 0), (2, 0, -12)]]
frames += [[(0, (w or 5) + 1, 0)] + glyph[w] for w in widths]
charmap = [95] + [x for b in range(95) for x in (b + 95 if b < 32 else b, (b + 95 if b < 32 else b) - 30)]
pack('fonts', [(0, sprite(modules, frames, [])), (0, struct.pack('<%di' % len(charmap), *charmap))])

# Tiny silent WAVs (8-bit mono, 8 kHz) in each sound slot.
silence = b'\x80' * 16
wav = b'RIFF' + struct.pack('<I4s4sIHHIIHH4sI', 36 + len(silence), b'WAVE', b'fmt ', 16, 1, 1, 8000, 8000, 1, 8, b'data', len(silence)) + silence
pack('sounds', [(1, wav)] * 54)

TEXTS = ['Welcome, commander', 'Touch the screen',
         '#00Welcome, commander! This land is yours to build on. Gather food and coins, raise walls '
         'and towers, and train the troops that will guard your city day and night. Tap to read on.',
         '#01Your people are glad to see you. Every building you raise makes the city stronger.',
         '#02When you are ready, lead your army into battle. Good luck!']
# The online part's texts: 229 the wait for a reply; menu 47's title, labels and buttons.
TEXTS += [''] * (1163 - len(TEXTS))
TEXTS[229] = 'Connecting...'
TEXTS[319:327] = ['Your game is saved online from another device', '', 'Level', 'Challenge', 'Name', 'Cards',
                  'Keep this game', 'Take the online game']
# The base's texts: its messages (14, 119, 240, 1161, 1162) and tips (28, 39); the buttons' words
# from 330; the units' names at 340 + their type.
TEXTS[14] = 'Your town hall has reached a new level!'
TEXTS[28] = 'Tap a building to see what it can do.'
TEXTS[39] = 'Placed. Tap a building for its menu, or drag to look around.'
TEXTS[119] = 'The building cannot stand here. Drag it to a free place.'
TEXTS[240] = 'You have as many of these as your town hall allows. Upgrade the town hall to build more.'
TEXTS[1161] = 'Your coin storages are full. Build or upgrade a coin storage to keep more.'
TEXTS[1162] = 'Your food storages are full. Build or upgrade a food storage to keep more.'
TEXTS[330:338] = ['Build', 'Attack', 'Place', 'Cancel', 'OK', 'Move', 'Upgrade', 'Collect']
for kind, name in {1: "Builder's hut", 5: 'Cannon', 6: 'Town hall', 7: 'Farm', 8: 'Archer tower', 9: 'Coin storage',
                   10: 'Coin mine', 11: 'Army camp', 12: 'Food storage', 22: 'Wall', 32: 'Bush', 37: 'Rock'}.items():
    TEXTS[340 + kind] = name
pack('texts', [(0, b''.join(t.encode() + b'\0' for t in TEXTS))])

# The tile map: 16 by 12 cells of tiles 0 to 3 (255 an empty cell), then a flip for each cell.
cols, rows = 16, 12
cells = bytes(255 if r < 2 and c < 2 else 1 if abs(c - r - 3) < 1 else 2 if abs(c - r - 3) < 2 else 3 if r == 8 else 0
              for r in range(rows) for c in range(cols))
pack('map', [(0, struct.pack('<hh', cols, rows)), (0, cells), (0, bytes((c + r) % 2 for r in range(rows) for c in range(cols)))])

# Layout 18, the advisor's box: 0 and 9 hold how far it slides in from below and from the left;
# 1, 6, 7 and text area 8 are the box from below, 10, 11 and text area 12 the one from the left.
# Element: kind (1 sprite, 2 text), x, y, width, height, then for a sprite its animation, sprite,
# flip and pressed animation (value 11); for text its width, height and font.
def element(kind=0, x=0, y=0, w=0, h=0, a=0, b=0, c=0, pressed=-1):
    return struct.pack('<12h', kind, x, y, w, h, a, b, c, 0, 0, 0, pressed)


advisor = [element(b=200), element(1, 40, 320, 720, 150, 6, 55), element(), element(), element(), element(),
           element(1, 60, 345, 100, 100, 32, 56), element(1, 700, 425, 40, 30, 0, 57, 0, 132),
           element(2, 180, 350, 500, 40, 500, 40, 0), element(a=400), element(1, 10, 10, 380, 120, 7, 55),
           element(1, 20, 20, 100, 100, 32, 56, 1), element(2, 130, 25, 250, 80, 250, 80, 0)]
# Layout 47, the online game against this one: panels 0, 1, 3 and 8, the title 2, the online
# game's lines 4 to 7 and this one's 9 to 12, buttons 13 and 15 with their words 14 and 16 (text
# areas with no box to touch). Layout 56, a banned account's way out: a panel, buttons 3 (quit)
# and 5 (the web page).
def text(x, y, w):
    return element(2, x, y, 0, 0, w, 30, 0)


conflict = [element(1, 40, 10, 720, 150, 6, 55), element(1, 40, 320, 720, 150, 6, 55), text(60, 30, 680),
            element(1, 10, 165, 380, 120, 7, 55), text(20, 175, 360), text(20, 200, 360), text(20, 225, 360),
            text(20, 250, 360), element(1, 410, 165, 380, 120, 7, 55), text(420, 175, 360), text(420, 200, 360),
            text(420, 225, 360), text(420, 250, 360), element(1, 80, 360, 40, 30, 0, 57, 0, 132), text(130, 365, 250),
            element(1, 440, 360, 40, 30, 0, 57, 0, 132), text(490, 365, 250)]
banned = [element(1, 40, 165, 720, 150, 6, 55), element(), element(), element(1, 200, 225, 40, 30, 0, 57, 0, 132),
          element(), element(1, 560, 225, 40, 30, 0, 57, 0, 132), element()]
# Layout 10, the base's screen (sprite 55), each button followed by its word (a text area at the
# button's middle): the HUD's build 0 and attack 2 buttons; the place 4 and cancel 6 buttons of a
# building being moved; the message's box 8, its text 9 and its button 10; the tip's strip 12 and
# text 13; the build list's panel 14, its title 15 and its buttons from 16, three in a row.
def button(x, y):
    return [element(1, x, y, 150, 44, 0, 55, 0, 1), text(x + 75, y + 16, 150)]


screen = (button(20, 420) + button(630, 420) + button(245, 420) + button(405, 420)
          + [element(1, 120, 150, 560, 150, 3, 55), element(2, 140, 165, 0, 0, 520, 90, 0)] + button(325, 246)
          + [element(1, 0, 0, 800, 32, 4, 55), text(400, 10, 780), element(1, 130, 60, 540, 250, 5, 55), text(400, 72, 500)]
          + [e for i in range(9) for e in button(150 + 175 * (i % 3), 100 + 65 * (i // 3))])
# Layouts 21 (a building's menu) and 44 (a collectible's): the panel 0, the title 1 and the buttons
# move 2, upgrade 4 and collect 6 (menu 44 has only collect).
menu = [element(1, 150, 350, 500, 120, 2, 55), text(170, 360, 460)]
building_menu = menu + button(165, 396) + button(325, 396) + button(485, 396)
collectible_menu = menu + [element()] * 4 + button(485, 396)
layouts = {10: screen, 18: advisor, 21: building_menu, 44: collectible_menu, 47: conflict, 56: banned}
pack('layouts', [(0, b''.join(layouts.get(i, []))) for i in range(57)])

# The levels pack: the base a new player starts with ("TC_LevelInfo" and "TC_LevelInfoExtend"),
# the player ("TC"), the battle's map and its extension, then the units' data. A level is
# records of a length byte and 16-bit values (kind, id, x, y, ...): the map (kind 0, its origin in
# pixels and its size in tiles), then buildings (kind 3, at a tile: 0x8000 | x, 0x8000 | y, then
# type, frame, owner) and decorations (kind 6, at pixels: type, frame). An extension is a count, then for each building its id (16 bits), level
# and state (a byte each), clock (64 bits) and what it holds of resources 0 and 1 (32 bits each).
# The data are rows of the same form: table (0 a building type's stat by level, 1 its footprint
# and highest level, 2 the town hall's table by level, 3 a troop type's stat by level, 4 a
# collectible's values, 5 a castle's, 6 a decoration's, 7 how many of a building type may be had by
# town hall level), type, column, then the values.
def records(rows):
    return b''.join(bytes([len(r)]) + struct.pack('<%dH' % len(r), *(v & 0xFFFF for v in r)) for r in rows)


def base(buildings):
    level = [[0, 0, 0, 384, 16, 16]] + [[3, i + 1, 0x8000 | x, 0x8000 | y, t, 0, 0] for i, (t, x, y, lv, h0, h1) in enumerate(buildings)]
    # Trees (decorations, kind 6, at pixels) in the corners.
    level += [[6, 100 + i, 36 * (x + y), 384 + 24 * (y - x), 42, 0] for i, (x, y) in enumerate([(0, 0), (15, 0), (0, 15), (15, 15)])]
    ext = struct.pack('<i', len(buildings)) + b''.join(struct.pack('<hbbqii', i + 1, lv, 0, 0, h0, h1)
                                                       for i, (t, x, y, lv, h0, h1) in enumerate(buildings))
    return records(level), ext


HOME = [(6, 6, 6, 1, 0, 0), (1, 2, 2, 1, 0, 0), (1, 12, 2, 1, 0, 0), (10, 2, 7, 1, 0, 0), (7, 2, 11, 1, 0, 0),
        (9, 12, 7, 1, 0, 0), (12, 12, 11, 1, 0, 0), (8, 7, 12, 1, 0, 0), (11, 7, 1, 1, 0, 0),
        (22, 5, 5, 1, 0, 0), (22, 11, 5, 1, 0, 0), (22, 5, 10, 1, 0, 0), (22, 11, 10, 1, 0, 0)]
RAID = [(6, 6, 6, 1, 300, 300), (8, 3, 3, 1, 0, 0), (5, 12, 12, 1, 0, 0), (9, 12, 3, 1, 600, 0),
        (12, 3, 12, 1, 0, 600), (10, 8, 12, 1, 200, 0), (7, 12, 8, 1, 0, 200), (1, 2, 8, 1, 0, 0)]
player = bytearray(1360)
player[0] = 1                                   # level
struct.pack_into('<iii', player, 7, 50, 500, 500)  # cash, coins, food
struct.pack_into('<q', player, 35, 10)          # troops housed: 10 of type 0, 10 of type 5
struct.pack_into('<q', player, 75, 10)
struct.pack_into('<i', player, 743, 1)          # the first mission
player[1303] = 1                                # version
struct.pack_into('<i', player, 1308, -1)        # no research
home, home_ext = base(HOME)
raid, raid_ext = base(RAID)


def stat(table, kind, column, *values):
    return [table, kind, column] + list(values)


data = [stat(2, 6, 2, 1500, 2000, 2500), stat(2, 6, 3, 0, 60, 120), stat(2, 6, 4, 400, 400, 400),
        stat(2, 6, 5, 1000, 2000, 4000), stat(2, 6, 6, 1000, 2000, 4000)]
for kind, (size, _, hp) in BUILDINGS.items():
    if kind == 6:
        continue
    data += [stat(1, kind, 0, size, size, 0, 0, 0, 0, 0, 0, 0, 3), stat(0, kind, 8, hp, hp * 3 // 2, hp * 2),
             stat(0, kind, 9, 5, 10, 600), stat(0, kind, 10, 400, 400, 400)]
data += [stat(0, 10, 12, 500, 1000, 2000), stat(0, 10, 13, 3600, 7200, 14400),     # mine: holds, makes an hour
         stat(0, 7, 12, 500, 1000, 2000), stat(0, 7, 13, 3600, 7200, 14400),       # farm
         stat(0, 9, 12, 2000, 4000, 8000), stat(0, 12, 12, 2000, 4000, 8000),      # storages: hold
         stat(0, 8, 12, 40, 50, 60), stat(0, 8, 13, 7, 7, 8), stat(0, 8, 16, 800, 700, 600),      # tower: damage, reach, shot time
         stat(0, 5, 12, 60, 75, 90), stat(0, 5, 13, 6, 6, 7), stat(0, 5, 16, 1200, 1100, 1000)]   # cannon
# Collectibles: 1 the seconds to collect one, 4 and 5 its footprint, 7 the chance (%) that it pays
# cash, 8 how much; the builder's hut as the castle: 2 its delay; trees: 1 their highest level.
data += [stat(4, 32, 0, 0, 3, 0, 0, 2, 2, 0, 100, 5), stat(4, 37, 0, 0, 5, 0, 0, 2, 2, 0, 100, 10),
         stat(5, 1, 0, 0, 0, 400), stat(6, 42, 0, 0, 1)]
# How many of a building type may be had by town hall level; the column is its group * 10 + index
# (the wall is group 2, index 6).
for kind, item, counts in [(11, 10, (1, 1, 2, 2)), (5, 20, (1, 1, 2, 2)), (8, 21, (1, 1, 2, 2)), (22, 26, (5, 5, 10, 15)),
                           (10, 30, (2, 2, 3, 4)), (7, 31, (2, 2, 3, 4)), (9, 32, (1, 1, 2, 2)), (12, 33, (1, 1, 2, 2)),
                           (1, 34, (2, 2, 3, 3))]:
    data.append(stat(7, kind, item, *counts))
# Troops: 0 fights hand to hand, 5 shoots; hit points, damage, reach, time between blows, speed.
for kind, hp, damage, reach, pause, speed in [(0, 300, 60, 60, 1000, 60), (5, 150, 40, 180, 1000, 50)]:
    data += [stat(3, kind, c, v) for c, v in [(3, hp), (4, damage), (20, reach), (21, pause), (23, speed)]]
pack('levels', [(0, home), (0, home_ext), (0, bytes(player)), (0, raid), (0, raid_ext), (0, records(data))])

# The offline catalog's default config, as the game keeps configs: its length (32 bits), the JSON,
# then the MD5 (hex) of those two, all encrypted with XXTEA (the data's length in a last word)
# under the setting offline_items_key.
def xxtea(data, key):
    m = 0xFFFFFFFF
    v = list(struct.unpack('<%dI' % ((len(data) + 3) // 4), data.ljust((len(data) + 3) // 4 * 4, b'\0'))) + [len(data)]
    k = struct.unpack('<4I', key[:16].ljust(16, b'\0'))
    n, s, z = len(v) - 1, 0, v[-1]
    for _ in range(6 + 52 // (n + 1)):
        s = (s + 0x9E3779B9) & m
        e = s >> 2 & 3
        for p in range(n + 1):
            y = v[(p + 1) % (n + 1)]
            mx = ((z >> 5 ^ y << 2 & m) + (y >> 3 ^ z << 4 & m) & m) ^ ((s ^ y) + (k[p & 3 ^ e] ^ z) & m)
            v[p] = z = (v[p] + mx) & m
    return struct.pack('<%dI' % len(v), *v)


key = re.search(r'name="offline_items_key">([^<]*)<', open('src/main/res/values/strings.xml').read()).group(1).encode()
catalog = json.dumps({'expiry': '', 'offline_store': {
    'prices': [{'item': 'cash_pack', 'quantity': 100, 'replaced_quantity': 100, 'category': ['cash'],
                'billing_methods': [{'type': 'iap', 'name': 'default', 'price': [{'currency': 'USD', 'price': '0.99'}]}]}],
    'promotion': {'end_date': '', 'description': ''}}}).encode()
body = struct.pack('<i', len(catalog)) + catalog
open(OUT + 'offline_items', 'wb').write(xxtea(body + hashlib.md5(body).hexdigest().encode(), key))
