#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, res for aapt), makes R with aapt
# and the resource table that Robolectric reads, and builds the JNI stand-in in stubs/native.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/native"
res_args=(-S src/main/res)
pkgs=vn.com.mimenix.clipvn:vn.com.mimenix.projectbase
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res_args[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_" --extra-packages "$pkgs"
# aapt writes Manifest.java for the permissions the manifest declares; a first-commit copy stays.
for f in $(cd "$T/generated-sources/r" && find . -name Manifest.java); do
  if [ -f "src/main/java/$f" ]; then rm "$T/generated-sources/r/$f"; fi
done
if ls stubs/native/*.c >/dev/null 2>&1; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o "$T/native/libgame.so" stubs/native/*.c
fi
