#!/usr/bin/env bash
# Prepare Android library (AAR) dependencies and app resources for a Maven build:
#  1. unpack every AAR copied by maven-dependency-plugin into target/aars/{main,test}
#  2. put each main AAR's classes.jar (+ libs/*.jar) into target/classes, test-only AARs into target/test-classes
#  3. patch AAR res/ so Debian's Android-10 aapt (v1) accepts it
#  4. run aapt: resources apk for Robolectric + R.java for the app and for every library with resources
# usage: android-res.sh BASEDIR BUILD_DIR [MANIFEST] [RES_DIR] [ASSETS_DIR]
set -euo pipefail
BASE=$1; OUT=$2
MANIFEST=${3:-$BASE/AndroidManifest.xml}; RES=${4:-$BASE/res}; ASSETS=${5:-$BASE/assets}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

A=$OUT/android; GEN=$OUT/generated-sources/aapt; APK=$A/resources.ap_; STAMP=$A/.stamp
mkdir -p "$A" "$GEN" "$OUT/classes" "$OUT/test-classes"
# Up to date? The stamp holds the list of copied AARs; any other input newer than the stamp also triggers a rerun.
sig=$(ls -1 "$OUT/aars/main" "$OUT/aars/test" 2>/dev/null | cksum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$sig" ] && [ -f "$APK" ] && [ -f "$OUT/classes/.aar-classes" ] \
   && [ -z "$(find "$0" "$MANIFEST" "$RES" $( [ -d "$ASSETS" ] && echo "$ASSETS") -newer "$STAMP" -print -quit)" ]; then
  echo "android-res: up to date"; exit 0
fi
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" != "$sig" ]; then
  # the AAR set changed: drop classes unpacked from the old set (javac then rebuilds the app classes)
  rm -rf "$OUT/classes" "$OUT/test-classes" "$OUT/maven-status"; mkdir -p "$OUT/classes" "$OUT/test-classes"
fi
rm -rf "$A/aar" "$A/aar-test" "$GEN"; mkdir -p "$A/aar" "$GEN"

resargs=(-S "$RES"); rlibs=()
shopt -s nullglob
for f in "$OUT"/aars/main/*.aar; do
  n=$(basename "$f" .aar); d=$A/aar/$n
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$OUT/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows framework resources up to API 29 only: drop resource dirs qualified -v30 and above
    for q in "$d"/res/*-v[0-9]*; do v=${q##*-v}; [ "$v" -gt 29 ] && rm -rf "$q"; done
    resargs+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && rlibs+=("$n")
done
for f in "$OUT"/aars/test/*.aar; do   # test-scope AARs (e.g. androidx.test:monitor pulled by Robolectric)
  n=$(basename "$f"); [ -f "$OUT/aars/main/$n" ] && continue
  d=$A/aar-test/${n%.aar}; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$OUT/test-classes"; done
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
touch "$OUT/classes/.aar-classes"

# aapt v1 rejects some things that AAPT2-built AARs contain; rewrite them equivalently:
#  - <attr name="android:x" format="..."/> inside declare-styleable (redefines a framework attr)
#  - <id name="x"/> (aapt2 shorthand)            -> <item type="id" name="x"/>
#  - <dimen name="x">30%</dimen> (fraction)      -> <item type="dimen" name="x">30%</item>
#  - "@id/x" used before its "@+id/x" in a file  -> "@+id/x"
find "$A/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
find "$A/aar" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +

assets=(); [ -d "$ASSETS" ] && assets=(-A "$ASSETS")
# R.java for the app package, R.txt (all symbols with their final ids) and the resources apk
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${resargs[@]}" "${assets[@]}" \
  -I "$FW" -J "$GEN" --output-text-symbols "$A" -F "$APK"

# R.java for each library package, AGP-style: only the symbols in the library's own R.txt, with the app's final
# ids (aapt's --extra-packages would give each library a full copy of every symbol: 60 MB of source, +12 s javac)
rm -rf "$A/rtxt"; mkdir -p "$A/rtxt"
for n in "${rlibs[@]}"; do   # group R.txt files by package name (two AARs may share one)
  d=$A/aar/$n; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  cat "$d/R.txt" >> "$A/rtxt/$pkg"
done
# the streaming SDK's R (com.privilin.hmcp.R): its strings are in the app's res/
grep '^int string ' "$A/R.txt" > "$A/rtxt/com.privilin.hmcp"
for t in "$A"/rtxt/*; do
  pkg=$(basename "$t"); out=$GEN/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk 'NR == FNR { key = $2 " " $3; val[key] = $0; next }
       { key = $2 " " $3; if ((key in val) && !seen[key]++) print val[key] }' "$A/R.txt" "$t" | sort -s -k2,2 |
  awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";"; print "public final class R {"; print "  private R() {}" }
    $2 != t { if (t != "") print "  }"; t = $2; print "  public static final class " t " {"; print "    private " t "() {}" }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "    public static final int[] " $3 " = " v ";"; next }
    { print "    public static final int " $3 " = " $4 ";" }
    END { if (t != "") print "  }"; print "}" }' > "$out"
done
echo "$sig" > "$STAMP"
echo "android-res: $((${#resargs[@]} / 2)) res dirs, R.java for the app + $(ls "$A/rtxt" | wc -l) library packages -> $APK"
