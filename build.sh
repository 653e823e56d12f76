#!/usr/bin/env bash
# Builds the plug-in and runs its tests in the Eclipse workbench: ./build.sh [maven args]
# (default: verify). Fetches Maven 3.9.9 (Tycho needs it) from Maven Central the first time.
set -euo pipefail
cd "$(dirname "$0")"
MAVEN=.maven/apache-maven-3.9.9/bin/mvn
if [ ! -x "$MAVEN" ]; then
  mkdir -p .maven && (cd .maven && mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:unpack \
    -Dartifact=org.apache.maven:apache-maven:3.9.9:tar.gz:bin -DoutputDirectory=.)
fi
# The wizard writes the user's name into the files, as a login shell would give it
export USER="${USER:-$(id -un)}"
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:97
  Xvfb $DISPLAY -screen 0 1280x1024x24 >/dev/null 2>&1 &
  trap 'kill $!' EXIT
  sleep 1
fi
"$MAVEN" -B "${@:-verify}"
