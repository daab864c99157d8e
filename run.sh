#!/usr/bin/env bash
# Starts the hosts (stubs/hosts.sh: MariaDB and Redis where not running, OpenSearch, Kafka and the
# stand-ins), then the program; on exit stops the hosts it started.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/hosts.sh start
trap 'bash stubs/hosts.sh stop' EXIT
mvn -B -q package -DskipTests
java -jar target/jaltanex-1.0.0.jar "$@"
