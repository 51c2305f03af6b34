#!/usr/bin/env bash
# Unzips the AARs that Maven copied, merges their classes into the build, and runs one aapt over the app's
# res and assets and the AARs' res: R.java for the app and every AAR package, and target/resources.ap_ for
# Robolectric (found through com/android/tools/test_config.properties).
# usage: android-res.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
aar_main=$target/aar/main aar_test=$target/aar/test
mkdir -p "$aar_main" "$aar_test" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar, destination, classes dir
  local name dest
  name=$(basename "$1" .aar); dest=$2/$name
  if [ ! -d "$dest" ]; then
    mkdir -p "$dest" && unzip -q -o "$1" -d "$dest"
    # aapt2-only <id name="x"/> tags: aapt1 wants <item type="id" name="x"/>
    find "$dest/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$3"
  done
  rm -f "$3/META-INF/MANIFEST.MF"
  return 0
}

packages=() res_dirs=()
for aar in "$target"/aar-files/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$aar_main" "$target/classes"
  dest=$aar_main/$(basename "$aar" .aar)
  if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
    res_dirs+=(-S "$dest/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aar-files-test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$target/aar-files/$(basename "$aar")" ] && continue
  unpack "$aar" "$aar_test" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
[ -n "${EXTRA_R_PACKAGES:-}" ] && extra="$extra:$EXTRA_R_PACKAGES"
# The fonts the app loads (CustomFont.kt) are copies of Debian's DejaVu fonts under the app's names
fonts=$target/assets/fonts dejavu=/usr/share/fonts/truetype/dejavu
mkdir -p "$fonts"
for f in Regular:DejaVuSans Medium:DejaVuSans Bold:DejaVuSans-Bold Semibold:DejaVuSansCondensed-Bold Softbold:DejaVuSansCondensed-Bold; do
  cp "$dejavu/${f#*:}.ttf" "$fonts/ProximaNova-${f%%:*}.otf"
done
assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" 2>&1 | grep -v -e 'nothing matches overlay file' -e '^$' || true
[ -f "$target/resources.ap_" ] && [ -f "$target/generated-sources/r/com/pririra/activity/R.java" ] || { echo "aapt failed" >&2; exit 1; }
# aapt writes Manifest.java for the declared permissions; the tree holds that class already
find "$target/generated-sources/r" -name Manifest.java -delete

mkdir -p "$target/generated-test-resources/robolectric/com/android/tools"
cat > "$target/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
