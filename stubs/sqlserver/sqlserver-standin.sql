-- Stand-in for a SQL Server catalog and sample database, used for tests and tries; not the real SQL Server.
-- H2 script, run once into jdbc:h2:mem:<db>;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;SCHEMA_SEARCH_PATH=sys;DB_CLOSE_DELAY=-1
-- (com.drararix.stubs.SqlServerStandInDriver runs it on first connect when given ;SCRIPT=<this file>).
-- Part 1 is the sample database "sales" as real H2 tables; part 2 is schema sys with tables shaped like the
-- SQL Server catalog views sqlserver/MetaData.java reads, filled to describe part 1 in SQL Server terms.
-- Names in sys are VARCHAR_IGNORECASE (a case-insensitive collation); bit columns are TINYINT so getString gives "1".

CREATE SCHEMA sales;

CREATE TABLE sales.customers (
    customer_id INT IDENTITY(1,1) CONSTRAINT pk_customers PRIMARY KEY,
    name NVARCHAR(100) NOT NULL,
    email NVARCHAR(200) NULL CONSTRAINT uq_customers_email UNIQUE,
    active BIT NOT NULL DEFAULT 1,
    created DATETIME NOT NULL DEFAULT GETDATE(),
    notes VARCHAR(MAX) NULL);

CREATE TABLE sales.orders (
    order_id BIGINT IDENTITY(1,1) CONSTRAINT pk_orders PRIMARY KEY,
    customer_id INT NULL CONSTRAINT fk_orders_customers REFERENCES sales.customers ON DELETE SET NULL,
    order_date DATETIME NOT NULL,
    total MONEY NOT NULL DEFAULT 0 CONSTRAINT ck_orders_total CHECK (total >= 0),
    ref UNIQUEIDENTIFIER NOT NULL DEFAULT NEWID());
CREATE INDEX ix_orders_customer ON sales.orders(customer_id);
CREATE UNIQUE INDEX ux_orders_ref ON sales.orders(ref);

CREATE TABLE sales.order_lines (
    order_id BIGINT NOT NULL CONSTRAINT fk_order_lines_orders REFERENCES sales.orders ON DELETE CASCADE,
    line_no INT NOT NULL,
    product NVARCHAR(50) NOT NULL,
    qty INT NOT NULL CONSTRAINT ck_order_lines_qty CHECK (qty > 0),
    price DECIMAL(10,2) NOT NULL,
    attachment VARBINARY(MAX) NULL,
    CONSTRAINT pk_order_lines PRIMARY KEY (order_id, line_no));
CREATE INDEX ix_order_lines_product ON sales.order_lines(product);

CREATE VIEW sales.v_customer_totals AS
SELECT c.customer_id, c.name, SUM(o.total) AS total_amount
FROM sales.customers c LEFT JOIN sales.orders o ON o.customer_id = c.customer_id
GROUP BY c.customer_id, c.name;

INSERT INTO sales.customers (name, email, active, created, notes) VALUES
    ('Ada Lovelace', 'ada@example.com', 1, '2023-01-05 09:30:00', NULL),
    ('Björn Ek', NULL, 0, '2023-02-11 14:00:00', 'Prefers letters'),
    ('Chen Li', 'chen@example.com', 1, '2023-03-20 08:15:00', NULL);
INSERT INTO sales.orders (customer_id, order_date, total, ref) VALUES
    (1, '2023-04-01 10:00:00', 120.50, '6f9619ff-8b86-d011-b42d-00c04fc964ff'),
    (1, '2023-04-15 16:45:00', 35.00, '0e984725-c51c-4bf4-9960-e1c80e27aba0'),
    (NULL, '2023-05-02 11:20:00', 0.00, 'a3bb189e-8bf9-3888-9912-ace4e6543002');
INSERT INTO sales.order_lines VALUES
    (1, 1, 'Notebook', 2, 45.25, NULL),
    (1, 2, 'Pen', 3, 10.00, X'89504E470D0A1A0A'),
    (2, 1, 'Stapler', 1, 35.00, NULL);

-- Part 2: the catalog.
CREATE SCHEMA sys;

