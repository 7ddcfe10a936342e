#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths (test-scope ones on the
# test class path only) and makes R for the app and every library, and the resource package Robolectric loads, with aapt.
set -e
cd target
res=() packages=()
for aar in aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") name=$(basename "$aar" .aar)
  dir=aar/unpacked/$name classes=classes
  [ "$scope" = test ] && classes=test-classes
  rm -rf "$dir" && mkdir -p "$dir" "$classes"
  (cd "$dir" && jar xf ../../../"$aar")
  [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf ../"$dir/classes.jar")
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
# aapt1 rejects <id name=.../> in a values file
sed -i 's/<id name=/<item type="id" name=/g' aar/unpacked/*/res/values/values.xml
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F res.ap_
