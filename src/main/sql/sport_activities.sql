-- Makes src/main/assets/sport_activities.db, the activity catalogue ActivityDao and CategoryDao
-- read. Build (from the project root):
--   rm -f src/main/assets/sport_activities.db && python3 -c "import sqlite3,sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1]).read())" src/main/sql/sport_activities.sql src/main/assets/sport_activities.db
-- met: metabolic equivalent (Compendium of Physical Activities, 2011). activities_names (full
-- text) shares the activity's rowid; sub_id 0 marks a root category.
CREATE TABLE sport_activity_categories (_id INTEGER PRIMARY KEY, sub_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE activity (_id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, met REAL NOT NULL);
CREATE VIRTUAL TABLE activities_names USING fts3(name);
CREATE INDEX category_id_index_on_activities ON activity(category_id);
CREATE INDEX category_id_index_on_categories ON sport_activity_categories(sub_id);

INSERT INTO sport_activity_categories VALUES
 (1, 0, 'Endurance'), (2, 1, 'Running'), (3, 1, 'Cycling'), (4, 1, 'Swimming'),
 (5, 0, 'Sports'), (6, 5, 'Team sports'), (7, 5, 'Racket sports'),
 (8, 0, 'Fitness'), (9, 8, 'Gym'), (10, 8, 'Home exercise'),
 (11, 0, 'Everyday activities'), (12, 11, 'Walking'), (13, 11, 'Household');

-- id, category, name, MET
CREATE TEMP TABLE seed (id INTEGER, cat INTEGER, name TEXT, met REAL);
INSERT INTO seed VALUES
 (1, 2, 'Jogging, general', 7.0),
 (2, 2, 'Running, 8 km/h', 8.3),
 (3, 2, 'Running, 9.7 km/h', 9.8),
 (4, 2, 'Running, 12 km/h', 11.8),
 (5, 2, 'Running, cross country', 9.0),
 (6, 3, 'Cycling, leisure, under 16 km/h', 4.0),
 (7, 3, 'Cycling, 19-22 km/h, moderate', 8.0),
 (8, 3, 'Cycling, stationary, moderate', 6.8),
 (9, 3, 'Mountain biking, general', 8.5),
 (10, 4, 'Swimming, freestyle, slow', 5.8),
 (11, 4, 'Swimming, freestyle, fast', 9.8),
 (12, 4, 'Swimming, breaststroke', 5.3),
 (13, 4, 'Swimming, backstroke', 4.8),
 (14, 6, 'Football, casual', 7.0),
 (15, 6, 'Basketball, general', 6.5),
 (16, 6, 'Volleyball, non-competitive', 3.0),
 (17, 6, 'Ice hockey, general', 8.0),
 (18, 7, 'Tennis, singles', 8.0),
 (19, 7, 'Tennis, doubles', 6.0),
 (20, 7, 'Badminton, social', 5.5),
 (21, 7, 'Table tennis', 4.0),
 (22, 7, 'Squash, general', 7.3),
 (23, 9, 'Weight lifting, vigorous', 6.0),
 (24, 9, 'Weight lifting, light or moderate', 3.5),
 (25, 9, 'Rowing machine, moderate', 7.0),
 (26, 9, 'Elliptical trainer, moderate', 5.0),
 (27, 9, 'Aerobics, high impact', 7.3),
 (28, 10, 'Calisthenics, vigorous', 8.0),
 (29, 10, 'Yoga, hatha', 2.5),
 (30, 10, 'Stretching, mild', 2.3),
 (31, 10, 'Rope jumping, moderate', 11.8),
 (32, 12, 'Walking, 4 km/h', 3.0),
 (33, 12, 'Walking, 5.6 km/h, brisk', 4.3),
 (34, 12, 'Walking uphill, 5.6 km/h', 5.3),
 (35, 12, 'Hiking, cross country', 6.0),
 (36, 12, 'Nordic walking', 4.8),
 (37, 13, 'Cleaning, general', 3.3),
 (38, 13, 'Gardening, general', 3.8),
 (39, 13, 'Mowing lawn, power mower', 5.5),
 (40, 13, 'Cooking, light effort', 2.0),
 (41, 13, 'Carrying groceries upstairs', 7.5);
INSERT INTO activity SELECT id, cat, met FROM seed;
INSERT INTO activities_names (docid, name) SELECT id, name FROM seed;
DROP TABLE seed;
