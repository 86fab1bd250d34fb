#!/usr/bin/env bash
# 启动本机 PostgreSQL（15 main），建角色、库并载入表结构；重复执行无害。
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
if ! pg_lsclusters -h | grep -q '^15 *main .*online'; then
    # 被强行结束的旧进程留下的套接字锁文件会挡住启动；没有服务应答时它已失效
    pg_isready -q || rm -f /var/run/postgresql/.s.PGSQL.5432.lock
    pg_ctlcluster 15 main start
fi

as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtAc "$1"; }
if [ -z "$(as_postgres "select 1 from pg_roles where rolname='attendance'")" ]; then
    as_postgres "create role attendance login password 'attendance'"
fi
if [ -z "$(as_postgres "select 1 from pg_database where datname='attendance'")" ]; then
    as_postgres "create database attendance owner attendance"
fi

for f in src/main/resources/schema.sql stubs/host-tables.sql; do
    PGPASSWORD=attendance PGOPTIONS="-c client_min_messages=warning" psql -h localhost -U attendance -d attendance -v ON_ERROR_STOP=1 -q -f "$f"
done
