#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that the dependency plugin copied,
# merges its classes into one folder per scope, and makes the R classes and the resource
# package (.ap_) with Debian's aapt. Usage: aar.sh AAR_DIR R_DIR RESOURCE_APK
set -euo pipefail
aar_dir=$1 r_dir=$2 apk=$3
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$aar_dir/unpacked" "$aar_dir/classes-main" "$aar_dir/classes-test" "$r_dir"
mkdir -p "$aar_dir/unpacked" "$aar_dir/classes-main" "$aar_dir/classes-test" "$r_dir"

merge() { # merge AAR $1 into classes folder $2
  local name out
  name=$(basename "$1" .aar)
  out="$aar_dir/unpacked/$name"
  unzip -qo "$1" -d "$out"
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' -d "$2"
  done
  return 0
}
for aar in "$aar_dir"/main/*.aar; do merge "$aar" "$aar_dir/classes-main"; done
for aar in "$aar_dir"/test/*.aar; do
  [ -f "$aar_dir/main/$(basename "$aar")" ] || merge "$aar" "$aar_dir/classes-test"
done

res() { ls -d "$aar_dir/unpacked/$1"-[0-9]*/res; }
# Debian's framework-res (API 29) lacks android:lStar, which androidx.core declares.
sed -i '/<attr name="android:lStar"\/>/d' "$(res core)/values/values.xml"
aapt package -f -m -J "$r_dir" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -S "$(res media3-session)" -S "$(res media)" -S "$(res core)" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages androidx.media3.session:androidx.media:androidx.core -F "$apk"
