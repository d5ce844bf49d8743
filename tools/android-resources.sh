#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin copied (target/aars/{main,test}), puts their classes on
# the class paths, and links src/main/res with every AAR's res through Debian's aapt: one R.java per
# package (target/generated-sources/r), target/resources.ap_, and the test_config.properties that
# Robolectric reads. Runs again only when the AAR set, the manifest or src/main/res change.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
stamp=$target/.android-resources.stamp
sig=$( (ls "$target"/aars/main "$target"/aars/test; cat "$base"/src/main/AndroidManifest.xml;
        find "$base"/src/main/res -type f -exec md5sum {} +) | md5sum | cut -d' ' -f1)
if [[ -f $stamp && $(cat "$stamp") == "$sig" && -f $target/resources.ap_ ]]; then exit 0; fi
rm -rf "$work" "$target"/generated-sources/r
mkdir -p "$work" "$target"/classes "$target"/test-classes "$target"/generated-sources/r
res_args=()
packages=()
for kind in main test; do
  classes=$target/classes; [[ $kind == test ]] && classes=$target/test-classes
  for aar in "$target"/aars/$kind/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -q -o "$jar" -d "$classes"
    done
    if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir"/res) ]]; then
      # aapt 1 knows neither aapt2's <id name=".."/> shorthand nor android:lStar (API 31).
      find "$dir"/res -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' -e 's#android:lStar#android_lStar#g' {} +
      res_args+=(-S "$dir"/res)
    fi
    if [[ -s $dir/R.txt ]]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1)
      [[ -n $pkg ]] && packages+=("$pkg")
    fi
  done
done
rm -f "$target"/classes/META-INF/*.{SF,RSA,DSA} "$target"/test-classes/META-INF/*.{SF,RSA,DSA}
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M "$base"/src/main/AndroidManifest.xml -S "$base"/src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -J "$target"/generated-sources/r -F "$target"/resources.ap_
mkdir -p "$target"/test-classes/com/android/tools
cat > "$target"/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralronia.app
PROPS
echo "$sig" > "$stamp"
