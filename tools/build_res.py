#!/usr/bin/env python3
"""Builds the Android resource table of the project with Debian's aapt (v1) for the Maven build.

usage: python3 tools/build_res.py AAR_DIR OUT_DIR

AAR_DIR holds one sub-folder per AAR dependency with the .aar inside (AAR_DIR/*/*.aar). The script
  1. takes res/ out of each AAR (its package from its AndroidManifest.xml) and makes it digestible by aapt v1 and its
     API-29 framework (aapt2-only syntax rewritten, framework attrs newer than API 29 dropped),
  2. runs one `aapt package` over src/main/AndroidManifest.xml, src/main/res (first, so it wins) and each
     AAR's res (overlays), src/main/assets if present, writing OUT_DIR/res.ap_ and, in OUT_DIR/gen, the R.java
     of every AAR package that has resources,
  3. puts the dropped attrs (android:lStar) back into the generated R.styleable arrays,
  4. removes the generated R.java of com.melrovan.zhfx.en.gp and com.evlaLin.mediation (the committed ones
     are compiled) and checks that the table gives every id of the committed R.java files,
  5. writes OUT_DIR/test_config.properties for Robolectric.
Needs python3, aapt and android-framework-res (apt-get install aapt android-framework-res).
"""
import os, re, shutil, subprocess, sys, zipfile

FW = '/usr/share/android-framework-res/framework-res.apk'
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')
APP_PACKAGE = 'com.melrovan.zhfx.en.gp'
COMMITTED_R = ['com/evlaLin/mediation/R.java', 'com/melrovan/zhfx/en/gp/R.java']
# android.R.attr values of attrs newer than aapt's API-29 framework (android-all 15) that AAR styleables use
NEW_FW_ATTRS = {'lStar': 0x01010647}


def fail(msg):
    sys.exit(f'build_res: ERROR: {msg}')


def framework_public():
    """Names 'android:type/name' that the API-29 framework makes public."""
    r = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True)
    if r.returncode:
        fail(f'aapt dump resources {FW} failed: {r.stderr.strip()}')
    return {n for n, fl in re.findall(r'spec resource 0x[0-9a-f]+ (android:\w+/[\w.]+): flags=(0x[0-9a-f]+)', r.stdout)
            if int(fl, 16) & 0x40000000}


class Fixer:
    """Rewrites an AAR's res (made for aapt2) so that aapt v1 takes it."""

    def __init__(self, public):
        self.public = public
        self.macros = {}
        self.dropped_styleable_attrs = set()  # (styleable, attr)

    def known(self, attr):
        return f'android:attr/{attr}' in self.public

    def expand(self, t, depth=0):
        if depth > 10 or '@macro/' not in t:
            return t
        return self.expand(re.sub(r'@macro/([\w.]+)', lambda m: self.macros.get(m.group(1), m.group(0)), t), depth + 1)

    def values(self, t):
        t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id\s+name="([^"]+)"\s*>[^<]*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', t, flags=re.S)
        t = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        t = self.expand(t)

        def styleable(m):
            name, seen, out = m.group(1), set(), []
            for a in re.finditer(r'<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>|<!--.*?-->|\s+', m.group(2), re.S):
                s = a.group(0)
                n = re.search(r'name="([^"]+)"', s)
                if n and s.startswith('<attr'):
                    n = n.group(1)
                    if n in seen:
                        continue
                    seen.add(n)
                    if n.startswith('android:'):
                        if not self.known(n[8:]):
                            self.dropped_styleable_attrs.add((name, n[8:]))
                            continue
                        s = re.sub(r'\s*format="[^"]*"', '', s)
                out.append(s)
            return f'<declare-styleable name="{name}">' + ''.join(out) + '</declare-styleable>'

        t = re.sub(r'<declare-styleable\s+name="([^"]+)"\s*>(.*?)</declare-styleable>', styleable, t, flags=re.S)
        # style items naming framework attrs newer than API 29
        return re.sub(r'\s*<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)',
                      lambda m: m.group(0) if self.known(m.group(1)) else '', t, flags=re.S)

    def xml(self, t):
        t = self.expand(t)
        return re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if self.known(m.group(1)) else '', t)


def api_level(path):
    m = re.match(r'res/[^/]*-v(\d+)/', path)
    return int(m.group(1)) if m else 0


def unpack(aar_dir, work, fixer):
    """Writes the fixed res of each AAR to WORK/<aar name>/res; returns [(res_dir, package)] of the AARs with res."""
    aars = sorted(os.path.join(aar_dir, d, f) for d in os.listdir(aar_dir) if os.path.isdir(os.path.join(aar_dir, d))
                  for f in os.listdir(os.path.join(aar_dir, d)) if f.endswith('.aar'))
    if not aars:
        fail(f'no AAR_DIR/*/*.aar in {aar_dir}')
    zips = [(os.path.basename(a)[:-4], zipfile.ZipFile(a)) for a in aars]
    for _, z in zips:  # macros first: any library may use another one's
        for n in z.namelist():
            if re.match(r'res/values[^/]*/[^/]+\.xml$', n):
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', z.read(n).decode('utf-8'), re.S):
                    fixer.macros[m.group(1)] = m.group(2).strip()
    libs = []
    for name, z in zips:
        # folders for API 30+ (-v30 ...) hold new-API values only; the lower qualifiers serve instead
        files = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/') and api_level(n) < 30]
        if not files:
            continue
        man = z.read('AndroidManifest.xml').decode('utf-8')
        m = re.search(r'package="([^"]+)"', man)
        if not m:
            fail(f'{name}: no package in AndroidManifest.xml')
        base = os.path.join(work, name)
        refs, defined = set(), set()
        for n in files:
            data = z.read(n)
            out = os.path.join(base, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if n.endswith('.xml'):
                t = data.decode('utf-8')
                t = fixer.values(t) if n.split('/')[1].startswith('values') else fixer.xml(t)
                refs.update(re.findall(r'"@id/([\w.]+)"', t))
                defined.update(re.findall(r'<item type="id" name="([^"]+)"', t))
                data = t.encode('utf-8')
            with open(out, 'wb') as f:
                f.write(data)
        if refs - defined:  # aapt v1 wants an id defined before `@id/x` uses it
            os.makedirs(os.path.join(base, 'res/values'), exist_ok=True)
            with open(os.path.join(base, 'res/values/zz_aapt1_ids.xml'), 'w') as f:
                f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
                        ''.join(f'  <item type="id" name="{i}"/>\n' for i in sorted(refs - defined)) + '</resources>\n')
        libs.append((os.path.join(base, 'res'), m.group(1)))
    return libs


