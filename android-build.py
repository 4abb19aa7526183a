#!/usr/bin/env python3
"""Android build steps that Maven has no plug-in for, run by the pom at generate-sources.

Maven puts no AAR on a class path: each AAR's classes.jar and libs/*.jar are unpacked into
target/classes (test-only AARs into target/test-classes). Debian's aapt then makes R for the app
and for every AAR with resources, and packs the resources and assets into target/resources.ap_,
which Robolectric reads through com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, zipfile

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def aars(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack(aar, classes_dir):
    out = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
    shutil.rmtree(out, ignore_errors=True)
    zipfile.ZipFile(aar).extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return out


main = aars("aars-main.txt")
res_dirs, packages = [], []
for aar in main:
    out = unpack(aar, os.path.join(TARGET, "classes"))
    if glob.glob(os.path.join(out, "res", "*")):
        res_dirs += ["-S", os.path.join(out, "res")]
        with open(os.path.join(out, "AndroidManifest.xml")) as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
for aar in set(aars("aars-all.txt")) - set(main):
    unpack(aar, os.path.join(TARGET, "test-classes"))

generated = os.path.join(TARGET, "generated-sources", "r")
os.makedirs(generated, exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", *res_dirs,
                "--extra-packages", ":".join(packages), "-A", "src/main/assets",
                "-I", FRAMEWORK, "-J", generated, "-F", os.path.join(TARGET, "resources.ap_")],
               check=True)

config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
    f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(TARGET, "resources.ap_")))
    f.write("android_custom_package=au.com.elravik.checkin\n")