CREATE TABLE sys.databases (name VARCHAR_IGNORECASE(128), database_id INT, collation_name VARCHAR(128));
INSERT INTO sys.databases VALUES (DATABASE(), 5, 'SQL_Latin1_General_CP1_CI_AS');

CREATE TABLE sys.schemas (name VARCHAR_IGNORECASE(128), schema_id INT);
INSERT INTO sys.schemas VALUES ('dbo', 1), ('guest', 2), ('INFORMATION_SCHEMA', 3), ('sys', 4), ('sales', 5);

CREATE TABLE sys.objects (name VARCHAR_IGNORECASE(128), object_id INT, schema_id INT, parent_object_id INT,
    type VARCHAR(2), type_desc VARCHAR(60), create_date DATETIME);
INSERT INTO sys.objects VALUES
    ('customers', 1001, 5, 0, 'U', 'USER_TABLE', '2023-01-02 10:00:00'),
    ('orders', 1002, 5, 0, 'U', 'USER_TABLE', '2023-01-02 10:00:01'),
    ('order_lines', 1003, 5, 0, 'U', 'USER_TABLE', '2023-01-02 10:00:02'),
    ('v_customer_totals', 1004, 5, 0, 'V', 'VIEW', '2023-01-02 10:00:03'),
    ('trg_orders_insert', 1005, 5, 1002, 'TR', 'SQL_TRIGGER', '2023-01-02 10:00:04'),
    ('usp_customer_orders', 1006, 5, 0, 'P', 'SQL_STORED_PROCEDURE', '2023-01-02 10:00:05'),
    ('fn_order_total', 1007, 5, 0, 'FN', 'SQL_SCALAR_FUNCTION', '2023-01-02 10:00:06'),
    ('clients', 1008, 5, 0, 'SN', 'SYNONYM', '2023-01-02 10:00:07'),
    ('PK_customers', 1101, 5, 1001, 'PK', 'PRIMARY_KEY_CONSTRAINT', '2023-01-02 10:00:00'),
    ('UQ_customers_email', 1102, 5, 1001, 'UQ', 'UNIQUE_CONSTRAINT', '2023-01-02 10:00:00'),
    ('DF_customers_active', 1103, 5, 1001, 'D', 'DEFAULT_CONSTRAINT', '2023-01-02 10:00:00'),
    ('DF_customers_created', 1104, 5, 1001, 'D', 'DEFAULT_CONSTRAINT', '2023-01-02 10:00:00'),
    ('PK_orders', 1105, 5, 1002, 'PK', 'PRIMARY_KEY_CONSTRAINT', '2023-01-02 10:00:01'),
    ('FK_orders_customers', 1106, 5, 1002, 'F', 'FOREIGN_KEY_CONSTRAINT', '2023-01-02 10:00:01'),
    ('DF_orders_total', 1107, 5, 1002, 'D', 'DEFAULT_CONSTRAINT', '2023-01-02 10:00:01'),
    ('DF_orders_ref', 1108, 5, 1002, 'D', 'DEFAULT_CONSTRAINT', '2023-01-02 10:00:01'),
    ('CK_orders_total', 1109, 5, 1002, 'C', 'CHECK_CONSTRAINT', '2023-01-02 10:00:01'),
    ('PK_order_lines', 1110, 5, 1003, 'PK', 'PRIMARY_KEY_CONSTRAINT', '2023-01-02 10:00:02'),
    ('FK_order_lines_orders', 1111, 5, 1003, 'F', 'FOREIGN_KEY_CONSTRAINT', '2023-01-02 10:00:02'),
    ('CK_order_lines_qty', 1112, 5, 1003, 'C', 'CHECK_CONSTRAINT', '2023-01-02 10:00:02');

CREATE VIEW sys.tables AS SELECT * FROM sys.objects WHERE type = 'U';

CREATE TABLE sys.types (name VARCHAR_IGNORECASE(128), user_type_id INT);
INSERT INTO sys.types VALUES ('bigint', 127), ('bit', 104), ('datetime', 61), ('decimal', 106), ('int', 56),
    ('money', 60), ('nvarchar', 231), ('uniqueidentifier', 36), ('varbinary', 165), ('varchar', 167);

