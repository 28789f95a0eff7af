#!/usr/bin/env bash
# Run by Maven before compiling: puts the classes of each AAR in target/deps into target/classes,
# compiles the app's and the AARs' resources with aapt into target/app.apk, writes each library's
# R class from aapt's R.java (the app's own R.java and androidx.recyclerview's are the shipped ones),
# and tells Robolectric where the apk and the manifest are.
set -euo pipefail
t=target
rm -rf $t/aar $t/r $t/pins $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/r $t/assets $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/deps/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 does not know the <id name=".."/> shorthand.
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
(cd $t/aar && unzip -qo ../deps/android-all-13-*.jar AndroidManifest.xml resources.arsc -d framework \
  && cd framework && jar cfM ../../framework.apk AndroidManifest.xml resources.arsc)
aapt_package() {
  aapt package -f --auto-add-overlay --no-version-vectors "$@" "${res[@]}" -I $t/framework.apk -F $t/app.apk -J $t/r
}
# aapt v1 keeps the ids that public.xml pins only when attr is not pushed below them by another type,
# so every type gets a public type id, and when each pinned type has entries up to the pinned index,
# so fillers are added. A first run, of the libraries alone, lists the types.
mkdir -p $t/pins/values
echo '<manifest package="pins"/>' > $t/aar/AndroidManifest.xml
aapt_package -M $t/aar/AndroidManifest.xml
# The type ids that the shipped R.java files give; other types take free ones. Each filler count is
# one more than the highest index that public.xml pins in its type.
declare -A slot=([attr]=03 [color]=05 [dimen]=07 [drawable]=08 [id]=09 [layout]=0c [mipmap]=0d [string]=0f [style]=10 [xml]=12)
n=0 free=(04 06 0a 0b 0e 11 13 14 15 16 17 18)
{
  echo '<resources>'
  for type in $(sed -nE 's/^    public static final class ([a-z]+) \{/\1/p' $t/r/R.java); do
    case $type in attr|dimen|id|layout|string|styleable) continue ;; esac
    name=$(sed -n "/final class $type {/{n;s/.* int \([A-Za-z0-9_]*\)=.*/\1/p}" $t/r/R.java)
    echo "<public type=\"$type\" name=\"$name\" id=\"0x7f${slot[$type]:-${free[n++]}}0000\"/>"
  done
  for i in $(seq 504); do echo "<attr name=\"filler_$i\" format=\"boolean\"/>"; done
  for i in $(seq 290); do echo "<item type=\"id\" name=\"filler_$i\"/>"; done
  for i in $(seq 135); do echo "<dimen name=\"filler_$i\">0dp</dimen>"; done
  for i in $(seq 57); do echo "<item type=\"layout\" name=\"filler_$i\">@layout/player_activity</item>"; done
  echo '</resources>'
} > $t/pins/values/pins.xml
aapt_package -M src/main/AndroidManifest.xml -S src/main/res -S $t/pins
for p in "${packages[@]}"; do
  [ "$p" = androidx.recyclerview ] && continue
  mkdir -p $t/generated-sources/r/${p//.//}
  sed "s/^package .*;/package $p;/" $t/r/R.java > $t/generated-sources/r/${p//.//}/R.java
done
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_custom_package=com.example.tritium_smart_android
EOF
