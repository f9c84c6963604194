#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
class path (target/classes), and runs Debian's aapt over the app's res/ and every library's res/:
it writes R.java for the app, an R for each library package (its nested classes extend the app's,
so the library code finds its ids) and target/resources.ap_, the resource package Robolectric reads."""
import glob
import os
import re
import subprocess
import zipfile

APP = 'colombia.ancorp.prestacop'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
T = 'target'
R_DIR = os.path.join(T, 'generated-sources', 'r')


def unpack(aar):
    dest = os.path.join(T, 'aar', os.path.basename(aar)[:-4])
    if os.path.isdir(dest):
        return dest
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(os.path.join(T, 'classes'),
                             [n for n in z.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
    fix_resources(os.path.join(dest, 'res'))
    return dest


def fix_resources(res):
    """aapt v1 rejects a few forms that newer library resources use: rewrite them in the unpacked copy."""
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        else:
            new = new.replace('="@id/', '="@+id/')
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def package_of(aar_dir):
    with open(os.path.join(aar_dir, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def main():
    libs = [unpack(a) for a in sorted(glob.glob(os.path.join(T, 'aars', '*.aar')))]
    os.makedirs(R_DIR, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK, '-S', 'src/main/res']
    for lib in libs:
        if os.path.isdir(os.path.join(lib, 'res')):
            cmd += ['-S', os.path.join(lib, 'res')]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['-J', R_DIR, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)

    app_r = os.path.join(R_DIR, *APP.split('.'), 'R.java')
    with open(app_r, encoding='utf-8') as f:
        text = f.read().replace('public static final class ', 'public static class ')
    with open(app_r, 'w', encoding='utf-8') as f:
        f.write(text)
    kinds = re.findall(r'public static class (\w+) \{', text)
    for pkg in sorted({package_of(lib) for lib in libs} - {APP}):
        body = ''.join(f'    public static class {k} extends {APP}.R.{k} {{}}\n' for k in kinds)
        out = os.path.join(R_DIR, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'w', encoding='utf-8') as f:
            f.write(f'package {pkg};\n\npublic final class R {{\n{body}}}\n')


if __name__ == '__main__':
    main()
