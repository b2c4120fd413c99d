#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs (target/aars), puts their classes on the
# class path, builds the resource package with Debian's aapt (the app's res/ over the AARs'),
# generates R for the app and for each AAR's package, and tells Robolectric where both are.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
    d=${aar%.aar}/
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$jar" ] && (cd $T/classes && unzip -qo "../../$jar")
    done
    if [ -n "$(ls -A "$d"res 2>/dev/null)" ]; then
        res+=(-S "$d"res)
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1))
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cynodor.bluetipz
PROPS
