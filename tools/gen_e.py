#!/usr/bin/env python3
"""Writes src/main/resources/e (GameCore.loadTable): short N, then N shorts, the initial stageData.
N = 200 covers the fixed slots (44-56: tasks 44-50 with 48-50 kept at +5, 49 the boss-reward
flag, 56 the scene-9 talk flag), quest ids (and +5) and script targets. All start at 0.
Run from the project root: python3 tools/gen_e.py"""
import struct

N = 200
with open('src/main/resources/e', 'wb') as f:
    f.write(struct.pack('>h', N) + struct.pack('>%dh' % N, *([0] * N)))
