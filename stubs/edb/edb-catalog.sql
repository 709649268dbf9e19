-- Stand-in for EnterpriseDB-only catalog objects on PostgreSQL, used for tests and tries; not the real server.
-- It gives dbhandler/enterprisedb/MetaData.java the catalog names its SQL reads, built over
-- PostgreSQL's own catalog, or as empty tables where PostgreSQL has nothing alike.
-- Load it into the source database:  psql -d <db> -f edb-catalog.sql
-- and connect with the schema search path  edb_standin,pg_catalog,public
-- (pgjdbc URL: jdbc:postgresql://host:port/db?currentSchema=edb_standin,pg_catalog,public),
-- so the unqualified names in that class resolve here before pg_catalog.
-- Safe to run again: it only creates what is missing and replaces the views.

CREATE SCHEMA IF NOT EXISTS edb_standin;

-- protype: '1' for a procedure, '0' for anything else. prosig (the signature text of old
-- servers) is NULL, so the caller builds the header from the argument columns.
CREATE OR REPLACE VIEW edb_standin.pg_proc AS
SELECT p.*, (CASE p.prokind WHEN 'p' THEN '1' ELSE '0' END)::pg_catalog."char" AS protype,
       NULL::pg_catalog.text AS prosig
FROM pg_catalog.pg_proc p;

-- nspparent is 0 for a schema (non-zero would be a package). The stand-in schema points at
-- itself so getSchemas() does not list it as a user schema.
CREATE OR REPLACE VIEW edb_standin.pg_namespace AS
SELECT n.*, (CASE WHEN n.nspname = 'edb_standin' THEN n.oid ELSE 0 END)::pg_catalog.oid AS nspparent
FROM pg_catalog.pg_namespace n;

-- version(): the server's version text names it, which DBUtils.isEDB84OrGreater reads (unqualified,
-- so this one is found first) to pick the synonym statements of 8.4 and later servers.
CREATE OR REPLACE FUNCTION edb_standin.version() RETURNS pg_catalog.text LANGUAGE sql STABLE
AS $$SELECT pg_catalog.version() || ' (EnterpriseDB stand-in)'$$;

-- PostgreSQL has no synonyms, packages or object types with bodies: these stay empty unless
-- rows are added by hand.
CREATE TABLE IF NOT EXISTS edb_standin.pg_synonym (
    oid pg_catalog.oid, synname pg_catalog.name, synnamespace pg_catalog.oid, synowner pg_catalog.oid,
    synobjschema pg_catalog.name, synobjname pg_catalog.name, synlink pg_catalog.text);

CREATE TABLE IF NOT EXISTS edb_standin.edb_package (
    pkgname pg_catalog.name, pkgnamespace pg_catalog.oid, pkgheadsrc pg_catalog.text, pkgbodysrc pg_catalog.text);

CREATE TABLE IF NOT EXISTS edb_standin.all_source (
    schema_name pg_catalog.text, schemaname pg_catalog.text, name pg_catalog.text, type pg_catalog.text,
    line pg_catalog.int4, text pg_catalog.text);

CREATE TABLE IF NOT EXISTS edb_standin.all_types (
    schema_name pg_catalog.text, type_name pg_catalog.text, typecode pg_catalog.text);

CREATE TABLE IF NOT EXISTS edb_standin.all_objects (
    schema_name pg_catalog.text, schemaname pg_catalog.text, object_name pg_catalog.text,
    object_type pg_catalog.text, status pg_catalog.text);

-- Helper (not a server object): every declarative partition with its parent, in the
-- partition-view form. high_value is the upper bound of a range partition, the value list of a
-- list partition, MAXVALUE / DEFAULT for a default partition and NULL for a hash partition.
-- Positions follow creation order.
CREATE OR REPLACE VIEW edb_standin.partition_rows AS
SELECT n.nspname::pg_catalog.text AS schema_name, par.oid AS parent_oid, par.relname::pg_catalog.text AS parent_name,
       c.oid AS relid, c.relname::pg_catalog.text AS relname, par.relispartition AS parent_is_partition,
       CASE WHEN b.bound = 'DEFAULT' THEN CASE pt.partstrat WHEN 'r' THEN 'MAXVALUE' ELSE 'DEFAULT' END
            WHEN b.bound LIKE 'FOR VALUES IN (%' THEN pg_catalog.substring(b.bound, '^FOR VALUES IN \((.*)\)$')
            WHEN b.bound LIKE 'FOR VALUES FROM (%' THEN pg_catalog.substring(b.bound, ' TO \((.*)\)$') END AS high_value,
       t.spcname::pg_catalog.text AS tablespace_name,
       CASE WHEN c.relkind = 'p' THEN 'YES' ELSE 'NO' END AS composite,
       pg_catalog.row_number() OVER (PARTITION BY par.oid ORDER BY c.oid) AS position
FROM pg_catalog.pg_inherits i
JOIN pg_catalog.pg_class c ON c.oid = i.inhrelid AND c.relispartition
JOIN pg_catalog.pg_class par ON par.oid = i.inhparent
JOIN pg_catalog.pg_partitioned_table pt ON pt.partrelid = par.oid
JOIN pg_catalog.pg_namespace n ON n.oid = par.relnamespace
LEFT JOIN pg_catalog.pg_tablespace t ON t.oid = c.reltablespace
CROSS JOIN LATERAL (SELECT pg_catalog.pg_get_expr(c.relpartbound, c.oid) AS bound) b;

