-- Source schema of the PostgreSQL-family source tests (PgSourceMigrationTest).
CREATE SCHEMA app;
CREATE TYPE app.mood AS ENUM ('sad', 'ok', 'happy');
CREATE DOMAIN app.posint AS integer CHECK (VALUE > 0);
CREATE SEQUENCE app.item_seq START 100;
CREATE TABLE app.dept (id integer PRIMARY KEY, name varchar(40) NOT NULL UNIQUE);
CREATE TABLE app.item (
    id integer PRIMARY KEY DEFAULT nextval('app.item_seq'),
    dept_id integer REFERENCES app.dept (id),
    price numeric(10,2) CHECK (price >= 0),
    note text, code varchar(10), made date, at_time time, ts timestamp(3), tstz timestamptz,
    active boolean, doc json, tags text[], mood app.mood, qty app.posint, changed timestamp);
CREATE TABLE app.blob (id integer PRIMARY KEY, data bytea);
CREATE INDEX item_made_ix ON app.item (made);
CREATE INDEX item_price_ix ON app.item (price DESC) WHERE active;
-- items 1 and 2 share the key; only item 1 is in the predicate
CREATE UNIQUE INDEX item_dept_uq ON app.item ((dept_id > 0)) WHERE price > 5;
CREATE VIEW app.active_items AS SELECT id, price FROM app.item WHERE active;
CREATE FUNCTION app.touch() RETURNS trigger LANGUAGE plpgsql AS $$BEGIN NEW.changed := now(); RETURN NEW; END$$;
CREATE TRIGGER item_touch BEFORE UPDATE ON app.item FOR EACH ROW
    WHEN (OLD.price IS DISTINCT FROM NEW.price) EXECUTE FUNCTION app.touch();
CREATE FUNCTION app.with_tax(p numeric, rate numeric DEFAULT 0.2, OUT total numeric)
    LANGUAGE sql AS $$SELECT p * (1 + rate)$$;
INSERT INTO app.dept VALUES (1, 'Tools'), (2, 'Garden');
INSERT INTO app.item VALUES
    (1, 1, 9.99, E'tab\there\nline two\\end', 'A1', '2024-05-02', '08:15:30', '2024-05-02 08:15:30.123', '2024-05-02 08:15:30+02',
     true, '{"a": [1, 2]}', '{x,"y z"}', 'happy', 5, NULL),
    (2, 2, 0, NULL, NULL, NULL, NULL, NULL, NULL, false, NULL, NULL, NULL, NULL, NULL);
INSERT INTO app.blob VALUES (1, '\x00ff10'), (2, NULL);
