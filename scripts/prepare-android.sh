#!/usr/bin/env bash
# Maven runs this at generate-sources:
#   bash scripts/prepare-android.sh <basedir> <build dir> <excludes file> <OpenCV jar>
# 1. Unpacks each AAR that maven-dependency-plugin copied, and puts its classes on the class paths.
# 2. Collects the sources to compile: src/main/java less the excludes file, and stubs/android.
# 3. Puts OpenCV's JVM natives where the app loads them from: System.loadLibrary("opencv_java3").
# 4. Makes R (the app's, its second package's and each library's) and the resource apk with one
#    aapt run, and writes test_config.properties for Robolectric's binary resources mode.
set -euo pipefail
base=$1
out=$2
excludes=$3
opencv_jar=$4
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$out/aars" "$out/classes" "$out/android"
packages=()
library_res=()
for aar in "$out"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aars/$name
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'
    done
    touch "$dir/.unpacked"
  fi
  [ -d "$dir/res" ] && library_res+=(-S "$dir/res")
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | sed -n '1s/package="\(.*\)"/\1/p')
  [ -n "$package" ] && packages+=("$package")
done

# the second R package that the code imports (its name ends in 2015)
second=$(grep -rhoE '[a-z.]*2015\.R\b' "$base/src/main/java" | sed -n '1s/\.R$//p')
packages+=("$second")

sources=$out/compiled-sources
rm -rf "$sources"
mkdir -p "$sources"
cp -r "$base/src/main/java/." "$sources/"
(
  cd "$sources"
  shopt -s globstar nullglob
  while read -r pattern _; do
    case "$pattern" in ''|'#'*) continue ;; esac
    for f in $pattern; do rm -rf "$f"; done
  done < "$excludes"
)
cp -r "$base/stubs/android/." "$sources/"

case "$(uname -m)" in
  x86_64) arch=x86_64 ;;
  aarch64|arm64) arch=ARMv8 ;;
  *) arch=$(uname -m) ;;
esac
mkdir -p "$out/natives"
unzip -p "$opencv_jar" "nu/pattern/opencv/linux/$arch/libopencv_java490.so" > "$out/natives/libopencv_java3.so"

rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${library_res[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$out/generated-sources/r" -F "$out/android/resources.ap_"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/android/resources.ap_
android_custom_package=com.tms.android
EOF