-- Top-level partitioned tables; the sub-partitioning is read from the first partition.
CREATE OR REPLACE VIEW edb_standin.all_part_tables AS
SELECT n.nspname::pg_catalog.text AS schema_name, c.relname::pg_catalog.text AS table_name,
       CASE pt.partstrat WHEN 'l' THEN 'LIST' WHEN 'r' THEN 'RANGE' WHEN 'h' THEN 'HASH' END AS partitioning_type,
       (SELECT pg_catalog.count(*) FROM pg_catalog.pg_inherits i WHERE i.inhparent = c.oid) AS partition_count,
       pt.partnatts AS partitioning_key_count,
       COALESCE(CASE s.partstrat WHEN 'l' THEN 'LIST' WHEN 'r' THEN 'RANGE' WHEN 'h' THEN 'HASH' END, 'NONE') AS subpartitioning_type,
       COALESCE(s.partnatts, 0) AS subpartitioning_key_count
FROM pg_catalog.pg_partitioned_table pt
JOIN pg_catalog.pg_class c ON c.oid = pt.partrelid AND NOT c.relispartition
JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace
LEFT JOIN LATERAL (SELECT sp.partstrat, sp.partnatts FROM pg_catalog.pg_inherits i
                   JOIN pg_catalog.pg_partitioned_table sp ON sp.partrelid = i.inhrelid
                   WHERE i.inhparent = c.oid ORDER BY i.inhrelid LIMIT 1) s ON true;

-- Key columns of top-level partitioned tables (expression keys are left out).
CREATE OR REPLACE VIEW edb_standin.all_part_key_columns AS
SELECT n.nspname::pg_catalog.text AS schema_name, n.nspname::pg_catalog.text AS schema,
       c.relname::pg_catalog.text AS name, 'TABLE'::pg_catalog.text AS object_type,
       a.attname::pg_catalog.text AS column_name, k.pos AS column_position
FROM pg_catalog.pg_partitioned_table pt
JOIN pg_catalog.pg_class c ON c.oid = pt.partrelid AND NOT c.relispartition
JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace
CROSS JOIN LATERAL pg_catalog.unnest(pt.partattrs::pg_catalog.int2[]) WITH ORDINALITY AS k(attnum, pos)
JOIN pg_catalog.pg_attribute a ON a.attrelid = c.oid AND a.attnum = k.attnum;

-- Sub-partition key columns, from the first partition that is itself partitioned.
CREATE OR REPLACE VIEW edb_standin.all_subpart_key_columns AS
SELECT n.nspname::pg_catalog.text AS schema_name, n.nspname::pg_catalog.text AS schema,
       c.relname::pg_catalog.text AS name, 'TABLE'::pg_catalog.text AS object_type,
       a.attname::pg_catalog.text AS column_name, k.pos AS column_position
FROM pg_catalog.pg_class c
JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace
CROSS JOIN LATERAL (SELECT sp.partrelid, sp.partattrs FROM pg_catalog.pg_inherits i
                    JOIN pg_catalog.pg_partitioned_table sp ON sp.partrelid = i.inhrelid
                    WHERE i.inhparent = c.oid ORDER BY i.inhrelid LIMIT 1) s
CROSS JOIN LATERAL pg_catalog.unnest(s.partattrs::pg_catalog.int2[]) WITH ORDINALITY AS k(attnum, pos)
JOIN pg_catalog.pg_attribute a ON a.attrelid = s.partrelid AND a.attnum = k.attnum
WHERE c.relkind = 'p' AND NOT c.relispartition;

CREATE OR REPLACE VIEW edb_standin.all_tab_partitions AS
SELECT schema_name, parent_name AS table_name, relname AS partition_name, relname AS backing_table,
       high_value, tablespace_name, composite, position AS partition_position
FROM edb_standin.partition_rows WHERE NOT parent_is_partition;

CREATE OR REPLACE VIEW edb_standin.all_tab_subpartitions AS
SELECT p.schema_name, p.parent_name AS table_name, s.parent_name AS partition_name,
       s.relname AS subpartition_name, s.relname AS backing_table, s.high_value,
       s.tablespace_name, s.position AS subpartition_position
FROM edb_standin.partition_rows s
JOIN edb_standin.partition_rows p ON p.relid = s.parent_oid AND NOT p.parent_is_partition;

-- CLOB, the server's built-in large-text type, which the SQL Server-to-EnterpriseDB DDL names.
-- It goes in public, which the toolkit keeps on a target connection's path; load this file into
-- a target database too.
DO $$ BEGIN
    CREATE DOMAIN public.clob AS pg_catalog.text;
EXCEPTION WHEN duplicate_object THEN NULL;
END $$;

GRANT USAGE ON SCHEMA edb_standin TO PUBLIC;
GRANT SELECT ON ALL TABLES IN SCHEMA edb_standin TO PUBLIC;
