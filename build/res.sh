#!/usr/bin/env bash
# Android resource step of the Maven build (called from pom.xml at generate-sources, after the AARs are copied):
# R.java for the app and for every library package by Debian's aapt, the binary resources Robolectric reads,
# the merged assets, and the classes of each AAR put where javac and surefire see them.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
res=(-S "$top/src/main/res")
pkgs=()
rm -rf "$out/merged-assets" "$out/generated-sources/r"
mkdir -p "$out/merged-assets" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
for f in "$out"/aar-files/*.aar; do
  aar="$out/aars/$(basename "$f" .aar)"
  [ -d "$aar" ] || { mkdir -p "$aar"; unzip -qo "$f" -d "$aar"; }
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  [ -d "$aar/assets" ] && cp -r "$aar/assets/." "$out/merged-assets/"
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
done
[ -d "$top/src/main/assets" ] && cp -r "$top/src/main/assets/." "$out/merged-assets/"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -A "$out/merged-assets" \
  -I "$fw" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$out/merged-assets
android_custom_package=br.com.pelratix.bim
PROPS