-- max_length in bytes (-1 for max), precision 0 for character and binary types.
CREATE TABLE sys.columns (object_id INT, name VARCHAR_IGNORECASE(128), column_id INT, user_type_id INT,
    max_length SMALLINT, precision TINYINT, scale TINYINT, is_nullable TINYINT, is_identity TINYINT, default_object_id INT);
INSERT INTO sys.columns VALUES
    (1001, 'customer_id', 1, 56, 4, 10, 0, 0, 1, 0),
    (1001, 'name', 2, 231, 200, 0, 0, 0, 0, 0),
    (1001, 'email', 3, 231, 400, 0, 0, 1, 0, 0),
    (1001, 'active', 4, 104, 1, 1, 0, 0, 0, 1103),
    (1001, 'created', 5, 61, 8, 23, 3, 0, 0, 1104),
    (1001, 'notes', 6, 167, -1, 0, 0, 1, 0, 0),
    (1002, 'order_id', 1, 127, 8, 19, 0, 0, 1, 0),
    (1002, 'customer_id', 2, 56, 4, 10, 0, 1, 0, 0),
    (1002, 'order_date', 3, 61, 8, 23, 3, 0, 0, 0),
    (1002, 'total', 4, 60, 8, 19, 4, 0, 0, 1107),
    (1002, 'ref', 5, 36, 16, 0, 0, 0, 0, 1108),
    (1003, 'order_id', 1, 127, 8, 19, 0, 0, 0, 0),
    (1003, 'line_no', 2, 56, 4, 10, 0, 0, 0, 0),
    (1003, 'product', 3, 231, 100, 0, 0, 0, 0, 0),
    (1003, 'qty', 4, 56, 4, 10, 0, 0, 0, 0),
    (1003, 'price', 5, 106, 9, 10, 2, 0, 0, 0),
    (1003, 'attachment', 6, 165, -1, 0, 0, 1, 0, 0),
    (1004, 'customer_id', 1, 56, 4, 10, 0, 0, 0, 0),
    (1004, 'name', 2, 231, 200, 0, 0, 0, 0, 0),
    (1004, 'total_amount', 3, 60, 8, 19, 4, 1, 0, 0);

CREATE VIEW sys.all_columns AS SELECT * FROM sys.columns;

CREATE TABLE sys.indexes (object_id INT, name VARCHAR_IGNORECASE(128), index_id INT, type_desc VARCHAR(60),
    is_unique TINYINT, is_primary_key TINYINT, is_unique_constraint TINYINT);
INSERT INTO sys.indexes VALUES
    (1001, 'PK_customers', 1, 'CLUSTERED', 1, 1, 0),
    (1001, 'UQ_customers_email', 2, 'NONCLUSTERED', 1, 0, 1),
    (1002, 'PK_orders', 1, 'CLUSTERED', 1, 1, 0),
    (1002, 'IX_orders_customer', 2, 'NONCLUSTERED', 0, 0, 0),
    (1002, 'UX_orders_ref', 3, 'NONCLUSTERED', 1, 0, 0),
    (1003, 'PK_order_lines', 1, 'CLUSTERED', 1, 1, 0),
    (1003, 'IX_order_lines_product', 2, 'NONCLUSTERED', 0, 0, 0);

-- IX_orders_customer is (customer_id) INCLUDE (order_date): the included column has key_ordinal 0.
CREATE TABLE sys.index_columns (object_id INT, index_id INT, index_column_id INT, column_id INT,
    key_ordinal TINYINT, is_included_column TINYINT);
INSERT INTO sys.index_columns VALUES
    (1001, 1, 1, 1, 1, 0), (1001, 2, 1, 3, 1, 0),
    (1002, 1, 1, 1, 1, 0), (1002, 2, 1, 2, 1, 0), (1002, 2, 2, 3, 0, 1), (1002, 3, 1, 5, 1, 0),
    (1003, 1, 1, 1, 1, 0), (1003, 1, 2, 2, 2, 0), (1003, 2, 1, 3, 1, 0);

