#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, test AARs into target/test-classes)
# and runs Debian's aapt v1 over the app's and the libraries' resources: R sources for every
# package and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar
resargs=()
packages=app.common
for kind in main test; do
  [ -d $T/aar-files/$kind ] || continue
  for aar in $T/aar-files/$kind/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    [ $kind = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      resargs+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${resargs[@]}" --extra-packages "$packages" \
  -J $T/generated-sources/r -F $T/resources.ap_
