#!/usr/bin/env bash
# Unpacks the AARs onto the class path and builds R.java and resources.ap_ with Debian's aapt,
# then writes the Robolectric test config. Called by the pom with the build directory as $1.
set -e
t=${1:-target}
mkdir -p $t/classes $t/generated-sources/r
S=""; pk=""
for a in $t/aar/*.aar; do
  d=$t/aar/$(basename $a .aar)
  rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p $t/test-classes
for a in $t/aar-test/*.aar; do unzip -p $a classes.jar > $t/aar-test/c.jar; unzip -qo $t/aar-test/c.jar -d $t/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "${pk#:}" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=com.dc.tuer
P
