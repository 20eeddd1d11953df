#!/bin/bash
# Installs, starts and fills the local PostgreSQL server with PostGIS (Debian 12: PostgreSQL 15,
# PostGIS 3) that the PostGIS repository, its handler and the US locations read. Run as root. It can
# be run again: what exists is kept and the tables are loaded afresh.
# The server listens on localhost:5432 only. It holds the database "roi" of the role "dbuser", the
# database and role of the program's default connection map (ncsa.gis.postgis.utils.PostGISUtils),
# whose host is the system property ncsa.gis.postgis.host (default localhost), and the same tables in
# the database "postgis" of the role "USER", which the new-scenario wizard's location check connects to.
set -e
here=$(cd "$(dirname "$0")" && pwd)
if ! dpkg -s postgresql-15-postgis-3 >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql postgresql-15-postgis-3 >/dev/null
fi
pg_lsclusters -h | grep -q online || pg_ctlcluster 15 main start
export PGOPTIONS="-c client_min_messages=warning"
psql="runuser -u postgres -- psql -q -v ON_ERROR_STOP=1"
$psql <<'SQL'
SELECT 'CREATE ROLE dbuser LOGIN PASSWORD ''PASSWORD_PLACEHOLDER'''
	WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'dbuser')\gexec
SELECT 'CREATE DATABASE roi OWNER dbuser'
	WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'roi')\gexec
SELECT 'CREATE ROLE "USER" LOGIN PASSWORD ''PASSWORD'''
	WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'USER')\gexec
SELECT 'CREATE DATABASE postgis OWNER "USER"'
	WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'postgis')\gexec
SQL
$psql -d roi -c 'CREATE EXTENSION IF NOT EXISTS postgis' -c 'SET ROLE dbuser' -f - < "$here/roi.sql"
$psql -d postgis -c 'CREATE EXTENSION IF NOT EXISTS postgis' -c 'SET ROLE "USER"' -f - < "$here/roi.sql"
