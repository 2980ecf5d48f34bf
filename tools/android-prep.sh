#!/bin/bash
# usage: android-prep.sh TARGET_DIR APP_PACKAGE FRAMEWORK_RES_APK SRC_DIR (the folder holding main/)
# Runs in the app module's generate-sources, after maven-dependency-plugin copied the AARs to
# TARGET/aar-files (compile+runtime) and TARGET/aar-test-files (all scopes). FRAMEWORK_RES_APK is what aapt
# links against (-I): Debian's /usr/share/android-framework-res/framework-res.apk (API 29).
#  1. unzips each AAR's res/ + AndroidManifest.xml into TARGET/aar/<name>/ and rewrites aapt2-only syntax;
#  2. runs Debian aapt: R.java for the app and each library package (-m -J) and a resource apk (-F);
#  3. writes com/android/tools/test_config.properties, which Robolectric's binary resource mode needs;
#  4. unzips the classes of test-only AARs (androidx.test:monitor...) into target/test-classes.
set -euo pipefail
T=$1; PKG=$2; FW=$3; B=$(cd "$4" && pwd); TOOLS=$(cd "$(dirname "$0")" && pwd)
start=$(date +%s.%N)
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$B/main/assets"
rm -rf "$T/aar"; mkdir -p "$T/aar"
RES=(-S "$B/main/res"); EXTRA=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # an R class only for libraries whose R.txt is not empty (others never reference their R): halves javac time
  [ -n "$p" ] && [ "$p" != "$PKG" ] && [ -s "$d/R.txt" ] && EXTRA+=("$p")
done
python3 "$TOOLS/aar-res-fix.py" "$T"/aar/*/res
extra=$(IFS=:; echo "${EXTRA[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" \
  -M "$B/main/AndroidManifest.xml" \
  "${RES[@]}" \
  -A "$B/main/assets" \
  -I "$FW" \
  --extra-packages "$extra" \
  -F "$T/app.ap_"
# aapt writes ~4 MB of javadoc into every R.java: strip it (javac time for R drops several-fold)
python3 - "$T/generated-sources/r" <<'PY'
import os, re, sys
c = re.compile(r'/\*.*?\*/\s*', re.S)
for root, _, names in os.walk(sys.argv[1]):
    for n in names:
        if n == 'R.java':
            f = os.path.join(root, n); t = open(f).read(); open(f, 'w').write(c.sub('', t))
PY
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/app.ap_
android_merged_manifest=$B/main/AndroidManifest.xml
android_merged_assets=$B/main/assets
android_custom_package=$PKG
P
bash "$TOOLS/aar-classes.sh" "$T/aar-test-files" "$T/test-classes" "$T/aar-files"
echo "android-prep: ${#EXTRA[@]} library packages, aapt done ($(printf %.1f "$(echo "$(date +%s.%N) - $start" | bc)")s)"
