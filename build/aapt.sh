#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that Maven copied to target/aars, puts
# their classes on the class path, and runs Debian's aapt on the app's manifest and
# resources with theirs: R for the app and each AAR's package, the resource apk, and the
# test_config.properties through which Robolectric finds both.
set -euo pipefail
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/app-resources.apk
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/app-resources.apk
android_custom_package=com.fendarel.callresponsevisualiser
PROPERTIES
