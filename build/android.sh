#!/usr/bin/env bash
# Run by Maven in `initialize`: unzips the AARs that maven-dependency-plugin copied to target/aar-files, puts their
# classes into target/classes, makes R and target/resources.ap_ (with src/main/assets) with Debian's aapt, and tells
# Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r; mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
for f in $t/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p $t/aar/$n; unzip -q -o "$f" -d $t/aar/$n
  if [ -f $t/aar/$n/classes.jar ]; then  # unzip's 11: there was no META-INF to leave out
    unzip -qq -o $t/aar/$n/classes.jar -x 'META-INF/*' -d $t/classes 2>/dev/null || [ $? = 11 ]
  fi
done
pkgs=$(for d in $t/aar/*; do [ -d $d/res ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | paste -sd:)
res=$(for d in $t/aar/*/res; do printf -- '-S %s ' "$d"; done)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenrorio.smotritv
P
