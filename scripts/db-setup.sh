#!/usr/bin/env bash
# Installs MariaDB (Debian's packages) when missing, starts it, creates the user
# monopoly/monopoly and loads src/main/resources/schema.sql. Safe to run again.
set -euo pipefail

cd "$(dirname "$0")/.."
SCHEMA=src/main/resources/schema.sql

SUDO=""
if [ "$(id -u)" -ne 0 ]; then
    SUDO="sudo"
fi

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1 \
        && [ ! -x /usr/sbin/mariadbd ] && [ ! -x /usr/sbin/mysqld ]; then
    echo "db-setup: installing mariadb-server"
    $SUDO apt-get update
    $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! $SUDO mariadb-admin ping >/dev/null 2>&1; then
    echo "db-setup: starting mariadb"
    $SUDO service mariadb start >/dev/null || true
    for _ in $(seq 1 60); do
        if $SUDO mariadb-admin ping >/dev/null 2>&1; then
            break
        fi
        sleep 1
    done
    if ! $SUDO mariadb-admin ping >/dev/null 2>&1; then
        echo "db-setup: mariadb does not answer" >&2
        exit 1
    fi
fi

$SUDO mariadb <<'SQL'
CREATE USER IF NOT EXISTS 'monopoly'@'localhost' IDENTIFIED BY 'monopoly';
GRANT ALL PRIVILEGES ON `monopoly`.* TO 'monopoly'@'localhost';
FLUSH PRIVILEGES;
SQL

$SUDO mariadb < "$SCHEMA"
echo "db-setup: database monopoly ready"
