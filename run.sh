#!/usr/bin/env bash
# Starts the Eclipse IDE with the Qt Form wizard installed: ./run.sh [workspace folder]
# (default: workspace/ here). Builds the IDE first when it is not there yet.
set -euo pipefail
WORKSPACE=$(realpath -m "${1:-$(dirname "$0")/workspace}")
cd "$(dirname "$0")"
if [ -z "${DISPLAY:-}" ]; then
  echo "DISPLAY is not set: the IDE needs a display (e.g. Xvfb :1 & export DISPLAY=:1)." >&2
  exit 1
fi
IDE=sf.cdt.qt.form.wizard.ide/target/products/sf.cdt.qt.form.wizard.ide/linux/gtk/$(uname -m)
[ -d "$IDE" ] || ./build.sh verify -DskipTests
# The wizard writes the user's name into the files, as a login shell would give it
export USER="${USER:-$(id -un)}"
cd "$IDE"
exec java -jar plugins/org.eclipse.equinox.launcher_*.jar -data "$WORKSPACE"
