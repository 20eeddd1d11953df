#!/bin/bash
# Configures and starts (or stops) a local WebDAV server for the tests: Debian's apache2 with
# mod_dav and mod_dav_fs, listening on 127.0.0.1 only, serving a temporary directory.
#   webdav-server.sh start|stop [port] [base dir]
# Defaults: port 8088, base dir /tmp/cmcs-webdav. It serves two locations:
#   http://127.0.0.1:PORT/dav/      open to anyone
#   http://127.0.0.1:PORT/secure/   HTTP Basic, user "cmcs" with password "cmcs-test"
# and the repository service's list at http://127.0.0.1:PORT/dav/repositories.xml.
# The tests read the first address from the system property cmcs.webdav.server.
# Needs the apache2 package (apt-get install -y apache2).
set -e
cmd=${1:-start}
port=${2:-8088}
base=${3:-/tmp/cmcs-webdav}
conf=$base/httpd.conf
mods=/usr/lib/apache2/modules

if [ "$cmd" = stop ]; then
	[ -f $conf ] && apache2 -f $conf -k stop || true
	exit 0
fi

mkdir -p $base/dav $base/secure $base/lock $base/run $base/logs
htpasswd -bc $base/users cmcs cmcs-test 2>/dev/null
# the repository service's list, which the program's startup reads (preference repositoryServiceUrl)
[ -f $base/dav/repositories.xml ] || echo '<repositories lastChange="2026-01-01"><current/><deprecated/></repositories>' > $base/dav/repositories.xml
cat > $conf <<CONF
ServerRoot /etc/apache2
ServerName 127.0.0.1
Listen 127.0.0.1:$port
PidFile $base/run/httpd.pid
Mutex file:$base/run default
ErrorLog $base/logs/error.log
LogLevel warn
LoadModule mpm_event_module $mods/mod_mpm_event.so
LoadModule authz_core_module $mods/mod_authz_core.so
LoadModule authn_core_module $mods/mod_authn_core.so
LoadModule authn_file_module $mods/mod_authn_file.so
LoadModule authz_user_module $mods/mod_authz_user.so
LoadModule auth_basic_module $mods/mod_auth_basic.so
LoadModule alias_module $mods/mod_alias.so
LoadModule mime_module $mods/mod_mime.so
LoadModule dav_module $mods/mod_dav.so
LoadModule dav_fs_module $mods/mod_dav_fs.so
# answers HEAD on a collection with 200, as a SAM server does (the SAM repository checks folders so)
LoadModule autoindex_module $mods/mod_autoindex.so
TypesConfig /etc/mime.types
DocumentRoot $base/dav
DavLockDB $base/lock/DavLock
<Directory />
	Require all denied
	AllowOverride None
</Directory>
Alias /dav $base/dav
<Directory $base/dav>
	Dav On
	Options +Indexes
	Require all granted
</Directory>
Alias /secure $base/secure
<Directory $base/secure>
	Dav On
	Options +Indexes
	AuthType Basic
	AuthName "cmcs"
	AuthUserFile $base/users
	Require valid-user
</Directory>
CONF
if [ "$(id -u)" = 0 ]; then
	printf 'User www-data\nGroup www-data\n' >> $conf
	chown -R www-data:www-data $base/dav $base/secure $base/lock
fi
apache2 -f $conf -k stop >/dev/null 2>&1 || true
sleep 1
apache2 -f $conf -k start
for i in $(seq 1 50); do
	if (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
		echo "WebDAV server on http://127.0.0.1:$port/dav/"
		exit 0
	fi
	sleep 0.2
done
echo "WebDAV server did not start; see $base/logs/error.log" >&2
exit 1
