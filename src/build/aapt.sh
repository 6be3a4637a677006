#!/usr/bin/env bash
# Unpacks each AAR that Maven listed in target/aars.txt: its classes (and libs/*.jar) go into
# target/classes, its res/ to aapt. Debian's aapt then makes R for the app and every library
# package, and target/resources.ap_ (the resource APK that Robolectric reads).
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=(-S src/main/res)
pkgs=()
while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  dir="$out/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done < <(tr ":" "\n" < "$out/aars.txt")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
