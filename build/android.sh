#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/<scope>, puts their classes on the class path
# (target/classes or target/test-classes), and links their resources with the app's through aapt2:
# R for every package, and target/resources.ap_ (with the assets) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/res-flat $T/generated-sources/aapt
mkdir -p $T/aar-x $T/res-flat $T/generated-sources/aapt $T/classes $T/test-libs
links=() pkgs=()
for scope in compile test; do
  [ -d $T/aar/$scope ] || continue
  out=$T/classes; [ $scope = test ] && out=$T/test-libs
  for aar in $T/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar); dir=$T/aar-x/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
      links+=(-R $T/res-flat/$name.zip)
    fi
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
  done
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link --auto-add-overlay -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  "${links[@]}" -R $T/res-flat/app.zip --extra-packages "$extra" -A src/main/assets \
  --java $T/generated-sources/aapt -o $T/resources.ap_
