#!/bin/bash
# STAND-IN SERVER (not part of Kavana): fills a folder with the files the update check and the
# font download ask for, then serves it with stubs/StubServer.java on 127.0.0.1.
# usage: stubs/start.sh [PORT=8000] [VERSION=99.0.0] [FOLDER=stubs/www]
# then:  java -Dkavana.updateBase=http://127.0.0.1:PORT -jar target/Kavana.jar
# Edit FOLDER/Downloads/Kavana/Version/version_linux.txt while it runs to try other answers.
set -e
PORT=${1:-8000}; VERSION=${2:-99.0.0}; DIR=$(dirname "$0"); WWW=${3:-$DIR/www}
FONTS=$WWW/Downloads/Kavana/Fonts; VER=$WWW/Downloads/Kavana/Version
COPYRIGHT=/usr/share/doc/fonts-lohit-knda/copyright
mkdir -p "$FONTS" "$VER"
# The Kavana font (ResourceUpdater): any Kannada TTF will do; Debian fonts-lohit-knda here.
cp /usr/share/fonts/truetype/lohit-kannada/Lohit-Kannada.ttf "$FONTS/KavanaSans-Regular.ttf"
cp "$COPYRIGHT" "$FONTS/License.txt"
# OFL.txt: the OFL-1.1 text from the Debian copyright file, unindented.
sed -n '/^License: OFL-1.1/,/^Files:/p' "$COPYRIGHT" | sed '1s/^License: OFL-1.1/SIL Open Font License, Version 1.1/;/^Files:/d;s/^ //;s/^\.$//' > "$FONTS/OFL.txt"
# Version files (UpdateChecker parses the lines version= and download_url=).
for os in linux win mac; do
  printf 'version=%s\ndownload_url=http://127.0.0.1:%s/Downloads/Kavana/Kavana.jar\n' "$VERSION" "$PORT" > "$VER/version_$os.txt"
done
exec "${JAVA_HOME:-/usr/lib/jvm/temurin-25-jdk-amd64}/bin/java" "$DIR/StubServer.java" "$PORT" "$WWW"
