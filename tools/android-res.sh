#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run at generate-sources:
#   android-res.sh <basedir> <build dir>
# In:  <build>/aars/main/*.aar, <build>/aars/test/*.aar   (copied there by maven-dependency-plugin)
#      src/main/AndroidManifest.xml, src/main/res, src/main/assets
# Out: <build>/aars/{main,test}/NAME/        unpacked AARs
#      <build>/classes, <build>/test-classes  the AARs' classes.jar + libs/*.jar, unzipped (= on the class path)
#      <build>/generated-sources/aapt/**/R.java  (app package, hu.dravatec.om.ctsadvertismentview and every AAR package with resources)
#      <build>/resources.ap_                  resource apk (arsc + compiled res + binary manifest + assets)
set -euo pipefail
base=$1
build=$2
framework=/usr/share/android-framework-res/framework-res.apk   # API 29; aapt cannot read android-all

need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f "$framework" ] || need+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  echo "[android-res] installing Debian packages: ${need[*]}" >&2
  sudo=""; [ "$(id -u)" = 0 ] || sudo="sudo"
  export DEBIAN_FRONTEND=noninteractive
  $sudo apt-get install -y -qq "${need[@]}" >/dev/null 2>&1 \
    || { $sudo apt-get update -qq >/dev/null && $sudo apt-get install -y -qq "${need[@]}" >/dev/null; }
fi

# --- unpack AARs; put their classes on the class path ----------------------------------------
unpack() {  # $1 = aars dir, $2 = class output dir
  local aar name dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$1/$name"
    # skip when already unpacked from this very file
    if [ -f "$dir/.unpacked" ] && [ ! "$aar" -nt "$dir/.unpacked" ]; then
      continue
    fi
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then
        # exit code 11 = "no META-INF to exclude": fine
        unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
      fi
    done
    touch "$dir/.unpacked"
  done
}
unpack "$build/aars/main" "$build/classes"
unpack "$build/aars/test" "$build/test-classes"

# --- resources -----------------------------------------------------------------------------
res_args=()
pkgs=(hu.dravatec.om.ctsadvertismentview)           # second Java package of our own code that uses R
for d in "$build"/aars/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ]; then
    # AGP writes <id name="x"/> in values files; aapt v1 only knows <item type="id" name="x"/>
    grep -rl --include='*.xml' '<id name=' "$d/res" 2>/dev/null \
      | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'  || true
    res_args+=(-S "$d/res")
  fi
  # library code references <its package>.R: generate it when the AAR's R.txt is not empty
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

gen="$build/generated-sources/aapt"
rm -rf "$gen"
mkdir -p "$gen"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# -S order = priority: the app's res first, then the libraries' (--auto-add-overlay lets them add)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$build/resources.ap_"
