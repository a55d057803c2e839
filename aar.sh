#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) from the project directory, after
# maven-dependency-plugin has copied every AAR dependency (transitive and test ones too) to target/aar/.
#  1. unpack each AAR; put its classes.jar (and libs/*.jar) into target/classes, so they are on the
#     compile and test class paths (Maven puts no AAR on a class path);
#  2. aapt: R.java for the app and for every library that has resources (--extra-packages), and one
#     resource apk with all resources (and src/main/assets, if any);
#  3. tell Robolectric (binary resources) where that apk and the manifest are.
set -eu
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res="" pkgs="" assets=""
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 1 knows <item type="id" name="x"/> but not aapt 2's <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id \(name="[^"]*"\) */>|<item type="id" \1/>|g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res $res $assets --extra-packages "${pkgs#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pridenex.syyz
EOP