CREATE TABLE sys.foreign_keys (name VARCHAR_IGNORECASE(128), object_id INT, parent_object_id INT, referenced_object_id INT,
    is_disabled TINYINT, delete_referential_action_desc VARCHAR(60), update_referential_action_desc VARCHAR(60));
INSERT INTO sys.foreign_keys VALUES
    ('FK_orders_customers', 1106, 1002, 1001, 0, 'SET_NULL', 'NO_ACTION'),
    ('FK_order_lines_orders', 1111, 1003, 1002, 0, 'CASCADE', 'NO_ACTION');

CREATE TABLE sys.foreign_key_columns (constraint_object_id INT, constraint_column_id INT, parent_object_id INT,
    parent_column_id INT, referenced_object_id INT, referenced_column_id INT);
INSERT INTO sys.foreign_key_columns VALUES (1106, 1, 1002, 2, 1001, 1), (1111, 1, 1003, 1, 1002, 1);

CREATE TABLE sys.triggers (name VARCHAR_IGNORECASE(128), object_id INT, parent_id INT, is_disabled TINYINT, is_instead_of_trigger TINYINT);
INSERT INTO sys.triggers VALUES ('trg_orders_insert', 1005, 1002, 0, 0);

CREATE TABLE sys.trigger_events (object_id INT, type_desc VARCHAR(60));
INSERT INTO sys.trigger_events VALUES (1005, 'INSERT');

CREATE TABLE sys.synonyms (name VARCHAR_IGNORECASE(128), object_id INT, schema_id INT, base_object_name VARCHAR(1035));
INSERT INTO sys.synonyms VALUES ('clients', 1008, 5, '[sales].[customers]');

