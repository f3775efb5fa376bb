#!/bin/bash
# Makes the app's one resource table (resources.ap_) and the R classes of the app, of
# com.obrito.plugin and of each Android library, with aapt 1 against Debian's framework-res.apk.
# Usage: resources.sh <project root> <app module's target dir>
set -euo pipefail
ROOT=$1
OUT=$2
AARS=$ROOT/android-libs/target/aars
RES=$OUT/aapt-res
rm -rf "$RES" "$OUT/generated-sources/r"
mkdir -p "$RES" "$OUT/generated-sources/r"
args=()
packages=(com.obrito.plugin)
for lib in "$AARS"/*/ "$ROOT"/node_modules/*/android/src/main/ "$ROOT"/node_modules/@*/*/android/src/main/; do
  [ -f "$lib/AndroidManifest.xml" ] || continue
  package=$(grep -o 'package="[^"]*"' "$lib/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$package" ] && packages+=("$package")
  if [ -d "$lib/res" ]; then
    name=$(basename "$lib")
    cp -r "$lib/res" "$RES/$name"
    # aapt 1 wants ids in values files written as items.
    find "$RES/$name" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$RES/$name")
  fi
done
assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  --extra-packages "$extra" \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
