#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (classes into target/classes, test AARs into target/test-classes) and links
# the app's and the libraries' resources with Debian's aapt into R.java and a resource APK for Robolectric.
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aars $T/generated-sources/r
IFS=: read -ra AARS < $T/aars.txt || true

if [ "$(cat $T/aars.txt)" != "$(cat $T/aars.stamp 2>/dev/null)" ]; then
  rm -rf $T/aars/*
  for a in "${AARS[@]}"; do
    d=$T/aars/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    out=$T/classes; case "$a" in */androidx/test/*) out=$T/test-classes;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*' || true; done
    # aapt1 links against API 29: drop resource folders for newer APIs.
    [ -d "$d/res" ] && find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    # ... and write the newer value forms it can't read in the older ones.
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  done
  # A tiny "android" package that declares android:lStar (API 31), which androidx.core's colour lists use.
  L=$T/lstar; mkdir -p $L/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $L/res/values/values.xml
  aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -F $L/lstar.apk 2>/dev/null
  cat $T/aars.txt > $T/aars.stamp
fi

stamp=$( (find src/main/res src/main/AndroidManifest.xml -type f -exec md5sum {} + 2>/dev/null; cat $T/aars.txt) | md5sum)
if [ "$stamp" != "$(cat $T/res.stamp 2>/dev/null)" ]; then
  S=(-S src/main/res); pk=()
  for a in "${AARS[@]}"; do
    d=$T/aars/$(basename "$a" .aar)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      S+=(-S "$d/res")
      pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -rf $T/r-src && mkdir -p $T/r-src
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" \
    -I $FW -I $T/lstar/lstar.apk --custom-package com.raldarix.ahadic2 \
    --extra-packages "$(IFS=:; echo "${pk[*]}")" -J $T/r-src -F $T/app.ap_ 2> $T/aapt.log || { grep -v 'ResourceType W' $T/aapt.log >&2; exit 1; }
  rm -rf $T/generated-sources/r/* && mkdir -p $T/generated-sources/r/com/raldarix/ahadic2
  mv $T/r-src/com/raldarix/ahadic2/R.java $T/generated-sources/r/com/raldarix/ahadic2/
  # The libraries' R classes change only with the resources: compiled here, once per change.
  find $T/r-src -name R.java > $T/lib-r.txt
  javac -nowarn -d $T/classes @$T/lib-r.txt
  echo "$stamp" > $T/res.stamp
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/app.ap_
android_custom_package=com.raldarix.ahadic2
EOP
