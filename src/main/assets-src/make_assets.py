#!/usr/bin/python3
"""Makes every run-time asset under src/main/assets, laid out as the game's loaders read them:

  data/data.bin   21 levels (0-20): hero, wave controller, soldier template; class table
  data/f.bin      UI layout: 8 groups of 18-short records (rects + u.bin action per record)
  data/u.bin      UI animation bank: animation 0 holds one action per control, 1 sheet
  data/a.bin      actor animation bank: 24 animations (12 actions x 8 steps), 1 sheet
  data/m.bin      21 empty (0x0) level maps;  keyArray.bin  one empty key table
  *.png           149 placeholder images: one plain shape each, words only as labels
  sound/*         4 silent MP3 (music) and 16 silent Ogg Vorbis (effects)

Placeholders only: plain shapes in colours that tell things apart, words drawn as pixels.
Run: /usr/bin/python3 src/main/assets-src/make_assets.py  (needs python3-pil, sox, lame, oggenc)
"""
import io, math, os, struct, subprocess, tempfile
from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'assets')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
W, K, GREY, DARK = '#FFFFFF', '#000000', '#808080', '#30363D'
BTN, PRESS, SEL, HINT = '#2E5A88', '#E08A1E', '#1E8449', '#48C9B0'
# actor colours: hero, enemy, other actors, bullet, explosion, effects, hit, blood
HERO, ENEMY, MISC, BULLET, BOOM, EFFECT, HIT, BLOOD = (
    '#3498DB', '#6B8E23', '#9B59B6', '#FFD700', '#FF4500', '#FFA500', '#FF69B4', '#8B0000')
_fonts = {}


def font(size):
    return _fonts.setdefault(size, ImageFont.truetype(FONT, size))


