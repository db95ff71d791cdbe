#!/usr/bin/env bash
# 本机 MariaDB：没有就安装，没运行就启动，建用户和库并导入 db/schema.sql。
# 用法: scripts/db.sh [库名] [fresh]    库名缺省为 backoffice；fresh 时重建该库
set -e
cd "$(dirname "$0")/.."
DB=${1:-backoffice}
if ! command -v mariadb >/dev/null 2>&1 || ! [ -x /usr/sbin/mariadbd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	nohup mariadbd-safe >/dev/null 2>&1 &
	for i in $(seq 60); do
		mariadb-admin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
fi
# 帐号与 src/main/resources/config.properties 一致
mariadb -e "create user if not exists 'backoffice'@'localhost' identified by 'backoffice';
	create user if not exists 'backoffice'@'127.0.0.1' identified by 'backoffice';
	grant all on \`$DB\`.* to 'backoffice'@'localhost'; grant all on \`$DB\`.* to 'backoffice'@'127.0.0.1';"
if [ "$2" = fresh ] || ! mariadb -e "use \`$DB\`" 2>/dev/null; then
	mariadb -e "drop database if exists \`$DB\`; create database \`$DB\` default character set utf8mb4"
	mariadb "$DB" < db/schema.sql
fi
