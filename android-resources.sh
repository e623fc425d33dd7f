#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR libraries that
# maven-dependency-plugin copied to target/aar, puts their classes on the class
# path, rewrites their resources into what Debian's aapt v1 reads, and makes R
# and target/resources.apk from src/main/res, stubs/res and the libraries' res.
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
t=target

# unpack AAR_DIR UNPACK_DIR CLASSES_DIR [SKIP_DIR]: AARs found in SKIP_DIR are left out.
unpack() {
	local aar name dir jar
	for aar in "$1"/*.aar; do
		name=$(basename "$aar" .aar)
		[ -n "${4:-}" ] && [ -f "$4/$name.aar" ] && continue
		dir=$2/$name
		[ -d "$dir" ] && continue
		mkdir -p "$dir" "$3"
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -q -o "$jar" -d "$3"
		done
		if [ -d "$dir/res" ]; then
			find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e '
				s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
				s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
				s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
				s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
			' {} +
			find "$dir/res" -name '*.xml' -not -path '*/values*/*' -exec perl -pi -e 's{="\@id/}{="\@+id/}g' {} +
		fi
	done
}
unpack $t/aar/main $t/aar/unpacked $t/classes
unpack $t/aar/test $t/aar/unpacked-test $t/test-classes $t/aar/main

# Own R packages besides the manifest's, then every library's.
packages=com.zalmevik.hiclass:com.zalmevik.upgrade:com.zalmevik.ngxpushstream:com.taobao.weex
resources=(-S src/main/res -S stubs/res)
for dir in $t/aar/unpacked/*/; do
	[ -d "$dir/res" ] && resources+=(-S "$dir/res")
	packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml -I "$framework" "${resources[@]}" \
	--extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.apk
