-- Makes src/main/assets/products.db, the product catalogue ProductDao, ProductCategoryDao,
-- PlusOneDao and DefTypeDao read. Build (from the project root):
--   rm -f src/main/assets/products.db && python3 -c "import sqlite3,sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1]).read())" src/main/sql/products.sql src/main/assets/products.db
-- Values per 100 g: kcal, B protein, W fat, T carbs (the order ProductDao hands them to Product).
-- product_names (full text) and plus_one share the product's rowid; sub_id 0 marks a root category.
CREATE TABLE product_categories (_id INTEGER PRIMARY KEY, sub_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE products (_id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, kcal REAL NOT NULL, B REAL NOT NULL, W REAL NOT NULL, T REAL NOT NULL);
CREATE VIRTUAL TABLE product_names USING fts3(name);
CREATE TABLE def_type (_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE plus_one (type_id INTEGER NOT NULL, def_value INTEGER NOT NULL);
CREATE INDEX category_id_index_on_products ON products(category_id);
CREATE INDEX category_id_index_on_categories ON product_categories(sub_id);

INSERT INTO product_categories VALUES
 (1, 0, 'Dairy and eggs'), (2, 1, 'Milk and yogurt'), (3, 1, 'Cheese'), (4, 1, 'Eggs'),
 (5, 0, 'Meat and fish'), (6, 5, 'Poultry'), (7, 5, 'Beef and pork'), (8, 5, 'Fish'),
 (9, 0, 'Grains'), (10, 9, 'Bread'), (11, 9, 'Rice, pasta and cereals'),
 (12, 0, 'Fruit and vegetables'), (13, 12, 'Fruit'), (14, 12, 'Vegetables'),
 (15, 0, 'Fats and nuts'), (16, 15, 'Oils and butter'), (17, 15, 'Nuts');

INSERT INTO def_type VALUES (1, 'glass'), (2, 'slice'), (3, 'piece'), (4, 'cup'), (5, 'tablespoon'), (6, 'portion');

-- id, category, name, kcal, protein, fat, carbs, plus-one type, plus-one grams
CREATE TEMP TABLE seed (id INTEGER, cat INTEGER, name TEXT, kcal REAL, b REAL, w REAL, t REAL, def INTEGER, val INTEGER);
INSERT INTO seed VALUES
 (1, 2, 'Whole milk', 61, 3.2, 3.3, 4.8, 1, 250),
 (2, 2, 'Skimmed milk', 34, 3.4, 0.1, 5.0, 1, 250),
 (3, 2, 'Natural yogurt', 61, 3.5, 3.3, 4.7, 6, 150),
 (4, 2, 'Greek yogurt, nonfat', 59, 10.2, 0.4, 3.6, 6, 150),
 (5, 3, 'Cheddar cheese', 403, 24.9, 33.1, 1.3, 2, 20),
 (6, 3, 'Mozzarella cheese', 300, 22.2, 22.4, 2.2, 2, 20),
 (7, 3, 'Cottage cheese', 98, 11.1, 4.3, 3.4, 6, 100),
 (8, 3, 'Parmesan cheese', 392, 35.8, 25.8, 3.2, 5, 5),
 (9, 4, 'Chicken egg', 143, 12.6, 9.5, 0.7, 3, 50),
 (10, 6, 'Chicken breast, raw', 120, 22.5, 2.6, 0, 6, 150),
 (11, 6, 'Chicken breast, roasted', 165, 31.0, 3.6, 0, 6, 150),
 (12, 6, 'Turkey breast, raw', 111, 24.6, 0.7, 0, 6, 150),
 (13, 7, 'Ground beef, 85% lean', 215, 18.6, 15.0, 0, 6, 150),
 (14, 7, 'Pork loin, raw', 143, 21.4, 5.7, 0, 6, 150),
 (15, 8, 'Atlantic salmon, raw', 208, 20.4, 13.4, 0, 6, 150),
 (16, 8, 'Tuna, canned in water', 116, 25.5, 0.8, 0, 6, 100),
 (17, 8, 'Cod, raw', 82, 17.8, 0.7, 0, 6, 150),
 (18, 10, 'White bread', 265, 9.0, 3.2, 49.0, 2, 30),
 (19, 10, 'Whole wheat bread', 247, 13.0, 3.4, 41.0, 2, 30),
 (20, 10, 'Rye bread', 259, 8.5, 3.3, 48.3, 2, 30),
 (21, 11, 'White rice, raw', 365, 7.1, 0.7, 80.0, 4, 185),
 (22, 11, 'White rice, cooked', 130, 2.7, 0.3, 28.2, 4, 160),
 (23, 11, 'Brown rice, cooked', 123, 2.7, 1.0, 25.6, 4, 160),
 (24, 11, 'Pasta, dry', 371, 13.0, 1.5, 75.0, 6, 100),
 (25, 11, 'Rolled oats', 379, 13.2, 6.5, 67.7, 4, 80),
 (26, 13, 'Apple', 52, 0.3, 0.2, 13.8, 3, 180),
 (27, 13, 'Banana', 89, 1.1, 0.3, 22.8, 3, 120),
 (28, 13, 'Orange', 47, 0.9, 0.1, 11.8, 3, 150),
 (29, 13, 'Strawberries', 32, 0.7, 0.3, 7.7, 4, 150),
 (30, 13, 'Apple juice', 46, 0.1, 0.1, 11.3, 1, 250),
 (31, 14, 'Potato, raw', 77, 2.0, 0.1, 17.5, 3, 150),
 (32, 14, 'Tomato', 18, 0.9, 0.2, 3.9, 3, 120),
 (33, 14, 'Carrot', 41, 0.9, 0.2, 9.6, 3, 60),
 (34, 14, 'Broccoli', 34, 2.8, 0.4, 6.6, 4, 90),
 (35, 14, 'Cucumber', 15, 0.7, 0.1, 3.6, 3, 200),
 (36, 16, 'Olive oil', 884, 0, 100.0, 0, 5, 14),
 (37, 16, 'Butter', 717, 0.9, 81.1, 0.1, 5, 14),
 (38, 17, 'Almonds', 579, 21.2, 49.9, 21.6, 6, 30),
 (39, 17, 'Peanut butter', 588, 25.1, 50.4, 19.6, 5, 16),
 (40, 17, 'Walnuts', 654, 15.2, 65.2, 13.7, 6, 30);
INSERT INTO products SELECT id, cat, kcal, b, w, t FROM seed;
INSERT INTO product_names (docid, name) SELECT id, name FROM seed;
INSERT INTO plus_one (rowid, type_id, def_value) SELECT id, def, val FROM seed;
DROP TABLE seed;
