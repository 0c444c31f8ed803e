#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin
# has copied every AAR to target/aars/<artifactId>-<version>.aar (main scopes) and
# target/test-aars/ (test scope).
#  0. unzips each AAR into a folder of the same name
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes or target/test-classes
#  2. compiles app + library resources with aapt v1 into target/app.ap_
#  3. writes R.java for the app package, the extra app packages and every library package
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=${2:?build dir}
EXTRA_APP_PACKAGES=${3:-}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

unpack_classes() { # $1 = dir of AAR files, $2 = class output dir
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    rm -rf "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"
  done
  for aar in "$1"/*/; do
    aar=${aar%/}
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
    done
  done
  return 0
}
unpack_classes "$TARGET/aars" "$TARGET/classes"
[ -d "$TARGET/test-aars" ] && unpack_classes "$TARGET/test-aars" "$TARGET/test-classes"

# aapt v1 predates two things that aapt2-era AARs contain in res/values*/*.xml:
#  <id name="x"/>                       -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/> (re-typing a framework attr) -> drop the format
#  a layout's forward reference "@id/x" before "@+id/x" is declared -> "@+id/x"
find "$TARGET"/aars/*/res -path '*/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
find "$TARGET"/aars/*/res -path '*/layout*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=${EXTRA_APP_PACKAGES}
for aar in "$TARGET"/aars/*/; do
  aar=${aar%/}
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  PKGS="$PKGS${PKGS:+:}$pkg"
  # support-library AARs (android.support.*) repeat androidx's resources, some attrs in another format:
  # their R classes are written from the androidx ones of the same names
  case "$pkg" in android.support.*) continue;; esac
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then RES_ARGS+=(-S "$aar/res"); fi
done

GEN="$TARGET/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$PKGS" \
  -J "$GEN" \
  -F "$TARGET/app.ap_"
