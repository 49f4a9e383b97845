-- Text source of the scanner's asset database src/main/assets/databases/plz.db (tools/plz-db.py
-- writes it). Only the tables and columns the scanner reads (logic/sqlite/DatabaseAccess.kt), with a
-- few rows each: postcodes, time zones, bank clearing numbers and keywords.

-- Read by position: keyword, keywordClass, normalized, language, locationType, then the probability
-- that an amount of small, medium or large text next to the keyword is the amount due.
CREATE TABLE keywords (keyword TEXT NOT NULL, keywordClass TEXT NOT NULL, normalized TEXT, language TEXT,
    locationType TEXT, pSmall REAL, pMedium REAL, pLarge REAL);
INSERT INTO keywords VALUES ('TOTAL', 'total', 'total', 'de', NULL, 0.3, 0.6, 0.9);
INSERT INTO keywords VALUES ('TOTALE', 'total', 'total', 'it', NULL, 0.3, 0.6, 0.9);
INSERT INTO keywords VALUES ('SUMME', 'total', 'total', 'de', NULL, 0.3, 0.6, 0.9);
INSERT INTO keywords VALUES ('BETRAG', 'total', 'total', 'de', NULL, 0.2, 0.5, 0.8);
INSERT INTO keywords VALUES ('MONTANT', 'total', 'total', 'fr', NULL, 0.2, 0.5, 0.8);
INSERT INTO keywords VALUES ('MWST', 'vat', 'vat', 'de', NULL, 0.05, 0.05, 0.05);
INSERT INTO keywords VALUES ('TVA', 'vat', 'vat', 'fr', NULL, 0.05, 0.05, 0.05);
INSERT INTO keywords VALUES ('IVA', 'vat', 'vat', 'it', NULL, 0.05, 0.05, 0.05);
INSERT INTO keywords VALUES ('BAR', 'cash', 'cash', 'de', NULL, 0.1, 0.1, 0.1);
INSERT INTO keywords VALUES ('VISA', 'card', 'card', NULL, NULL, 0.1, 0.1, 0.1);
INSERT INTO keywords VALUES ('MAESTRO', 'card', 'card', NULL, NULL, 0.1, 0.1, 0.1);
INSERT INTO keywords VALUES ('TWINT', 'eft', 'eft', NULL, NULL, 0.1, 0.1, 0.1);
INSERT INTO keywords VALUES ('DATUM', 'dateTag', 'issueDate', 'de', NULL, 0.0, 0.0, 0.0);

-- Zones of the tz database with the coordinates of their main city.
CREATE TABLE timezones (zone TEXT NOT NULL, country_code TEXT NOT NULL, comments TEXT, latitude REAL,
    longitude REAL);
INSERT INTO timezones VALUES ('Europe/Zurich', 'CH', NULL, 47.3667, 8.5333);
INSERT INTO timezones VALUES ('Europe/Berlin', 'DE', 'most of Germany', 52.5, 13.3667);
INSERT INTO timezones VALUES ('Europe/Vienna', 'AT', NULL, 48.2167, 16.3333);
INSERT INTO timezones VALUES ('Europe/Paris', 'FR', NULL, 48.8667, 2.3333);
INSERT INTO timezones VALUES ('Europe/Rome', 'IT', NULL, 41.9, 12.4833);
INSERT INTO timezones VALUES ('Europe/London', 'GB', NULL, 51.5083, -0.1253);
INSERT INTO timezones VALUES ('America/New_York', 'US', 'Eastern (most areas)', 40.7142, -74.0064);

-- Postcodes: L1Code is the country code, Name the place, City the municipality.
CREATE TABLE PLZ (Postcode TEXT NOT NULL, L1Code TEXT NOT NULL, Name TEXT, City TEXT, Lat REAL, Lon REAL);
INSERT INTO PLZ VALUES ('8001', 'CH', 'Zürich', 'Zürich', 47.3717, 8.5420);
INSERT INTO PLZ VALUES ('8400', 'CH', 'Winterthur', 'Winterthur', 47.4997, 8.7241);
INSERT INTO PLZ VALUES ('3011', 'CH', 'Bern', 'Bern', 46.9481, 7.4474);
INSERT INTO PLZ VALUES ('4051', 'CH', 'Basel', 'Basel', 47.5546, 7.5897);
INSERT INTO PLZ VALUES ('1003', 'CH', 'Lausanne', 'Lausanne', 46.5197, 6.6323);
INSERT INTO PLZ VALUES ('6900', 'CH', 'Lugano', 'Lugano', 46.0037, 8.9511);
INSERT INTO PLZ VALUES ('10115', 'DE', 'Berlin', 'Berlin', 52.5323, 13.3846);
INSERT INTO PLZ VALUES ('1010', 'AT', 'Wien', 'Wien', 48.2084, 16.3725);

-- ESR participant numbers (9 digits, mod-10 check digit) and the clearing number (zero-padded) of
-- the bank behind them.
CREATE TABLE pcesr (esr TEXT NOT NULL, sic TEXT NOT NULL);
INSERT INTO pcesr VALUES ('010001628', '09000');
INSERT INTO pcesr VALUES ('010200006', '00700');
INSERT INTO pcesr VALUES ('010040005', '00230');

-- Banks by clearing number (SIC / IID).
CREATE TABLE bcbanks (SICNo TEXT NOT NULL, "Bank/Institution" TEXT, Address TEXT, Place TEXT, ZipCode TEXT);
INSERT INTO bcbanks VALUES ('9000', 'PostFinance AG', 'Mingerstrasse 20', 'Bern', '3030');
INSERT INTO bcbanks VALUES ('700', 'Zürcher Kantonalbank', 'Bahnhofstrasse 9', 'Zürich', '8001');
INSERT INTO bcbanks VALUES ('230', 'UBS Switzerland AG', 'Bahnhofstrasse 45', 'Zürich', '8001');
