-- The tables of the test database "roi" (SRID 4326, approximate shapes): police stations of
-- Memphis, Tennessee (the PostGIS handler's "hzpolicestation") and the US states and counties
-- that the US location factory reads (stategencon, countygencon; a county's "state" is the FIPS
-- code of its state).
DROP TABLE IF EXISTS hzpolicestation, stategencon, countygencon;

CREATE TABLE hzpolicestation (gid serial PRIMARY KEY, name varchar(64), city varchar(32),
	the_geom geometry(Point, 4326));
INSERT INTO hzpolicestation (name, city, the_geom) VALUES
	('North Main Station', 'Memphis', ST_GeomFromText('POINT(-90.049 35.153)', 4326)),
	('Raines Station', 'Memphis', ST_GeomFromText('POINT(-89.995 35.047)', 4326)),
	('Appling Farms Station', 'Memphis', ST_GeomFromText('POINT(-89.853 35.202)', 4326)),
	('Mount Moriah Station', 'Memphis', ST_GeomFromText('POINT(-89.889 35.079)', 4326));

CREATE TABLE stategencon (gid serial PRIMARY KEY, statefips varchar(2), state varchar(2),
	statename varchar(32), the_geom geometry(MultiPolygon, 4326));
INSERT INTO stategencon (statefips, state, statename, the_geom) VALUES
	('17', 'IL', 'Illinois', ST_GeomFromText('MULTIPOLYGON(((-90.64 42.51, -87.02 42.49, -87.52 41.71,
		-87.53 39.35, -87.95 38.28, -89.13 36.98, -89.52 37.00, -90.37 38.25, -91.51 40.20, -91.13 40.70,
		-90.64 42.51)))', 4326)),
	('47', 'TN', 'Tennessee', ST_GeomFromText('MULTIPOLYGON(((-90.31 35.00, -88.20 34.99, -84.32 34.99,
		-81.65 36.60, -88.07 36.68, -89.49 36.50, -90.31 35.00)))', 4326));

CREATE TABLE countygencon (gid serial PRIMARY KEY, ctyfips varchar(5), state varchar(2),
	name varchar(32), the_geom geometry(MultiPolygon, 4326));
INSERT INTO countygencon (ctyfips, state, name, the_geom) VALUES
	('17019', '17', 'Champaign', ST_GeomFromText('MULTIPOLYGON(((-88.46 39.88, -87.93 39.88, -87.93 40.40,
		-88.46 40.40, -88.46 39.88)))', 4326)),
	('17031', '17', 'Cook', ST_GeomFromText('MULTIPOLYGON(((-88.26 41.47, -87.52 41.47, -87.52 42.15,
		-88.26 42.15, -88.26 41.47)))', 4326)),
	('47037', '47', 'Davidson', ST_GeomFromText('MULTIPOLYGON(((-87.05 35.97, -86.51 35.97, -86.51 36.41,
		-87.05 36.41, -87.05 35.97)))', 4326)),
	('47157', '47', 'Shelby', ST_GeomFromText('MULTIPOLYGON(((-90.31 34.99, -89.63 34.99, -89.63 35.41,
		-90.31 35.41, -90.31 34.99)))', 4326));
