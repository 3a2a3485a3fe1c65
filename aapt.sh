#!/bin/sh
# Run by the pom at generate-sources, after the AARs are copied to target/aars: unpacks their
# classes into target/classes, then has aapt build R (compiled here with javac) and
# target/resources.ap_, the resources file that Robolectric reads.
set -e
cd target
mkdir -p classes r aar
res="" packages=""
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J r -F resources.ap_
javac -nowarn -d classes $(find r -name R.java)
