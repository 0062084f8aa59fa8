#!/bin/bash
# Makes the installed layout the native launcher (058) expects in <base> from the assembled program in <program>
# (defaults product/target/edge and product/target/installed): the program's jars in Common/plugins, also under their
# p2 names; the launcher profile as p2 writes it (config.ini one line a property, each bundle by its p2 name with a
# start level, and a profile.gz of its units); the launcher ini; a locator in <base>/data naming <base> as the
# profiles folder. Usage: product/installed-layout.sh [<program> [<base>]]
e=${1:-product/target/edge}; b=${2:-product/target/installed}
ini=$b/Common/configuration/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile/configuration/config.ini
mkdir -p $b/Common/plugins ${ini%/*} $b/data && cp $e/plugins/*.jar $b/Common/plugins/ && printf 'vmarg.1=-Xmx512m\n' > $b/agencyworkspace.ini
sed -e ':a' -e '/\\$/{N;s/\\\n *//;ba}' $e/configuration/config.ini > $ini
for j in $(sed -n 's/^osgi.framework=file:plugins\///p;s/^osgi.bundles=//p' $ini | tr , '\n' | sed 's/.*file://;s/@.*//'); do
  m=$(unzip -p $e/plugins/$j META-INF/MANIFEST.MF | tr -d '\r' | sed -e ':a' -e '$!N;s/\n //;ta' -e 'P;D')
  id=$(sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' <<<"$m"); v=$(sed -n 's/^Bundle-Version: *//p' <<<"$m")
  ln -f $b/Common/plugins/$j $b/Common/plugins/${id}_$v.jar && echo "<unit id='$id' version='$v'>"
  sed -i -e "/^osgi.bundles=/{s/file:$j@/file:${id}_$v.jar@/;s/file:$j\(,\|\$\)/file:${id}_$v.jar@4\1/}" -e "s/^\(osgi.framework=file:plugins\/\)$j\$/\1${id}_$v.jar/" $ini
done | gzip > ${ini%/*/*}/1.profile.gz
printf 'com.zendanix.edge.profiles.location.%s=%s\ncom.zendanix.edge.skip.license=true\n' $(uname -m) "$(cd $b && pwd)" > $b/data/.agencyworkspace-DEV.locator
