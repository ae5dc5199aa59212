#!/usr/bin/env bash
# Run by Maven: unpacks the AARs' classes into target/classes; Debian's aapt makes R for the app and each library
# and the resource apk that Robolectric loads. Edits only the unpacked copies that aapt1 rejects.
set -e
T=target A=target/aar R=target/generated-sources/r
rm -rf $A $R && mkdir -p $A $R $T/ids/values $T/classes/com/android/tools
pkgs= res=
for f in $T/aars/*.aar; do
  d=$A/$(basename $f .aar) && unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  rm -rf $d/res/*-v[3-9][0-9]*
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
find $A -path '*/res/values*/*.xml' | xargs sed -i -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
  -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' -e 's/@dimen\/m3_fab_corner_size/@fraction\/m3_fab_corner_size/' \
  -e 's/<dimen name="\([^"]*\)">\([^<]*%\)<\/dimen>/<item name="\1" type="fraction">\2<\/item>/g'
{ echo '<resources>'; cat $A/*/R.txt | awk '$2=="id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' | sort -u; echo '</resources>'; } > $T/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -S $T/ids \
  -I /usr/share/android-framework-res/framework-res.apk -J $R --extra-packages ${pkgs#:} -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dalroren.turkmenkalkan\n' \
  $PWD/$T/resources.ap_ $PWD/src/main/AndroidManifest.xml > $T/classes/com/android/tools/test_config.properties
