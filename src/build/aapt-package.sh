#!/bin/bash
# aapt-package.sh BASEDIR BUILD_DIR EXTRA_PACKAGES
# Unpacks each BUILD_DIR/aars/*.aar into BUILD_DIR/aar/<name>/, then compiles src/main/res plus every
# AAR's res/ into BUILD_DIR/resources.ap_ (assets included) and writes R.java for the app package,
# EXTRA_PACKAGES and every AAR's package (from its AndroidManifest.xml) to BUILD_DIR/generated-sources/r.
set -euo pipefail
base=$1; out=$2; pkgs=$3
res=(-S "$base/src/main/res")
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d="$out/aar/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
mkdir -p "$out/generated-sources/r"
exec aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
