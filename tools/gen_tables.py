#!/usr/bin/env python3
"""Writes the four data tables ResourceTables loads (src/main/resources/{chenghao,jineng,renwu,chengjiu}.list)
from the readable sources tools/tables/<name>.tsv.

TSV: '#' lines are comments; the first other line names the table rows in order, each 'name:n'
(number) or 'name:s' (string); every further line is one entry (one column of the table, in id order).
.list: byte R, R kind bytes (1 = short, 2 = string: only kind 2 gets a string slot), byte C, then for
each entry the R values in row order (short big-endian, or u8 length + UTF-8 bytes).
Run from the project root: python3 tools/gen_tables.py"""
import struct

TABLES = ('chenghao', 'jineng', 'renwu', 'chengjiu')


def convert(name):
    lines = [l.rstrip('\n') for l in open('tools/tables/%s.tsv' % name, encoding='utf-8')]
    lines = [l for l in lines if l and not l.startswith('#')]
    kinds = [2 if h.endswith(':s') else 1 for h in lines[0].split('\t')]
    entries = [l.split('\t') for l in lines[1:]]
    assert 0 < len(kinds) < 128 and 0 < len(entries) < 128, name
    out = bytearray(struct.pack('>b', len(kinds)) + bytes(kinds) + struct.pack('>b', len(entries)))
    for i, e in enumerate(entries):
        assert len(e) == len(kinds) and int(e[0]) == i, (name, i, e)
        for kind, v in zip(kinds, e):
            if kind == 1:
                out += struct.pack('>h', int(v))
            else:
                b = v.encode('utf-8')
                assert len(b) < 256, (name, i, v)
                out += bytes([len(b)]) + b
    with open('src/main/resources/%s.list' % name, 'wb') as f:
        f.write(out)


for t in TABLES:
    convert(t)
