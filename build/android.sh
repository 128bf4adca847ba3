#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks the AARs' classes, makes R and the binary resources
# with Debian's aapt, tells Robolectric where they are, and makes the hosts file and certificate that point
# the API's names at the stand-in on this machine.
set -e
mkdir -p x gen assets classes test-classes/com/android/tools
S=; P=
for a in aar/*.aar; do
  d=x/$(basename $a .aar); mkdir -p $d; (cd $d && jar xf ../../$a)
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || (cd classes && jar xf ../$j); done
  [ ! -d $d/res ] || S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -A assets -J gen -F resources.ap_
printf 'android_resource_apk=%s/resources.ap_\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\nandroid_merged_assets=%s/assets\nandroid_custom_package=com.example.scheme\n' \
  $PWD $PWD $PWD > test-classes/com/android/tools/test_config.properties
echo 127.0.0.1 localhost api.scheme-app.example api.scheme.example profile-api.example > hosts
[ -f stub.jks ] || keytool -genkeypair -keystore stub.jks -storepass changeit -alias api -keyalg RSA -validity 3650 \
  -dname CN=api.scheme.example -ext SAN=dns:api.scheme-app.example,dns:api.scheme.example,dns:profile-api.example
