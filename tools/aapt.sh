#!/bin/bash
# Run by Maven in generate-sources (exec-maven-plugin), after dependency:copy-dependencies
# copied every AAR (all scopes) to target/aar-files/. Needs aapt (Debian), unzip, python3.
#  1. unzips each new AAR to target/aars/<name>/, rewrites its res/ for aapt 1
#     (tools/aapt1-compat.py), and unzips its classes.jar + libs/*.jar into target/classes,
#     which heads both the compile and the test class path;
#  2. aapt 1 compiles src/main/res (rewritten copy) + every AAR res/ into target/resources.ap_ (the apk
#     Robolectric loads) and R.java for the app package and the extra package(s);
#  3. tools/lib-r.py writes each AAR package's R.java from its R.txt (ids from target/R.txt).
set -euo pipefail
FRAMEWORK=$1      # framework resources to link against (-I)
EXTRA=$2          # extra R packages of the app, colon-separated
T=${3:-target}     # build output folder
mkdir -p $T/classes $T/generated-sources/r $T/aars
for a in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$a" .aar)
  [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
  rm -rf "$d"; unzip -qo "$a" -d "$d"; rm -rf "$d/jni" "$d"/res/navigation*  # aapt 1 knows no navigation graphs
  [ -d "$d/res" ] && python3 tools/aapt1-compat.py "$d/res"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
done
# the app's own res/ too may hold AAPT2-only syntax: compile a rewritten copy
rm -rf $T/app-res; cp -r src/main/res $T/app-res; python3 tools/aapt1-compat.py $T/app-res
res=()
for d in $T/aars/*/; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S $T/app-res "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_ --output-text-symbols $T
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
python3 tools/lib-r.py $T/R.txt $T/aars $T/generated-sources/r "$APP_PKG:$EXTRA"
