#!/usr/bin/env bash
# Makes R.java for the app, the extra packages and every library package with Debian aapt (one call), the
# resource package, and the test_config.properties through which Robolectric reads them.
# usage: aapt.sh MAIN_DIR TARGET_DIR APP_PACKAGE [EXTRA_PACKAGE ...]
set -euo pipefail
main=$1; target=$2; pkg=$3; shift 3
here=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aapt
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/libres" "$work/assets" "$target/generated-sources/r" "$target/generated-test-resources/robolectric/com/android/tools"

# framework attributes this aapt knows; library attributes of later APIs are filtered against it
aapt dump resources "$framework" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$work/framework-attrs.txt"

extra=($*)
res_args=()
for dir in $(ls -d "$target"/aar/*/x 2>/dev/null | sort); do
  name=$(basename "$(dirname "$dir")")
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$work/libres/$name"
    perl "$here/aapt1-compat.pl" "$work/framework-attrs.txt" "$work/libres/$name"
    res_args+=(-S "$work/libres/$name")
  fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$work/assets/"; fi
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra+=("$p")
  fi
done
if [ -d "$main/assets" ]; then cp -r "$main/assets/." "$work/assets/"; fi
cp "$main/AndroidManifest.xml" "$work/AndroidManifest.xml"
packages=$(printf '%s\n' "${extra[@]}" | grep -vx "$pkg" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay \
  -M "$work/AndroidManifest.xml" \
  -S "$main/res" "${res_args[@]}" \
  -A "$work/assets" \
  -I "$framework" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$work/resources.ap_"

cat > "$target/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$work/AndroidManifest.xml
android_merged_assets=$work/assets
android_resource_apk=$work/resources.ap_
android_custom_package=$pkg
PROPS
