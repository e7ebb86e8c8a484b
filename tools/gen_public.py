#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource res/ defines gets the id com/dorvelin/qs/cn/R.java gives it.
Run from the repo root after adding resources: python3 tools/gen_public.py"""
import os, re, glob
R = 'src/main/java/com/dorvelin/qs/cn/R.java'
ids = {}; t = None
for l in open(R):
    m = re.search(r'class (\w+)', l)
    if m: t = m.group(1)
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', l)
    if m: ids[(t, m.group(1))] = m.group(2)
defined = set()
for d in glob.glob('src/main/res/*'):
    base = os.path.basename(d).split('-')[0]
    for f in glob.glob(d + '/*'):
        name = os.path.basename(f)
        if base == 'values':
            if name == 'public.xml': continue
            txt = open(f, encoding='utf-8').read()
            for m in re.finditer(r'<(string|color|style|dimen|array|string-array|integer|bool|item|declare-styleable|attr)\b[^>]*\bname="([^"]+)"(?:[^>]*\btype="(\w+)")?', txt):
                typ = m.group(1)
                if typ == 'item' and m.group(3): typ = m.group(3)
                if typ == 'string-array': typ = 'array'
                defined.add((typ, m.group(2)))
            for m in re.finditer(r'<attr\b[^>]*\bname="([^"]+)"', txt):
                defined.add(('attr', m.group(1)))
        else:
            defined.add((base, name.split('.')[0]))
        if base == 'layout' or base == 'menu':
            txt = open(f, encoding='utf-8', errors='replace').read()
            for m in re.finditer(r'@\+id/(\w+)', txt):
                defined.add(('id', m.group(1)))
    if base == 'values':
        for f in glob.glob(d + '/*.xml'):
            for m in re.finditer(r'<item\b[^>]*type="id"[^>]*name="(\w+)"|<item\b[^>]*name="(\w+)"[^>]*type="id"', open(f, encoding='utf-8').read()):
                defined.add(('id', m.group(1) or m.group(2)))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Gives each resource the id that com/dorvelin/qs/cn/R.java gives it. -->', '<resources>']
for typ, name in sorted(defined):
    key = (typ, name.replace('.', '_'))
    if key in ids:
        if typ == 'id':
            out.append('    <item type="id" name="%s" />' % name)
        out.append('    <public type="%s" name="%s" id="%s" />' % (typ, name, ids[key]))
out.append('</resources>')
open('src/main/res/values/public.xml', 'w').write('\n'.join(out) + '\n')
print('public.xml:', sum('<public' in l for l in out), 'entries')
