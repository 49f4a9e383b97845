#!/usr/bin/env python3
"""Mirror src/main/java into target/src-main, leaving out what build-excludes.txt names.
Usage: sources.py SRC OUT EXCLUDES
Each line of EXCLUDES is a path under SRC or a glob (fnmatch; '**' not special); '#' starts a comment.
The list only ever shrinks: each part comes off it once it compiles. Files are hard-linked, so an
edit under src/ shows at once; a file no longer wanted is removed from OUT.
"""
import fnmatch, os, shutil, sys

src, out, excl = sys.argv[1:4]
patterns = []
if os.path.exists(excl):
    for line in open(excl):
        line = line.split('#')[0].strip()
        if line:
            patterns.append(line.rstrip('/'))

def excluded(rel):
    return any(rel == p or rel.startswith(p + '/') or fnmatch.fnmatch(rel, p) for p in patterns)

keep, left_out = set(), 0
for root, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), src)
        if excluded(rel):
            left_out += 1
            continue
        keep.add(rel)
        dst = os.path.join(out, rel)
        s = os.path.join(src, rel)
        if os.path.exists(dst) and os.path.samefile(s, dst):
            continue
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        if os.path.lexists(dst):
            os.remove(dst)
        try:
            os.link(s, dst)
        except OSError:
            shutil.copy2(s, dst)
for root, _, files in os.walk(out):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), out)
        if rel not in keep:
            os.remove(os.path.join(root, f))
print(f'sources.py: {len(keep)} files to compile, {left_out} left out by {excl}')
