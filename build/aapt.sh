#!/usr/bin/env bash
# Makes R.java and the binary resource apk with Debian's aapt (v1), as the Android build would:
# unpacks the AAR dependencies (classes into target/classes or target/test-classes), sanitizes
# their resources for aapt v1, then packages the app's resources over them.
# Usage (from Maven's generate-sources phase): bash build/aapt.sh <app package> <build directory>
set -euo pipefail
pkg=$1
T=$2
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/aapt $T/generated-sources/r
mkdir -p $T/aar-x $T/aapt $T/generated-sources/r $T/classes $T/test-classes

extra=""
res_args=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # classes of main-scope AARs go to the app, the rest (test-only) to the tests
  dest=$T/test-classes
  [ -f "$T/aars/main/$name.aar" ] && dest=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'module-info.class' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1: <id> tags, format on redefined android: attrs, forward @id references
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr )format="[^"]*" (name="android:[^"]*")#\1\2#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra="$extra:$p"
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res -S stubs/res "${res_args[@]}" "${assets[@]}" \
  -J $T/generated-sources/r --custom-package "$pkg" \
  --extra-packages "common.base:com.jude.easyrecyclerview:com.lljjcoder:com.allenliu.versionchecklib$extra" \
  --output-text-symbols $T/aapt -F $T/aapt/resources.apk
cp src/main/AndroidManifest.xml $T/aapt/AndroidManifest.xml