def patch_r(gen, dropped):
    """Puts framework attrs dropped from <declare-styleable>s back into every generated R.styleable."""
    todo = {}
    for st, a in dropped:
        if a not in NEW_FW_ATTRS:
            print(f'build_res: warning: R.styleable.{st}_android_{a} left out (attr not in NEW_FW_ATTRS)')
            continue
        todo.setdefault(st, set()).add(a)
    for d, _, fs in os.walk(gen):
        for f in fs:
            p = os.path.join(d, f)
            s = re.sub(r'\n\s*/\*.*?\*/|\n\s*(?=\n)', '', open(p).read(), flags=re.S)  # docs out: a fifth of the size
            for st, attrs in todo.items():
                arr = r'(public static (?:final )?int\[\] %s = \{)([^}]*)(\};)' % re.escape(st)
                for a in sorted(attrs):
                    m = re.search(arr, s)
                    if not m:
                        break
                    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
                    pos = sum(1 for i in ids if i < NEW_FW_ATTRS[a])
                    ids.insert(pos, NEW_FW_ATTRS[a])
                    s = re.sub(r'(public static (?:final )?int %s_\w+ ?= ?)(\d+);' % re.escape(st),
                               lambda mm: f'{mm.group(1)}{int(mm.group(2)) + (int(mm.group(2)) >= pos)};', s)
                    s = re.sub(arr, lambda mm: mm.group(1) + ', '.join('0x%08x' % i for i in ids) + mm.group(3)
                               + f'\n        public static int {st}_android_{a} = {pos};', s)
            open(p, 'w').write(s)


def committed_ids():
    ids = {}
    for rel in COMMITTED_R:
        typ = None
        for line in open(os.path.join(ROOT, 'src/main/java', rel)):
            m = re.search(r'class (\w+) \{', line)
            if m and m.group(1) != 'R':
                typ = m.group(1)
            m = re.search(r'public static int (\w+) = (\d+);', line)
            if m:
                ids[(typ, m.group(1))] = int(m.group(2))
    return ids


def main():
    if len(sys.argv) != 3:
        sys.exit(__doc__)
    aar_dir, out = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
    if not shutil.which('aapt') or not os.path.isfile(FW):
        fail('aapt or the framework (/usr/share/android-framework-res) is missing: apt-get install aapt android-framework-res')
    if not os.path.isdir(aar_dir):
        fail(f'AAR_DIR {aar_dir} is not a folder')
    work, gen, apk = os.path.join(out, 'aar-res'), os.path.join(out, 'gen'), os.path.join(out, 'res.ap_')
    for d in (work, gen):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    fixer = Fixer(framework_public())
    libs = unpack(aar_dir, work, fixer)
    packages = sorted({p for _, p in libs} - {APP_PACKAGE})
    cmd = ['aapt', 'package', '-f', '-M', MANIFEST, '-S', RES]
    for res, _ in libs:
        cmd += ['-S', res]
    cmd += ['--auto-add-overlay', '-I', FW, '-m', '-J', gen, '--non-constant-id', '-F', apk]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    r = subprocess.run(cmd, capture_output=True, text=True)
    with open(os.path.join(out, 'aapt.log'), 'w') as f:
        f.write(' '.join(cmd) + '\n' + r.stdout + r.stderr)
    if r.returncode or not os.path.isfile(apk):
        print(r.stderr, file=sys.stderr)
        fail(f'aapt package failed (exit {r.returncode}); command and output in {out}/aapt.log')
    patch_r(gen, fixer.dropped_styleable_attrs)
    for rel in COMMITTED_R:
        p = os.path.join(gen, rel)
        if os.path.exists(p):
            os.remove(p)
        d = os.path.dirname(p)
        while d != gen and os.path.isdir(d) and not os.listdir(d):
            os.rmdir(d)
            d = os.path.dirname(d)
    dump = subprocess.run(['aapt', 'dump', 'resources', apk], capture_output=True, text=True).stdout
    got = {(t, n.replace('.', '_')): int(i, 16) for i, t, n in re.findall(r'spec resource (0x[0-9a-f]+) [\w.]+:(\w+)/([\w.]+):', dump)}
    want = committed_ids()
    bad = [f'{t}/{n}: committed 0x{v:08x}, table {"0x%08x" % got[(t, n)] if (t, n) in got else "missing"}'
           for (t, n), v in sorted(want.items()) if got.get((t, n)) != v]
    if bad:
        fail(f'{len(bad)} committed R ids differ from the resource table (src/main/res/values/public.xml pins them):\n  '
             + '\n  '.join(bad))
    with open(os.path.join(out, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={MANIFEST}\nandroid_custom_package={APP_PACKAGE}\n')
    print(f'build_res: {len(libs)} AAR res folders, {len(packages)} R packages, {len(want)} committed ids match; '
          f'output in {out}')


if __name__ == '__main__':
    main()
