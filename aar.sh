#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes of test-scope ones into
# target/test-classes), generates R with aapt and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
t=target
res=""
pkgs=""
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $t/aar/*/*.aar; do
  scope=$(basename "$(dirname "$a")")
  d=$t/aar-x/$(basename "$a" .aar)
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
  done
  [ "$scope" = test ] && continue
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=garsator.com.charts\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
