#!/usr/bin/env bash
# The database the middle tier uses (src/main/resources/core.properties, DSN MYERP): installs MariaDB when
# missing, starts it, creates the database myerp and the user myerp (test password myerp, local only) and
# loads src/main/sql/myerp-init.sql. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
DB_NAME=myerp
DB_USER=myerp
DB_PASS=myerp

if ! command -v mariadbd >/dev/null && ! [ -x /usr/sbin/mariadbd ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi

# The code names tables in mixed case (GP_OPERATOR, gp_operator) and looks them up lower-cased in
# information_schema; the old MySQL it was written for was lenient on empty values.
CNF=/etc/mysql/mariadb.conf.d/60-myerp.cnf
WANT='[mysqld]
lower_case_table_names=1
sql_mode=NO_ENGINE_SUBSTITUTION
character-set-server=utf8mb4
collation-server=utf8mb4_general_ci'
changed=0
if [ "$(cat "$CNF" 2>/dev/null)" != "$WANT" ]; then
  printf '%s\n' "$WANT" >"$CNF"
  changed=1
fi

if mariadb-admin ping >/dev/null 2>&1; then
  [ "$changed" = 1 ] && service mariadb restart
else
  service mariadb start
fi
for _ in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
mariadb "$DB_NAME" <src/main/sql/myerp-init.sql
echo "MariaDB ready: database $DB_NAME, user $DB_USER"
