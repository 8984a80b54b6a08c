#!/usr/bin/env bash
# Android build step for Maven (generate-sources): unpacks each AAR that Maven fetched into target/aar,
# packs their classes into target/aar-classes.jar (on the class path as a system dependency), and has
# Debian's aapt make R for the app and every package that reads its own R from the AARs' res/ and the
# app's, with the resource apk that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/aar-classes"
mkdir -p "$T/aar-x" "$T/aar-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.talvero.common:com.talvero.user
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/aar-classes"; fi
  done
  # the old support library only lends its classes (ARouter calls them); its resources repeat androidx.core's
  case "$name" in support-*) continue ;; esac
  if [ -d "$dir/res" ]; then
    # aapt 1 does not know the <id> tag of newer AARs
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' {} +
    res+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages=$packages:$package
done
rm -f "$T/aar-classes.jar"
(cd "$T/aar-classes" && zip -qr "$T/aar-classes.jar" .)
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" -A src/main/assets -I "$FRAMEWORK" -F "$T/resources.ap_" --extra-packages "$packages" 2>&1 \
  | { grep -v 'libpng warning' || true; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.talvero.parentClient
PROPS
