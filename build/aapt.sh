#!/usr/bin/env bash
# Generates R.java (app + every AAR package that has resources) and the
# resource APK Robolectric loads. Called by exec-maven-plugin in generate-sources.
#   $1 = project basedir, $2 = project build directory, $3 = app manifest
set -euo pipefail
BASE="$1"; OUT="$2"; MANIFEST="$3"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AARS="$OUT/aar/main"
RES_ARGS=(-S "$BASE/src/main/res")          # app resources first = highest priority
PKGS=()
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
# the code also names the same resources as com.bytesflow.musicvideoplus.duoshan.R and com.cytelix.core.R
PKGS+=(com.bytesflow.musicvideoplus.duoshan com.cytelix.core)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
STAMP="$OUT/robolectric/aapt.stamp"
if [ -f "$STAMP" ] && [ -f "$OUT/robolectric/resources.ap_" ] && \
   [ -z "$(find "$BASE/src/main/res" "$MANIFEST" "$OUT/aar/unpacked.txt" "$0" ${ASSETS[1]:+"${ASSETS[1]}"} -newer "$STAMP" | head -1)" ]; then
  exit 0
fi
TMP="$OUT/robolectric/r-tmp"
rm -rf "$TMP"; mkdir -p "$TMP" "$OUT/generated-sources/r" "$OUT/robolectric"
CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$MANIFEST"
  -I "$FRAMEWORK"
  "${RES_ARGS[@]}" "${ASSETS[@]}"
  -J "$TMP"
  --extra-packages "$EXTRA"
  -F "$OUT/robolectric/resources.ap_")
printf '%q ' "${CMD[@]}" > "$OUT/robolectric/aapt-cmd.txt"
"${CMD[@]}"
# replace only R.java files that changed, so javac/kotlinc up-to-date checks keep working
(cd "$TMP" && find . -name R.java) | while read -r f; do
  cmp -s "$TMP/$f" "$OUT/generated-sources/r/$f" || { mkdir -p "$(dirname "$OUT/generated-sources/r/$f")"; cp "$TMP/$f" "$OUT/generated-sources/r/$f"; }
done
rm -rf "$TMP"
touch "$STAMP"
