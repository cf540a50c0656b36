#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class paths and has Debian's aapt make R and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
for aar in $T/aars/*/*/*.aar; do unzip -qo "$aar" -d "$(dirname "$aar")"; done
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for jar in $T/aars/compile/*/classes.jar; do unzip -qo "$jar" -d $T/classes -x 'META-INF/*'; done
for jar in $T/aars/test/*/classes.jar; do unzip -qo "$jar" -d $T/test-classes -x 'META-INF/*'; done
# aapt 1 reads no <id name="x"/> tag.
sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' $T/aars/compile/*/res/values*/*.xml 2>/dev/null || true
res=()
for d in $T/aars/compile/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$1"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=me.ixmetec.checkinfo
PROPS
