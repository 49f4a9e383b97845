#!/usr/bin/env python3
"""Flatten the Android (AAR) dependency tree the way Gradle does, into pom.xml.

Why: Maven cannot resolve these trees itself. Many POMs (material, koin, glide,
constraintlayout...) name AAR dependencies without <type>aar</type>, so Maven looks
for a .jar that does not exist; androidx POMs also carry hard ranges ([2.5.1,2.5.1])
that clash. This script reads seeds (G:A:V lines) from android-deps.txt, downloads the
POMs with mvn, keeps the HIGHEST version of every groupId:artifactId (Gradle's rule),
and writes one flat <dependency> per artifact between the markers
<!-- android-deps:begin --> / <!-- android-deps:end --> of pom.xml: <type>aar</type>
where the POM says packaging aar, and exclusions *:* so Maven adds nothing on its own.
Seed syntax: 'G:A:V' (minimum version), 'G:A:V!' (force exactly V), '-G:A' (drop),
'=G:V' (every artifact of group G at exactly V, like androidx's version-aligned groups;
a forced seed 'G:A:V!' of that group keeps its own V).
Run it again after editing android-deps.txt; the build itself never runs it.
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
SEEDS = os.path.join(ROOT, 'android-deps.txt')
POM = os.path.join(ROOT, 'pom.xml')
EXCLUDE_ALL = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'


def pom_path(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"


def fetch(gavs):
    """Download the missing POMs in one mvn run."""
    missing = sorted({x for x in gavs if not os.path.exists(pom_path(*x))})
    if not missing:
        return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>pom</type>{EXCLUDE_ALL}</dependency>' for g, a, v in missing)
    d = tempfile.mkdtemp()
    with open(f'{d}/pom.xml', 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>'
                f'<version>1</version><dependencies>{deps}</dependencies></project>')
    subprocess.run(['mvn', '-B', '-q', '-f', f'{d}/pom.xml', 'dependency:resolve'], check=True)


def key(v):
    """Rough Maven/Gradle version order: numbers numerically, a qualifier below the release."""
    out = []
    for p in re.split(r'[.\-]', v):
        out.append((1, int(p), '') if p.isdigit() else (0, 0, p.lower()))
    return out + [(0.5, 0, '')]  # release > its alpha/beta/rc


def clean_version(v):
    v = v.strip()
    if v[:1] in '[(':
        v = v[1:].split(',')[0].rstrip('])')
    return v


WARNED = set()


def read_pom(g, a, v):
    t = ET.parse(pom_path(g, a, v)).getroot()
    for e in t.iter():
        e.tag = e.tag.split('}')[-1]
    props = {p.tag: (p.text or '') for p in t.findall('properties/*')}
    props.update({'project.version': v, 'version': v, 'pom.version': v})
    packaging = (t.findtext('packaging') or 'jar').strip()
    deps = []
    for d in t.findall('dependencies/dependency'):
        scope = (d.findtext('scope') or 'compile').strip()
        if scope not in ('compile', 'runtime') or (d.findtext('optional') or '').strip() == 'true':
            continue
        dv = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), d.findtext('version') or '')
        if not dv or '$' in dv:
            if (g, a, d.findtext('artifactId')) in WARNED:
                continue
            WARNED.add((g, a, d.findtext('artifactId')))
            print(f'warning: {g}:{a}:{v} -> {d.findtext("groupId")}:{d.findtext("artifactId")} has no version; skipped',
                  file=sys.stderr)
            continue
        deps.append((d.findtext('groupId').strip(), d.findtext('artifactId').strip(), clean_version(dv)))
    return packaging, deps


def main():
    want, forced, dropped, align = {}, set(), set(), {}
    for line in open(SEEDS):
        line = line.split('#')[0].strip()
        if not line:
            continue
        if line.startswith('='):
            g, v = line[1:].split(':')
            align[g] = v
            continue
        if line.startswith('-'):
            dropped.add(tuple(line[1:].split(':')[:2]))
            continue
        g, a, v = line.split(':')
        if g in align and not v.endswith('!'):
            v = align[g]
        if v.endswith('!'):
            v = v[:-1]
            forced.add((g, a))
        want[(g, a)] = v
    while True:
        fetch([(g, a, v) for (g, a), v in want.items()])
        changed = False
        for (g, a), v in list(want.items()):
            for dg, da, dv in read_pom(g, a, v)[1]:
                ga = (dg, da)
                if ga in forced or ga in dropped:
                    continue
                if dg in align:
                    dv = align[dg]
                if ga not in want or key(dv) > key(want[ga]):
                    want[ga] = dv
                    changed = True
        if not changed:
            break
    lines, naar = [], 0
    for (g, a), v in sorted(want.items()):
        typ = read_pom(g, a, v)[0]
        t = '<type>aar</type>' if typ == 'aar' else ''
        naar += typ == 'aar'
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}{EXCLUDE_ALL}</dependency>')
    text = open(POM).read()
    begin, end = '<!-- android-deps:begin', '<!-- android-deps:end -->'
    i, j = text.index('-->', text.index(begin)) + 3, text.index(end)
    text = text[:i] + '\n' + '\n'.join(lines) + '\n    ' + text[j:]
    open(POM, 'w').write(text)
    print(f'{len(lines)} artifacts ({naar} AARs) written to pom.xml')


if __name__ == '__main__':
    main()