-- Text of modules, defaults and checks, in rows of up to 4000 characters (colid 1, 2, ...).
CREATE TABLE sys.syscomments (id INT, colid SMALLINT, encrypted TINYINT, text VARCHAR(4000));
INSERT INTO sys.syscomments VALUES
    (1103, 1, 0, '((1))'),
    (1104, 1, 0, '(getdate())'),
    (1107, 1, 0, '((0))'),
    (1108, 1, 0, '(newid())'),
    (1109, 1, 0, '([total]>=(0))'),
    (1112, 1, 0, '([qty]>(0))'),
    (1004, 1, 0, 'CREATE VIEW sales.v_customer_totals AS
SELECT c.customer_id, c.name, SUM(o.total) AS total_amount
FROM sales.customers c LEFT JOIN sales.orders o ON o.customer_id = c.customer_id
GROUP BY c.customer_id, c.name'),
    (1005, 1, 0, 'CREATE TRIGGER sales.trg_orders_insert ON sales.orders AFTER INSERT AS
BEGIN
    SET NOCOUNT ON;
    UPDATE sales.customers SET active = 1 WHERE customer_id IN (SELECT customer_id FROM inserted);
END'),
    (1006, 1, 0, 'CREATE PROCEDURE sales.usp_customer_orders @customer_id INT AS
SELECT order_id, order_date, total FROM sales.orders WHERE customer_id = @customer_id ORDER BY order_date'),
    (1007, 1, 0, 'CREATE FUNCTION sales.fn_order_total(@order_id BIGINT) RETURNS MONEY AS
BEGIN
    RETURN (SELECT SUM(qty * price) FROM sales.order_lines WHERE order_id = @order_id);
END');

-- Compatibility views read without a schema (found through SCHEMA_SEARCH_PATH=sys).
CREATE VIEW sys.sysobjects AS SELECT name, object_id AS id, type AS xtype, parent_object_id AS parent_obj, create_date AS crdate, type FROM sys.objects;
CREATE VIEW sys.syscolumns AS SELECT object_id AS id, column_id AS colid, name FROM sys.columns;

-- Metadata functions.
CREATE ALIAS sys.db_name FOR "com.drararix.stubs.SqlServerCatalogFunctions.dbName";
CREATE ALIAS sys.object_id FOR "com.drararix.stubs.SqlServerCatalogFunctions.objectId";
CREATE ALIAS sys.object_name FOR "com.drararix.stubs.SqlServerCatalogFunctions.objectName";
CREATE ALIAS sys.schema_id FOR "com.drararix.stubs.SqlServerCatalogFunctions.schemaId";
CREATE ALIAS sys.schema_name FOR "com.drararix.stubs.SqlServerCatalogFunctions.schemaName";
CREATE ALIAS sys.col_name FOR "com.drararix.stubs.SqlServerCatalogFunctions.colName";
CREATE ALIAS sys.objectproperty FOR "com.drararix.stubs.SqlServerCatalogFunctions.objectProperty";

-- Part 3: harder cases, sample and catalog together. products lost its first column (column_id 1) to a
-- DROP COLUMN and has a decimal identity, a column comment, a column-level and a table-level check;
-- the definition of v_order_amounts is over 4,000 characters (two syscomments rows).
CREATE TABLE sales.products (
    product_id DECIMAL(10,0) IDENTITY(1,1) CONSTRAINT pk_products PRIMARY KEY,
    name NVARCHAR(50) NOT NULL,
    weight DECIMAL(8,3) NULL CONSTRAINT ck_products_weight CHECK (weight > 0),
    CONSTRAINT ck_products_name CHECK (name <> ''));
INSERT INTO sales.products (name, weight) VALUES ('Notebook', 0.350), ('Pen', NULL);
CREATE VIEW sales.v_order_amounts AS SELECT order_id, SUM(qty * price) AS amount FROM sales.order_lines GROUP BY order_id;

INSERT INTO sys.objects VALUES
    ('products', 1009, 5, 0, 'U', 'USER_TABLE', '2023-01-02 10:00:08'),
    ('v_order_amounts', 1010, 5, 0, 'V', 'VIEW', '2023-01-02 10:00:09'),
    ('PK_products', 1113, 5, 1009, 'PK', 'PRIMARY_KEY_CONSTRAINT', '2023-01-02 10:00:08'),
    ('CK_products_weight', 1114, 5, 1009, 'C', 'CHECK_CONSTRAINT', '2023-01-02 10:00:08'),
    ('CK_products_name', 1115, 5, 1009, 'C', 'CHECK_CONSTRAINT', '2023-01-02 10:00:08');
INSERT INTO sys.columns VALUES
    (1009, 'product_id', 2, 106, 9, 10, 0, 0, 1, 0),
    (1009, 'name', 3, 231, 100, 0, 0, 0, 0, 0),
    (1009, 'weight', 4, 106, 5, 8, 3, 1, 0, 0),
    (1010, 'order_id', 1, 127, 8, 19, 0, 0, 0, 0),
    (1010, 'amount', 2, 106, 17, 38, 2, 1, 0, 0);
INSERT INTO sys.indexes VALUES (1009, 'PK_products', 1, 'CLUSTERED', 1, 1, 0);
INSERT INTO sys.index_columns VALUES (1009, 1, 1, 2, 1, 0);
INSERT INTO sys.syscomments VALUES (1114, 1, 0, '([weight]>(0))'), (1115, 1, 0, '([name]<>'''')');
INSERT INTO sys.syscomments SELECT 1010, X, 0, SUBSTRING(t, X * 4000 - 3999, 4000) FROM SYSTEM_RANGE(1, 2),
    (SELECT 'CREATE VIEW sales.v_order_amounts AS' || CHAR(10) || '/*' || REPEAT(' Amount of each order: the sum of its lines.', 100)
        || ' */' || CHAR(10) || 'SELECT order_id, SUM(qty * price) AS amount FROM sales.order_lines GROUP BY order_id' AS t);

-- Column comments: extended properties named MS_Description (class 1: an object or a column).
CREATE TABLE sys.extended_properties (class TINYINT, major_id INT, minor_id INT, name VARCHAR_IGNORECASE(128), [value] VARCHAR(7500));
INSERT INTO sys.extended_properties VALUES (1, 1009, 3, 'MS_Description', 'Name printed on invoices');

-- Compatibility view sysconstraints, rows of the check constraints only (colid 0: a table-level check).
CREATE TABLE sys.sysconstraints (constid INT, id INT, colid SMALLINT);
INSERT INTO sys.sysconstraints VALUES (1109, 1002, 4), (1112, 1003, 4), (1114, 1009, 4), (1115, 1009, 0);