def text(d, box, s, fg, maxsize=22):
    """Draws s centred in box (x, y, w, h), at the largest size that fits, without anti-aliasing."""
    x, y, w, h = box
    for size in range(maxsize, 5, -1):
        l, t, r, b = d.textbbox((0, 0), s, font=font(size))
        if r - l <= w - 2 and b - t <= h - 2:
            break
    d.text((x + (w - r + l) // 2 - l, y + (h - b + t) // 2 - t), s, font=font(size), fill=fg)


def shape(w, h, fill=None, word=None, fg=W, kind='rect', alpha=255, words=(), size=22):
    """One plain shape (rect, ellipse, ring, frame or star) with optional words as pixels."""
    im = Image.new('RGBA', (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(im)
    d.fontmode = '1'
    if fill:
        c = Image.new('RGBA', (1, 1), fill).getpixel((0, 0))[:3] + (alpha,)
        if kind == 'rect':
            d.rectangle((0, 0, w - 1, h - 1), fill=c)
        elif kind == 'ellipse':
            d.ellipse((0, 0, w - 1, h - 1), fill=c)
        elif kind == 'ring':
            d.ellipse((0, 0, w - 1, h - 1), outline=c, width=4)
        elif kind == 'frame':
            d.rectangle((0, 0, w - 1, h - 1), outline=c, width=3)
        elif kind == 'star':
            pts = [(w / 2 + (w / 2 - 1) * (1 if i % 2 == 0 else .45) * math.sin(i * math.pi / 5),
                    h / 2 - (h / 2 - 1) * (1 if i % 2 == 0 else .45) * math.cos(i * math.pi / 5)) for i in range(10)]
            d.polygon(pts, fill=c)
    if word:
        text(d, (0, 0, w, h), word, fg, size)
    for x, y, ww, hh, s in words:
        text(d, (x, y, ww, hh), s, fg, size)
    return im


def strip(cw, ch, fg):
    """Digit strip: glyphs 0-9, ':' and '/' in cells of cw x ch (Utils.drawNumberString)."""
    im = Image.new('RGBA', (cw * 12, ch), (0, 0, 0, 0))
    d = ImageDraw.Draw(im)
    d.fontmode = '1'
    def fits(size):
        boxes = [d.textbbox((0, 0), g, font=font(size)) for g in '0123456789:/']
        return all(r - l <= cw - 1 and b - t <= ch - 1 for l, t, r, b in boxes)
    size = max(s for s in range(6, 40) if fits(s))
    for i, g in enumerate('0123456789:/'):
        text(d, (i * cw, 0, cw, ch), g, fg, size)
    return im


def png(im):
    """Palette PNG bytes (exact colours, per-index alpha)."""
    data = list(im.getdata())
    cols = sorted(set(data))
    idx = {c: i for i, c in enumerate(cols)}
    p = Image.new('P', im.size)
    p.putdata([idx[c] for c in data])
    p.putpalette([v for c in cols for v in c[:3]])
    kw = {'transparency': bytes(c[3] for c in cols)} if any(c[3] < 255 for c in cols) else {}
    bits = next(b for b in (1, 2, 4, 8) if len(cols) <= 1 << b)
    buf = io.BytesIO()
    p.save(buf, 'PNG', optimize=True, bits=bits, **kw)
    return buf.getvalue()


def put(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


class Out:
    """Big-endian writer, as java.io.DataOutputStream."""
    def __init__(self):
        self.b = bytearray()

    def _p(self, fmt, vals):
        for v in vals:
            self.b += struct.pack(fmt, v)
        return self

    def i8(self, *v): return self._p('>b', v)
    def i16(self, *v): return self._p('>h', v)
    def i32(self, *v): return self._p('>i', v)
    def raw(self, b): self.b += b; return self


def offsets(parts):
    """Offset table of records laid end to end: 0, then where each record ends."""
    off = [0]
    for p in parts:
        off.append(off[-1] + len(p))
    return off


# ---------------------------------------------------------------- images (149, Utils.loadImage)
def hint(s, w=140):
    return shape(w, 26, HINT, s, K)


def gun_icon(col, s):
    return shape(64, 34, col, s, K)


HAND, MACH, SHOT, BOMBC = '#95A5A6', '#7DCEA0', '#D7A86E', '#27AE60'
HAND_N = ['USP', 'M29', 'M29 MOD', 'M92', 'M92F']
MACH_N = ['QBZ03', 'M16A2', 'M16A2 MOD']
SHOT_N = ['M1100', 'SUPER90']
IMAGES = {
    'load/laodshu': strip(16, 20, W), 'load/loading': shape(96, 18, None, 'LOADING'),
    'load/loadbaifen': shape(16, 20, None, '%'), 'load/huan': shape(36, 36, '#FF8C00', kind='ring'),
    'load/dian': shape(6, 6, W, kind='ellipse'),
    'cp': shape(533, 320, '#1F4D2B', words=[(0, 8, 533, 24, 'CLEAR')]),
    'sp': shape(533, 320, '#4D1F1F', words=[(0, 8, 533, 24, 'FAILED')]),
    'shang': shape(533, 22, DARK), 'xia': shape(533, 22, DARK), 'cs_bg': shape(733, 520, '#1C2833'),
    'go': shape(64, 30, '#2ECC40', 'GO', K),
    'cg/menu': shape(533, 320, '#202830', words=[(0, 8, 533, 24, 'INTRO')]),
    'cg/kaishishixue': shape(220, 36, None, 'TAP TO START'),
    'cg/hong': shape(533, 320, '#FF0000', alpha=110),
    'menu': shape(533, 320, '#1E2A38', words=[(0, 30, 533, 24, 'MENU')]),
    'zhangdan': shape(50, 50, '#8E44AD', 'MORE'),
    'help': shape(420, 224, '#243447', words=[(0, 8, 420, 24, 'HELP')]),
    'about': shape(533, 320, '#2A2238', words=[(0, 8, 533, 24, 'ABOUT'), (456, 292, 72, 28, 'BACK')]),
    'sound_open': shape(129, 18, '#2ECC71'),
    'map/map': shape(420, 234, '#C0C0C0', kind='frame'),
    'study/l_togame': hint('< TAP PLAY', 120), 'study/l_toshop': hint('TAP SHOP >', 120),
    'gun/shuzi': strip(12, 16, '#FFD700'), 'gun/suo': shape(533, 28, '#505050', 'LOCKED', alpha=170),
    'gun/buy': shape(80, 30, '#B8860B', 'BUY', K), 'gun/l': shape(60, 20, None, 'HAVE'),
    'gun/lei': shape(60, 60, BOMBC, kind='ellipse'),
    'study/s_tobuy': hint('< TAP BUY', 120), 'study/s_tohave': hint('< TAP EQUIP', 120),
    'study/s_tolevel': hint('< TAP BACK', 120),
    'sms/gold_1': shape(108, 35, '#F1C40F', 'GOLD', K), 'sms/gold_2': shape(108, 35, '#E67E22', 'GOLD', K),
    'sms/buy_5': shape(94, 29, '#F39C12', 'BUY 1', K), 'sms/buy_6': shape(94, 29, '#F39C12', 'BUY 2', K),
    'sms/bg': shape(300, 180, '#34495E', words=[(10, 10, 200, 30, 'BUY GOLD'), (158, 75, 94, 29, 'BUY 1'),
                                               (158, 114, 94, 29, 'BUY 2'), (235, 0, 50, 50, 'X')]),
    'sms/get': shape(126, 58, '#27AE60', 'GET', K),
    'run/boss_tk': shape(80, 20, '#ECF0F1', kind='frame'), 'run/boss_t': shape(60, 9, '#D35400'),
    'run/run_di': shape(533, 40, '#2C3E50', words=[(4, 8, 24, 24, 'HP'), (186, 4, 44, 30, '+HP')]),
    'run/pause': shape(62, 34, '#7F8C8D', 'PAUSE', K), 'run/cheng': shape(12, 12, None, 'x'),
    'run/num': strip(14, 13, W), 'attackdis': shape(180, 28, '#E67E22', 'TOO FAR', K),
    'run/gun3': gun_icon(BOMBC, 'BOMB'), 'run/icon_lei': shape(24, 24, BOMBC, kind='ellipse'),
    'run/xue': shape(150, 14, '#E74C3C'), 'hurt': shape(533, 320, '#FF0000', alpha=90),
    'zidan0': shape(20, 6, BULLET), 'zidan1': shape(24, 6, BULLET), 'zidan2': shape(10, 10, BULLET, kind='ellipse'),
    'ui_j': shape(14, 14, None, '+', BULLET), 'ui_s': strip(13, 17, BULLET),
    'ui_bs': shape(30, 30, '#F1C40F', 'G', K, kind='ellipse'),
    'study/shou': shape(30, 30, HINT, kind='ellipse'), 'study/quan': shape(40, 40, HINT, kind='ring'),
    'over/over': shape(300, 50, None, 'GAME OVER', '#FF6B6B', size=36), 'over/over0': shape(533, 70, '#5B1A1A'),
    'pass/bg': shape(533, 320, '#1F3322', words=[(0, 8, 533, 24, 'PASS')]),
    'pass/di': shape(220, 44, '#2E86C1', words=[(4, 0, 70, 44, 'SCORE')]),
    'pass/score': shape(220, 44, '#8E44AD', words=[(4, 0, 70, 44, 'BONUS')]),
    'pass/card': shape(74, 100, '#34495E', '?', size=40), 'pass/num': strip(28, 38, W),
    'pass/star': shape(36, 36, '#F1C40F', kind='star'), 'note': hint('TAP A CARD', 150),
}
for i in range(4):
    IMAGES['map/map%d' % i] = shape(380, 220, ['#2E4A2E', '#4A3F2E', '#2E3F4A', '#4A2E3F'][i],
                                    words=[(4, 200, 130, 18, 'CHAPTER %d' % (i + 1))])
    IMAGES['pass/card%d' % i] = shape(74, 100, '#F1C40F', ['1000', '500', '300', '100'][i], K)
for i in range(18):  # tap effect frames: a growing disc
    IMAGES['cg/caidantx%d' % i] = shape(8 + 3 * i, 8 + 3 * i, EFFECT, kind='ellipse')
for names, col, key, big in ((HAND_N, HAND, 'h', 'hand_'), (MACH_N, MACH, 'm', 'mach_'), (SHOT_N, SHOT, 's', 'shot_')):
    for i, n in enumerate(names):
        IMAGES['gun/%s%d' % (key, i + 1)] = shape(120, 24, None, n)
        IMAGES['gun/%s%d' % (big, i)] = shape(180, 60, col)
for g, (names, col, none) in enumerate(((HAND_N, HAND, 'NO GUN'), (MACH_N, MACH, 'NO MG'), (SHOT_N, SHOT, 'NO SG'))):
    for i, n in enumerate([none] + names):
        IMAGES['run/gun%d%d' % (g, i - 1)] = gun_icon(col, n.replace(' MOD', '+'))
for i in range(3):
    IMAGES['run/mach_bullet%d' % i] = shape(150, 12, BULLET)
for i in range(2):
    IMAGES['run/shot_bullet%d' % i] = shape(24, 14, '#D4AC0D')
for n, s in (('bu_hp', 'REFILL HP'), ('change_run', 'SWITCH GUN'), ('cur_gun', 'YOUR GUN'), ('cur_hp', 'YOUR HP'),
             ('cur_lei', 'GRENADES'), ('touch_left', 'TAP LEFT'), ('touch_right', 'TAP RIGHT'),
             ('dtouch_left', '2x TAP LEFT'), ('dtouch_right', '2x TAP RIGHT'), ('shoot', 'TAP TO SHOOT'),
             ('lei', 'THROW GRENADE')):
    IMAGES['study/run_' + n] = hint(s, 150)
for i in range(1, 8):
    IMAGES['study/%d' % i] = shape(300, 60, HINT, 'TUTORIAL %d' % i, K)
for n, s in (('01', 'UNLOCK'), ('02', 'REVIVE'), ('03', 'GRENADES')):  # hit rects: MainCanvas.loadSmsAssets
    IMAGES['sms/' + n] = shape(300, 310, '#2C3E50', words=[(20, 40, 260, 40, s), (265, 8, 27, 28, 'X'),
                                                          (92, 248, 126, 58, 'OK')])


# ---------------------------------------------------------------- sheets and animation banks
def sheet(mods):
    """SpriteSet record: module rects + one palette PNG. mods: list of images; shelf-packed."""
    x = y = row = 0
    rects = []
    for im in mods:
        w, h = im.size
        if x + w > 256:
            x, y, row = 0, y + row, 0
        rects.append((x, y, w, h))
        x, row = x + w, max(row, h)
    atlas = Image.new('RGBA', (256, max(1, y + row)), (0, 0, 0, 0))
    for im, r in zip(mods, rects):
        atlas.paste(im, r[:2])
    o = Out().i16(len(rects))
    for r in rects:
        o.i16(*r)
    data = png(atlas)
    return o.i8(1).i32(len(data)).raw(data).b


def animation(frames, actions, box=(-20, -80, 20, 0)):
    """ANIMATION record (AnimationData.readFrom), all modules on sheet 0.
    frames: list of part lists [(module, dx, dy)]; actions: list of step lists (frame ids)."""
    refs = sorted({m for f in frames for m, _, _ in f}) or [0]
    o = Out().i16(1, 0, 0).i8(0)                 # 1 sheet id (0); partIds n=0; partSlots n=0
    o.i16(len(refs)).i32(*refs)                  # module refs: (sheet 0 << 16) | image index
    o.i16(len(frames)).raw(bytes(2 * len(frames)))             # body / second box index 0 per frame
    o.raw(bytes(len(f) for f in frames))
    start = [0]
    for f in frames:
        start.append(start[-1] + len(f))
    o.i16(*start).i16(start[-1])
    for f in frames:
        for m, dx, dy in f:
            assert -256 <= dx <= 255 and -256 <= dy <= 255
            o.raw(struct.pack('>I', refs.index(m) << 18 | (dx & 0x1FF) << 9 | (dy & 0x1FF)))
    o.i16(len(actions)).raw(bytes(len(actions))).raw(bytes(len(a) for a in actions))
    ks = [0]
    for a in actions:
        ks.append(ks[-1] + 2 * len(a))
    o.i16(*ks).i16(ks[-1] // 2)
    for a in actions:
        for f in a:
            o.i16(f | 1 << 10, 0)                # duration 1 tick, no movement
    o.i16(1, 1).i16(*box).i16(*box)              # one body box, one second box
    return o.i16(1).raw(bytes(5)).b              # one clip (dx, dy, ax, ay, unused)


def bank(anims, sheets):
    o = Out().i32(0, 0).i16(len(anims), len(sheets)).i32(*offsets(anims))
    for a in anims:
        o.raw(a)
    o.i32(*offsets(sheets))
    for s in sheets:
        o.raw(s)
    return o.b


def centred(mods, names):
    """One frame per module, the module centred on the animator point."""
    return [[(names.index(n), -mods[n].size[0] // 2, -mods[n].size[1] // 2)] for n in names]


# UI controls (u.bin animation 0). An action has 5 steps (startAnimation sets steps 0..4).
UI = {}        # module name -> image
ACTIONS = {}   # action name -> 5 module names (None = nothing drawn)


def control(name, w, h, word, states='npppp', fill=None, fg=None, size=22):
    """Button-like control: step 0 = normal colour, steps 1..4 = pressed/selected colour."""
    look = {'n': (fill or BTN, fg or W), 'p': (PRESS, K), 's': (SEL, W), 'g': (GREY, K)}
    for st in dict.fromkeys(states):
        UI.setdefault('%s_%s_%dx%d' % (word, st, w, h), shape(w, h, look[st][0], word, look[st][1], size=size))
    ACTIONS[name] = ['%s_%s_%dx%d' % (word, st, w, h) for st in states]


ACTIONS['EMPTY'] = [None] * 5
for word in ('START', 'SOUND', 'ABOUT', 'HELP', 'EXIT', 'RESUME', 'MENU', 'RETRY'):
    control(word, 120, 34, word)
control('BACK', 72, 28, 'BACK')
control('PLAY', 100, 28, 'PLAY')
control('PLUS', 40, 40, '+', size=36)
control('MINUS', 40, 40, '-', size=36)
control('SHOP', 72, 30, 'SHOP', 'nnnnn')                 # not frozen by the code: one look
control('LOCKED', 100, 28, 'LOCKED', 'ggggg')
for n, w in (('HAND', 'HAND'), ('MACH', 'MG'), ('SHOT', 'SHOT'), ('BOMB', 'BOMB')):
    control('TAB_' + n, 70, 34, w, 'nssss')              # step 1 = selected tab
for n, c in (('BUY', '#B8860B'), ('EQUIP', BTN), ('USING', '#566573')):
    control(n, 80, 30, n, 'nnnnn', c)
for i in range(5):                                       # level row numbers: step i = row i
    UI['row%d' % i] = shape(28, 28, '#D5DBDB', str(i + 1), K)
    UI['rowl%d' % i] = shape(28, 28, GREY, str(i + 1), K)
ACTIONS['ROW'] = ['row%d' % i for i in range(5)]
ACTIONS['ROWL'] = ['rowl%d' % i for i in range(5)]
UI['star_on'], UI['star_off'] = shape(20, 20, '#F1C40F', kind='star'), shape(20, 20, GREY, kind='star')
ACTIONS['STAR'] = ['star_on'] + ['star_off'] * 4         # step 0 earned, step 1 not earned
UI['arrow_r'], UI['arrow_l'] = shape(16, 40, '#5D6D7E', '>'), shape(16, 40, '#5D6D7E', '<')
ACTIONS['ARROW'] = ['arrow_r', 'arrow_l', 'arrow_r', 'arrow_r', 'arrow_r']   # step 0 right, 1 left
UI['volume'], UI['gold'] = shape(130, 28, None, 'VOLUME'), shape(48, 24, None, 'GOLD', '#FFD700')
ACTIONS['VOLUME'], ACTIONS['GOLD'] = ['volume'] * 5, ['gold'] * 5
UI['tap'] = shape(66, 34, '#2ECC40', kind='frame')
ACTIONS['TAP'] = ['tap'] * 5
UI_NAMES = list(UI)
UI_ACTS = list(ACTIONS)
ui_frames = [[]] + centred(UI, UI_NAMES)                 # frame 0 draws nothing
ui_anim = animation(ui_frames, [[0 if m is None else 1 + UI_NAMES.index(m) for m in ACTIONS[a]] for a in UI_ACTS])
spare = animation([[]], [[0] * 5])                   # u.bin 1..3: requested, never used by f.bin
put('data/u.bin', bank([ui_anim, spare, spare, spare], [sheet([UI[n] for n in UI_NAMES])]))

# Actors (a.bin). Ids: 0 hero, 1 wave controller, 2 soldier, 12 muzzle/impact effects, 13 hit effect,
# 14 bullet/grenade (action 1 = explosion), 23 soldier blood; the other ids a purple box.
ACT = {'hero': shape(40, 80, HERO), 'enemy': shape(40, 80, ENEMY), 'misc': shape(40, 80, MISC),
       'bullet': shape(10, 10, BULLET, kind='ellipse'), 'boom': shape(40, 40, BOOM, kind='ellipse'),
       'effect': shape(16, 16, EFFECT, kind='ellipse'), 'hit': shape(20, 20, HIT, kind='ellipse'),
       'blood': shape(16, 16, BLOOD, kind='ellipse')}
AN = list(ACT)


def actor(*frames, special=None):
    """12 actions x 8 steps; all steps show frame 0, except the actions listed in special."""
    return animation(list(frames), [[(special or {}).get(k, 0)] * 8 for k in range(12)])


def part(n, dx=None, dy=None):
    w, h = ACT[n].size
    return [(AN.index(n), -w // 2 if dx is None else dx, -h // 2 if dy is None else dy)]


body = {n: actor(part(n, -20, -80)) for n in ('hero', 'enemy', 'misc')}
a_anims = [body['misc']] * 24
a_anims[0], a_anims[1], a_anims[2] = body['hero'], actor([]), body['enemy']
a_anims[12], a_anims[13] = actor(part('effect')), actor(part('hit'))
a_anims[14] = actor(part('bullet'), part('boom'), special={1: 1})
a_anims[23] = actor(part('blood', -8, -24))
put('data/a.bin', bank(a_anims, [sheet([ACT[n] for n in AN])]))

# ---------------------------------------------------------------- f.bin (SpriteData.loadFile)
Z = (0, 0, 0, 0)
GROUPS = [
    # 0 main menu: 2 start, 7 sound, 6 about, 3 help, 4 exit (x<55,y>260 is the footer tap)
    [('EMPTY', Z), ('EMPTY', (166, 20, 200, 36)), ('START', (206, 70, 120, 34)), ('HELP', (206, 190, 120, 34)),
     ('EXIT', (206, 230, 120, 34)), ('EMPTY', Z), ('ABOUT', (206, 150, 120, 34)), ('SOUND', (206, 110, 120, 34)),
     ('EMPTY', Z)],
    # 1 level map (rows repeat +40 px), 5 map area, 9 shop, 10 back (also help/about/volume), 21/22 hint spots
    [('EMPTY', Z), ('EMPTY', (186, 56, 100, 28)), ('ROWL', (150, 56, 28, 28)), ('EMPTY', (186, 56, 100, 28)),
     ('PLAY', (186, 56, 100, 28)), ('EMPTY', (36, 36, 420, 234)), ('EMPTY', (186, 8, 160, 22)),
     ('ARROW', (38, 136, 16, 40)), ('ARROW', (438, 136, 16, 40)), ('SHOP', (456, 200, 72, 30)),
     ('BACK', (456, 272, 72, 28)), ('ROW', (150, 56, 28, 28)), ('EMPTY', Z), ('EMPTY', (186, 56, 100, 28)),
     ('LOCKED', (186, 56, 100, 28)), ('STAR', (294, 60, 20, 20)), ('STAR', (316, 60, 20, 20)),
     ('STAR', (338, 60, 20, 20)), ('EMPTY', (186, 56, 100, 28)), ('EMPTY', Z), ('EMPTY', Z),
     ('EMPTY', (330, 202, 120, 26)), ('EMPTY', (292, 57, 120, 26))],
    # 2 in-game HUD (rects only): 2 weapon, 3 pause, 5 hp bar, 6 grenade icon, 7 refill hp, 8 'x', 9 count
    [('EMPTY', Z), ('EMPTY', Z), ('EMPTY', (396, 4, 66, 34)), ('EMPTY', (466, 4, 62, 34)), ('EMPTY', Z),
     ('EMPTY', (30, 293, 150, 14)), ('EMPTY', (4, 4, 40, 28)), ('EMPTY', (186, 284, 44, 30)),
     ('EMPTY', (40, 4, 40, 28)), ('EMPTY', (74, 10, 42, 16)), ('EMPTY', (10, 40, 150, 26)),
     ('EMPTY', (150, 250, 150, 26)), ('EMPTY', (240, 44, 150, 26)), ('EMPTY', (30, 262, 150, 26)),
     ('TAP', (396, 4, 66, 34))],
    # 3 pause menu: 2 resume, 1 help, 3 main menu
    [('EMPTY', Z), ('HELP', (206, 140, 120, 34)), ('RESUME', (206, 90, 120, 34)), ('MENU', (206, 190, 120, 34))],
    # 4 game over: 1 retry, 2 menu, 3 title board
    [('EMPTY', Z), ('RETRY', (136, 230, 120, 34)), ('MENU', (277, 230, 120, 34)), ('EMPTY', (116, 120, 300, 60))],
    # 5 pass screen (rects only): gauges 1/11, stars 3/4/2, cards 5..10, digit rects 12/13, note 14
    [('EMPTY', Z), ('EMPTY', (30, 40, 220, 44)), ('EMPTY', (420, 44, 36, 36)), ('EMPTY', (320, 44, 36, 36)),
     ('EMPTY', (370, 44, 36, 36))] + [('EMPTY', (22 + 82 * k, 170, 74, 100)) for k in range(6)] +
    [('EMPTY', (30, 92, 220, 44)), ('EMPTY', (104, 43, 144, 38)), ('EMPTY', (104, 95, 144, 38)),
     ('EMPTY', (192, 286, 150, 24))],
    # 6 gun shop: tabs 14/16/17/15, 11 back, 8/9/10 buy/equip/using; (403,30,108,35) is the gold button
    [('EMPTY', Z), ('EMPTY', (300, 100, 100, 30)), ('EMPTY', (300, 100, 100, 30)), ('EMPTY', (300, 100, 100, 30)),
     ('GOLD', (250, 6, 48, 24)), ('EMPTY', (236, 198, 100, 16)), ('ARROW', (90, 140, 16, 40)),
     ('ARROW', (427, 140, 16, 40)), ('BUY', (226, 262, 80, 30)), ('EQUIP', (226, 262, 80, 30)),
     ('USING', (226, 262, 80, 30)), ('BACK', (4, 282, 72, 28)), ('EMPTY', Z), ('EMPTY', (300, 10, 100, 16)),
     ('TAB_HAND', (4, 40, 70, 34)), ('TAB_BOMB', (4, 160, 70, 34)), ('TAB_MACH', (4, 80, 70, 34)),
     ('TAB_SHOT', (4, 120, 70, 34)), ('EMPTY', (300, 100, 100, 30)), ('EMPTY', (206, 92, 120, 24)),
     ('EMPTY', Z), ('EMPTY', Z), ('EMPTY', (310, 264, 120, 26)), ('EMPTY', (310, 264, 120, 26)),
     ('EMPTY', (80, 283, 120, 26))],
    # 7 volume: 1 label, 2 '-', 3 '+', 4 bar origin (sound_open drawn at +1,+1)
    [('EMPTY', Z), ('VOLUME', (200, 112, 130, 28)), ('MINUS', (150, 140, 40, 40)), ('PLUS', (350, 140, 40, 40)),
     ('EMPTY', (200, 150, 131, 20))],
]
o = Out().i32(0, 0).i16(0).i16(len(GROUPS))              # no names
for g in GROUPS:
    o.i16(len(g))
    for act, rect in g:                                  # [2] u.bin animation, [3] action, [4] alt step
        o.i16(0, 0, 0, UI_ACTS.index(act), -1, 0, 0, 0, 0, *rect, 0, 0, 0, 0, 0)
put('data/f.bin', o.b)

# ---------------------------------------------------------------- data.bin (ConfigData)
LEVELS = 21
GROUP = (0, 1, 2, 12, 13, 14, 23)                        # a.bin ids every level loads


def record(**a):
    r = [0] * 32
    for k, v in a.items():
        r[int(k[1:])] = v
    return r


entries = []
for lv in range(LEVELS):
    recs = [record(a0=0, a2=0x0C, a8=266, a9=300, a15=100, a16=100),           # hero: always active, drawn
            record(a0=1, a2=0x04, a16=1, a17=3 if lv == 0 else 1, a20=20, a21=2, a23=2, a25=2,
                   a27=2 if lv == 0 else -1, a29=2 if lv == 0 else -1),          # wave controller
            record(a0=2, a9=170, a15=100, a22=30, a23=-1)]                      # soldier template
    e = Out().i16(0, -1).i32(0).i16(0, len(recs)).i32(*[64 * i for i in range(len(recs) + 1)])
    for r in recs:
        e.i16(*r)
    entries.append(e.b)
h = Out().i8(LEVELS)
h.i32(*offsets(entries)).i16(0, 0, 0, 0).i16(24, 0, 1)               # itemCount 24, objectCount 0, unitCount 1
for lv in range(LEVELS):
    h.i16(len(GROUP), *GROUP)
h.i8(3).i16(0, 0).i8(1, 0, 0).i16(1, 1).i8(1, 0, 0).i16(2, 9).i8(1, 0, 0)   # hero, controller, soldier
d = Out().i32(0).i32(len(h.b)).raw(h.b)
for _ in range(5):
    d.i32(0)
d.i32(sum(map(len, entries)))
for e in entries:
    d.raw(e)
put('data/data.bin', d.b)

# ---------------------------------------------------------------- m.bin, keyArray.bin
m = Out().i32(0, 0).i8(0).i32(0).raw(bytes([LEVELS])).i32(*[8 * i for i in range(LEVELS + 1)])
for _ in range(LEVELS):
    m.i16(0, 0).i8(16, 16, 0, 0)                         # 0 x 0 cells of 16 px, pattern 0, anim 0
m.raw(bytes([1])).i32(0, 3).raw(bytes(3))                # patterns: 0 objects, 0 h, 0 v
m.i8(1).i32(0, 3).raw(bytes(3))                          # animations: 0 objects, 0 pal, 0 anims
put('data/m.bin', m.i32(0).b)                            # objectCount 0 -> one offset
put('keyArray.bin', Out().i16(1).i32(0, 2).i16(0).b)

for name, im in IMAGES.items():
    put(name + '.png', png(im))

# ---------------------------------------------------------------- sounds (silent)
MUSIC = ['fengmian', 'shop', 'gameover', 'sence_1']
SFX = ['gun_shixue', 'button', 'zhuangbei', 'jiesuo', 'enemy_att', 'hand_gun', 'danke', 'bolisui',
       'die_1', 'die_2', 'die_3', 'die_4', 'bomb', 'mach_gun', 'shot_gun', 'buzu']
with tempfile.TemporaryDirectory() as t:
    run = lambda *c: subprocess.run(c, check=True, capture_output=True)
    run('sox', '-D', '-n', '-r', '44100', '-c', '1', '-b', '16', t + '/m.wav', 'trim', '0', '0.5')
    run('sox', '-D', '-n', '-r', '8000', '-c', '1', '-b', '16', t + '/s.wav', 'trim', '0', '0.1')
    run('lame', '--quiet', '-b', '32', '--resample', '44.1', '-m', 'm', t + '/m.wav', t + '/m.mp3')
    run('oggenc', '-Q', '--serial', '1', '-o', t + '/s.ogg', t + '/s.wav')
    for n in MUSIC:
        put('sound/%s.mp3' % n, open(t + '/m.mp3', 'rb').read())
    for n in SFX:
        put('sound/%s.ogg' % n, open(t + '/s.ogg', 'rb').read())
print('%d images, %d sounds written to %s' % (len(IMAGES), len(MUSIC) + len(SFX), os.path.normpath(OUT)))
