#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the androidx AARs that copy-dependencies put in
# target/aar and target/aar-test, puts their classes on the main and test class paths, compiles
# the resources with Debian's aapt into R and the resource apk, and tells Robolectric where they are.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt src/main/assets
res=() pkgs=()
for aar in $t/aar/*/*.aar $t/aar-test/*/*.aar; do
  d=$(dirname "$aar") classes=$t/classes
  [[ $d == $t/aar-test/* ]] && classes=$t/test-classes
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  if [ $classes = $t/classes ]; then
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# Debian's aapt reads no <id name="x"/> among values.
sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' $t/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/aapt -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.prirovel.minshawyfullquranarabicnew
END
