#!/usr/bin/env bash
# The README's test command. Maven builds and resolves everything first; then the tests run in a
# network namespace of their own (as root), so that nothing the app sends leaves this machine:
# eth0 10.77.0.1/24 is the phone's Wi-Fi; on its peer the stand-ins in stubs/ take 10.77.0.2 (the AP),
# 10.77.0.3 (www.speedtest.net) and 10.77.0.4 (firmware.example), named in stubs/web/hosts.
# Extra arguments go to Maven (e.g. -Dtest=HomeProfileTest).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -n bash -c '
  set -e
  ip link set lo up
  ip link add eth0 type veth peer name apside
  ip addr add 10.77.0.1/24 brd + dev eth0
  ip addr add 10.77.0.2/24 brd + dev apside
  ip addr add 10.77.0.3/24 dev apside
  ip addr add 10.77.0.4/24 dev apside
  ip link set eth0 up
  ip link set apside up
  ip route add default dev eth0
  mvn -B -o test "$@"' test "$@"
