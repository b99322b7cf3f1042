#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt (1) and makes the R classes.

usage: aapt_package.py TARGET_DIR AAR_MAIN_DIR
  TARGET_DIR/aapt/resources.ap_           the compiled resources Robolectric loads
  TARGET_DIR/generated-sources/aapt       R.java for every AAR package with resources; for com.example the
                                          checked-in src/main/java/com/example/R.java takes the place of aapt's
                                          (res/values/public.xml pins the same ids), and BuildConfig.java joins it
AAR res folders are staged in TARGET_DIR/aapt/lib-res with two rewrites aapt 1 needs: aapt2-style
<id name="x"/> becomes <item type="id" name="x"/>, and android: attributes that the API 29
framework-res.apk does not know are dropped (logged in TARGET_DIR/aapt/dropped.txt), from the library
values and from a staged copy of the manifest (Robolectric reads the manifest itself).
"""
import os, re, shutil, subprocess, sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
target, aars = sys.argv[1], sys.argv[2]
out = os.path.join(target, "aapt")
gen = os.path.join(target, "generated-sources", "aapt")
staged = os.path.join(out, "lib-res")
shutil.rmtree(out, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(staged)
os.makedirs(gen)

dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
known = set(re.findall(r"android:attr/(\w+)", dump))
attr = re.compile(r'\s*<attr name="android:(\w+)"\s*/>\s*\n?')
dropped, res_dirs, packages = [], [], []
for group in sorted(os.listdir(aars)):
    for art in sorted(os.listdir(os.path.join(aars, group))):
        src = os.path.join(aars, group, art)
        res = os.path.join(src, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        dest = os.path.join(staged, f"{group}_{art}")
        shutil.copytree(res, dest)
        for folder, _, files in os.walk(dest):
            for name in files:
                if not name.endswith(".xml") or not os.path.basename(folder).startswith("values"):
                    continue
                path = os.path.join(folder, name)
                text = open(path, encoding="utf-8").read()
                new = re.sub(r"<id name=", '<item type="id" name=', text)
                new = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", new)
                def keep(m):
                    if m.group(1) in known:
                        return m.group(0)
                    dropped.append(f"{path}: android:{m.group(1)}")
                    return "\n"
                new = attr.sub(keep, new)
                if new != text:
                    open(path, "w", encoding="utf-8").write(new)
        res_dirs.append(dest)
        rtxt = os.path.join(src, "R.txt")
        manifest = os.path.join(src, "AndroidManifest.xml")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0 and os.path.exists(manifest):
            pkg = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if pkg and pkg.group(1) not in packages and pkg.group(1) != "com.example":
                packages.append(pkg.group(1))

manifest = open("src/main/AndroidManifest.xml", encoding="utf-8").read()
for name in re.findall(r'android:(\w+)=', manifest):
    if name not in known:
        dropped.append(f"AndroidManifest.xml: android:{name}")
        manifest = re.sub(r'\s*android:%s="[^"]*"' % name, "", manifest)
open(os.path.join(out, "AndroidManifest.xml"), "w", encoding="utf-8").write(manifest)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(out, "AndroidManifest.xml"),
       "-S", "src/main/res", "-I", FRAMEWORK, "-F", os.path.join(out, "resources.ap_"), "-J", gen,
       "--output-text-symbols", out]
for d in res_dirs:
    cmd += ["-S", d]
if packages:
    cmd += ["--extra-packages", ":".join(packages)]
open(os.path.join(out, "aapt-command.txt"), "w").write(" ".join(cmd) + "\n")
open(os.path.join(out, "dropped.txt"), "w").write("".join(d + "\n" for d in dropped))
rc = subprocess.run(cmd).returncode
if rc == 0:
    for name in ("R.java", "BuildConfig.java"):
        shutil.copy(os.path.join("src", "main", "java", "com", "example", name), os.path.join(gen, "com", "example", name))
sys.exit(rc)
