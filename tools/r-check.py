#!/usr/bin/env python3
"""Lists the R.<type>.<name> fields a package's code uses that target/R.txt lacks.
usage: tools/r-check.py [R.txt] [source dir] [R package]
(defaults: target/R.txt, src/main/java/ch/abacus/android/deepscan, ch.abacus.android.deepscan)"""
import os, re, sys

rtxt = sys.argv[1] if len(sys.argv) > 1 else 'target/R.txt'
src = sys.argv[2] if len(sys.argv) > 2 else 'src/main/java/ch/abacus/android/deepscan'
pkg = sys.argv[3] if len(sys.argv) > 3 else 'ch.abacus.android.deepscan'
have = set()
for line in open(rtxt):
    p = line.split()
    if len(p) >= 3:
        have.add((p[1], p[2]))
ref = re.compile(r'(?<![\w])((?:\w+\.)*R)\.(\w+)\.(\w+)')
missing = {}
for root, _, files in os.walk(src):
    for f in files:
        if not f.endswith(('.kt', '.java')):
            continue
        path = os.path.join(root, f)
        text = open(path, encoding='utf-8').read()
        own = re.search(r'^import\s+' + re.escape(pkg) + r'\.R\b', text, re.M) or \
            re.search(r'^package\s+' + re.escape(pkg) + r'\s*;?\s*$', text, re.M)
        for m in ref.finditer(text):
            prefix, typ, name = m.groups()
            if prefix != pkg + '.R' and not (prefix == 'R' and own):
                continue
            if (typ, name) not in have:
                line = text.count('\n', 0, m.start()) + 1
                missing.setdefault((typ, name), []).append('%s:%d' % (os.path.relpath(path, src), line))
for (typ, name), uses in sorted(missing.items()):
    print('%s.%s\t%s' % (typ, name, ' '.join(uses[:3]) + (' ...' if len(uses) > 3 else '')))
print('%d missing' % len(missing), file=sys.stderr)
sys.exit(1 if missing else 0)
