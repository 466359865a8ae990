#!/usr/bin/env python3
"""Writes src/main/resources/s.bin (GameUtils.loadMusic): int N, N int offsets (from the end of
the table), then the data; track t is the bytes from offsets[t] to offsets[t+1], so N = tracks + 1.
Each track is a short format-0 Standard MIDI File of two 4/4 bars that loops cleanly.
Run from the project root: python3 tools/gen_music.py"""
import struct

# (tempo bpm, melody program, melody as (note, eighths), bass notes one per half bar)
TRACKS = [
    (120, 73, [(72, 2), (76, 2), (79, 2), (76, 2), (77, 2), (81, 2), (79, 4)], [48, 55, 53, 55]),  # 0: scenes
    (90, 48, [(67, 2), (69, 2), (72, 2), (74, 2), (76, 3), (74, 1), (72, 2), (69, 2)], [43, 48, 45, 43]),  # 1: scene 291
    (150, 81, [(69, 1), (69, 1), (72, 1), (69, 1), (76, 2), (74, 1), (72, 1),
               (71, 2), (72, 2), (74, 2), (71, 2)], [45, 45, 40, 40]),  # 2: scenes 275-287
]
TPQ = 96

def vlq(n):
    out = [n & 0x7F]
    while n > 127:
        n >>= 7
        out.insert(0, (n & 0x7F) | 0x80)
    return bytes(out)

def smf(bpm, prog, melody, bass):
    ev = []  # (tick, order, bytes): note-offs sort before note-ons at the same tick
    t = 0
    for note, eighths in melody:
        ev += [(t, 1, bytes([0x90, note, 100])), (t + eighths * TPQ // 2, 0, bytes([0x80, note, 0]))]
        t += eighths * TPQ // 2
    for i, note in enumerate(bass):
        ev += [(i * 2 * TPQ, 1, bytes([0x91, note, 80])), ((i + 1) * 2 * TPQ, 0, bytes([0x81, note, 0]))]
    end = max(t, len(bass) * 2 * TPQ)
    body, last = b'\x00\xff\x51\x03' + (60000000 // bpm).to_bytes(3, 'big'), 0
    body += b'\x00' + bytes([0xC0, prog]) + b'\x00' + bytes([0xC1, 32])
    for tick, _, data in sorted(ev):
        body += vlq(tick - last) + data
        last = tick
    body += vlq(end - last) + b'\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, TPQ) + b'MTrk' + struct.pack('>I', len(body)) + body

data = [smf(*t) for t in TRACKS]
offsets = [0]
for d in data:
    offsets.append(offsets[-1] + len(d))
with open('src/main/resources/s.bin', 'wb') as f:
    f.write(struct.pack('>i', len(offsets)) + b''.join(struct.pack('>i', o) for o in offsets) + b''.join(data))
print('s.bin: %d tracks, %d bytes' % (len(data), sum(map(len, data))))
