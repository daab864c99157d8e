#!/usr/bin/env bash
# Starts and stops the hosts that the program talks to in local runs and CI (not part of the program):
# MariaDB and Redis from Debian's packages (started only when not answering already), and the stand-ins of
# stubs/hosts/ (OpenSearch 2.19 on 9200, Kafka on 9092, ...), each a Java main in its own JVM.
#   stubs/hosts.sh start    build stubs/hosts if needed, start what is not answering, wait until all answer
#   stubs/hosts.sh stop     stop what this script started (by its pid files), nothing else
#   stubs/hosts.sh status   say what answers
# Settings (environment): HOSTS_RUN (pid files and logs; default stubs/hosts/target/run),
# HOSTS_DATA (data folders; default stubs/hosts/target/data), HOSTS_TIMEOUT (seconds to wait for each; default 180).
set -euo pipefail

MODULE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)/hosts"
RUN="${HOSTS_RUN:-$MODULE/target/run}"
DATA="${HOSTS_DATA:-$MODULE/target/data}"
TIMEOUT="${HOSTS_TIMEOUT:-180}"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"

# The Java stand-ins, one line each: start_java NAME MAIN_CLASS PORT [JVM options...]
# Each gets -Dhosts.port=PORT and -Dhosts.dir=$DATA/NAME, its log in $RUN/NAME.log and its pid in $RUN/NAME.pid.
java_hosts() {
  start_java opensearch com.jaltanex.hosts.OpenSearchLauncher 9200 -Xms512m -Xmx1g
  start_java kafka      com.jaltanex.hosts.KafkaLauncher      9092 -Xms128m -Xmx512m
  start_java ollama     com.jaltanex.hosts.OllamaStandIn      11434 -Xmx256m
  start_java tts        com.jaltanex.hosts.TtsStandIn         18091 -Xmx128m
  start_java backend    com.jaltanex.hosts.BackendStandIn     18090 -Xmx64m
  start_java keycloak   com.jaltanex.hosts.KeycloakStandIn    18180 -Xmx128m
  start_java gitea      com.jaltanex.hosts.GiteaStandIn       18092 -Xmx64m -Dgitea.repos="$MODULE/gitea"
  start_java slack      com.jaltanex.hosts.SlackStandIn       18093 -Xmx64m
}

fail() { echo "hosts: $*" >&2; echo "hosts: (stubs/hosts.sh stop stops what has started)" >&2; exit 1; }
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
# a pid file counts only while its process is still the host it was written for (pids are reused)
alive() {
  local pid marker
  [[ -f "$RUN/$1.pid" ]] && pid="$(cat "$RUN/$1.pid")" && [[ -r "/proc/$pid/cmdline" ]] || return 1
  case "$1" in mariadb) marker=mariadbd ;; redis) marker=redis-server ;; *) marker=com.jaltanex.hosts. ;; esac
  tr '\0' ' ' < "/proc/$pid/cmdline" | grep -qF -- "$marker"
}
WAIT=()   # "name port" of each host started now

build() {
  local stamp="$MODULE/target/.built"
  if [[ -f "$stamp" && -d "$MODULE/target/lib" && -z "$(find "$MODULE/pom.xml" "$MODULE/src" -newer "$stamp" -print -quit)" ]]; then
    return
  fi
  echo "hosts: building stubs/hosts (log $RUN/build.log)"
  if ! mvn -B -f "$MODULE/pom.xml" package > "$RUN/build.log" 2>&1; then
    tail -n 40 "$RUN/build.log" >&2; echo "hosts: the build of stubs/hosts failed" >&2; exit 1
  fi
  touch "$stamp"
}

start_java() {
  local name="$1" main="$2" port="$3"; shift 3
  if alive "$name"; then echo "hosts: $name already running (pid $(cat "$RUN/$name.pid"))"; WAIT+=("$name $port"); return; fi
  if answers "$port"; then echo "hosts: $name not started: something else answers on 127.0.0.1:$port"; return; fi
  mkdir -p "$DATA/$name"
  # setsid: the host outlives the shell that started it; exec keeps the pid of the written pid file
  setsid bash -c 'echo $$ > "$0"; exec "$@"' "$RUN/$name.pid" \
    "$JAVA" "$@" -Dhosts.port="$port" -Dhosts.dir="$DATA/$name" -cp "$MODULE/target/classes:$MODULE/target/lib/*" "$main" \
    > "$RUN/$name.log" 2>&1 < /dev/null &
  WAIT+=("$name $port")
  echo "hosts: $name starting on 127.0.0.1:$port (log $RUN/$name.log)"
}

start_system() {   # NAME PORT COMMAND...: Debian's services, started only when their port does not answer
  local name="$1" port="$2"; shift 2
  if answers "$port"; then echo "hosts: $name answers on 127.0.0.1:$port"; return; fi
  echo "hosts: $name starting on 127.0.0.1:$port"
  "$@" > "$RUN/$name.log" 2>&1
  WAIT+=("$name $port")
}

wait_all() {
  local entry name port deadline
  for entry in "${WAIT[@]}"; do
    read -r name port <<< "$entry"
    deadline=$((SECONDS + TIMEOUT))
    until answers "$port"; do
      if [[ -f "$RUN/$name.pid" ]] && ! alive "$name"; then
        tail -n 30 "$RUN/$name.log" >&2; fail "$name stopped while starting; above is the end of $RUN/$name.log"
      fi
      if (( SECONDS >= deadline )); then
        fail "$name does not answer on 127.0.0.1:$port after ${TIMEOUT}s; see $RUN/$name.log"
      fi
      sleep 0.5
    done
    echo "hosts: $name answers on 127.0.0.1:$port"
  done
  if answers 9200 && ! curl -fsS -o /dev/null "http://127.0.0.1:9200/_cluster/health?wait_for_status=yellow&timeout=${TIMEOUT}s"; then
    fail "OpenSearch on 127.0.0.1:9200 is not healthy (yellow or green) after ${TIMEOUT}s; see $RUN/opensearch.log"
  fi
}

start() {
  mkdir -p "$RUN" "$DATA"
  build
  start_system mariadb 3306 start-stop-daemon --start --oknodo --background --make-pidfile --pidfile "$RUN/mariadb.pid" --exec /usr/sbin/mariadbd
  start_system redis 6379 redis-server --daemonize yes --bind 127.0.0.1 -::1 --port 6379 --save "" --appendonly no \
    --dir /var/lib/redis --logfile /var/log/redis/ci.log --pidfile "$RUN/redis.pid"
  java_hosts
  wait_all
  echo "hosts: all answer"
}

stop() {
  local file name pid i
  shopt -s nullglob
  for file in "$RUN"/*.pid; do
    name="$(basename "$file" .pid)"; pid="$(cat "$file")"
    if alive "$name"; then
      kill "$pid"
      for ((i = 0; i < 60; i++)); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
      if kill -0 "$pid" 2>/dev/null; then echo "hosts: $name (pid $pid) did not stop in 30s: killing it"; kill -9 "$pid" || true; fi
      echo "hosts: $name stopped"
    fi
    rm -f "$file"
  done
}

report() { if answers "$2"; then echo "$1: answers on 127.0.0.1:$2"; else echo "$1: not answering on 127.0.0.1:$2"; fi; }

status() {
  report mariadb 3306
  report redis 6379
  start_java() { report "$1" "$3"; }   # the same list as start
  java_hosts
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  status) status ;;
  *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
