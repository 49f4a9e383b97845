#!/usr/bin/env python3
"""Write a placeholder PNG: one solid shape (circle, square or a horizontal bar a third of its height) in one colour.
Usage: placeholder-png.py OUT.png SIZE COLOUR(#RRGGBB[AA]) [circle|square|bar]
Placeholders stand for the product's missing art; nothing is drawn from it."""
import struct, sys, zlib

out, size, colour = sys.argv[1], int(sys.argv[2]), sys.argv[3].lstrip('#')
shape = sys.argv[4] if len(sys.argv) > 4 else 'circle'
rgba = bytes(int(colour[i:i + 2], 16) for i in range(0, len(colour), 2))
if len(rgba) == 3:
    rgba += b'\xff'
r = size / 2.0

def inside(x, y):
    cx, cy = x + 0.5 - r, y + 0.5 - r
    if shape == 'circle':
        return cx * cx + cy * cy <= (r - 1) ** 2
    if shape == 'bar':
        return abs(cy) <= size / 6
    return True

rows = b''.join(b'\0' + b''.join(rgba if inside(x, y) else b'\0\0\0\0' for x in range(size)) for y in range(size))
def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) \
    + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(png)
