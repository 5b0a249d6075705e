#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AARs that maven-dependency-plugin copied, packages the
# app's resources with Debian's aapt (writing the libraries' R classes) and writes Robolectric's
# test_config.properties.
set -e
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars/x" "$T/generated-sources/r"
mkdir -p "$T/aars/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

unpack() { # $1 = aar, $2 = where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aars/x/$name"
  [ -d "$dir" ] && return 0
  unzip -q -o "$1" -d "$dir"
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -x module-info.class -d "$2" || [ $? -eq 11 ]
  done
}

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/all/*.aar; do unpack "$aar" "$T/test-classes"; done

resargs=() packages=()
for aar in "$T"/aars/main/*.aar; do
  dir="$T/aars/x/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && resargs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

cp src/main/AndroidManifest.xml "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$T/AndroidManifest.xml" \
  -S src/main/res "${resargs[@]}" -I "$FRAMEWORK" \
  --min-sdk-version 26 --target-sdk-version 35 \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# The first commit's R classes for these two packages stay as source.
rm -f "$T/generated-sources/r/com/lanbetor/radiomanager/R.java" \
      "$T/generated-sources/r/androidx/compose/material3/R.java"

mkdir -p "$T/test-classes/com/android/tools" "$T/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.lanbetor.radiomanager
PROPS
