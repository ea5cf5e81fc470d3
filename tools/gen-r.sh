#!/usr/bin/env bash
# Unpacks the androidx .aar libraries (classes into target/classes, res/ and manifest kept for aapt)
# and generates R with Debian's aapt, plus the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r"
res_args=()
pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || unzip -q -o "$aar" AndroidManifest.xml -d "$dir"
    if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
      unzip -q -o -p "$aar" classes.jar > "$dir/classes.jar"
      (cd "$T/classes" && unzip -qq -o "../aar-res/$name/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
    fi
    # this aapt rejects <id name="x"/> in values: write it as an item
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/shogi24.ap_"
