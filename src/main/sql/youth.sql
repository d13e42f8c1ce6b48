-- The bundled content database (raw/youth), built from this script at build time with sqlite3.
-- Links name the content-server stand-in on this machine (stubs/contentserver).
CREATE TABLE version (version_no TEXT);
INSERT INTO version VALUES ('20120912173728');

CREATE TABLE project (code TEXT PRIMARY KEY, template TEXT, name_en TEXT, name_zh TEXT,
  ordering_sequence INTEGER, start_datetime TEXT, end_datetime TEXT);
INSERT INTO project VALUES ('P1', 'BLUE', 'Sports Camp', '運動營', 1, '2012-01-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO project VALUES ('P2', 'GREEN', 'Arts Festival', '藝術節', 2, '2012-01-01 00:00:00', '2099-12-31 23:59:59');

CREATE TABLE category (code TEXT PRIMARY KEY, project_code TEXT, name_en TEXT, name_zh TEXT,
  ordering_sequence INTEGER, start_datetime TEXT, end_datetime TEXT);
INSERT INTO category VALUES ('C11', 'P1', 'Football', '足球', 1, '2012-01-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO category VALUES ('C12', 'P1', 'Swimming', '游泳', 2, '2012-01-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO category VALUES ('C21', 'P2', 'Music', '音樂', 1, '2012-01-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO category VALUES ('C22', 'P2', 'Dance', '舞蹈', 2, '2012-01-01 00:00:00', '2099-12-31 23:59:59');

CREATE TABLE video (code TEXT PRIMARY KEY, project_code TEXT, category_code TEXT,
  name_en TEXT, name_zh TEXT, description_en TEXT, description_zh TEXT,
  keyword_en TEXT, keyword_zh TEXT, duration_en TEXT, duration_zh TEXT, link_en TEXT, link_zh TEXT,
  publish TEXT, highlight_sequence INTEGER, ordering_sequence INTEGER,
  link_android_low_en TEXT, link_android_low_zh TEXT, link_android_high_en TEXT, link_android_high_zh TEXT,
  size_android_low_en TEXT, size_android_low_zh TEXT, size_android_high_en TEXT, size_android_high_zh TEXT,
  image1_android_low TEXT, image2_android_low TEXT, image3_android_low TEXT,
  image1_android_high TEXT, image2_android_high TEXT, image3_android_high TEXT,
  start_datetime TEXT, end_datetime TEXT);
INSERT INTO video VALUES ('V1', 'P1', 'C11', 'Cup Final', '盃賽決賽', 'The final of the youth cup.', '青年盃決賽。',
  '#football#cup#', '#足球#盃賽#', '03:25', '03分25秒', 'http://localhost:8086/web/V1', 'http://localhost:8086/web/V1?zh',
  'y', 3, 1, 'http://localhost:8086/videos/V1.mp4', 'http://localhost:8086/videos/V1.mp4',
  'http://localhost:8086/videos/V1.mp4', 'http://localhost:8086/videos/V1.mp4', '12.5 MB', '12.5 MB', '12.5 MB', '12.5 MB',
  'http://localhost:8086/images/V1.png', 'http://localhost:8086/images/V1.png', 'http://localhost:8086/images/V1.png',
  'http://localhost:8086/images/V1.png', 'http://localhost:8086/images/V1.png', 'http://localhost:8086/images/V1.png',
  '2012-09-01 10:00:00', '2099-12-31 23:59:59');
INSERT INTO video VALUES ('V2', 'P1', 'C11', 'Training Day', '訓練日', 'A day with the junior team.', '與青年隊的一天。',
  '#football#training#', '#足球#訓練#', '02:10', '02分10秒', 'http://localhost:8086/web/V2', 'http://localhost:8086/web/V2?zh',
  'y', 2, NULL, 'http://localhost:8086/videos/V2.mp4', 'http://localhost:8086/videos/V2.mp4',
  'http://localhost:8086/videos/V2.mp4', 'http://localhost:8086/videos/V2.mp4', '8.1 MB', '8.1 MB', '8.1 MB', '8.1 MB',
  'http://localhost:8086/images/V2.png', 'http://localhost:8086/images/V2.png', 'http://localhost:8086/images/V2.png',
  'http://localhost:8086/images/V2.png', 'http://localhost:8086/images/V2.png', 'http://localhost:8086/images/V2.png',
  '2012-08-01 10:00:00', '2099-12-31 23:59:59');
INSERT INTO video VALUES ('V3', 'P1', 'C12', 'Swim Gala', '游泳比賽', 'Heats and finals at the pool.', '泳池的初賽與決賽。',
  '#swimming#', '#游泳#', '04:00', '04分00秒', 'http://localhost:8086/web/V3', 'http://localhost:8086/web/V3?zh',
  'y', NULL, 3, 'http://localhost:8086/videos/V3.mp4', 'http://localhost:8086/videos/V3.mp4',
  'http://localhost:8086/videos/V3.mp4', 'http://localhost:8086/videos/V3.mp4', '15.0 MB', '15.0 MB', '15.0 MB', '15.0 MB',
  'http://localhost:8086/images/V3.png', 'http://localhost:8086/images/V3.png', 'http://localhost:8086/images/V3.png',
  'http://localhost:8086/images/V3.png', 'http://localhost:8086/images/V3.png', 'http://localhost:8086/images/V3.png',
  '2012-09-05 10:00:00', '2099-12-31 23:59:59');
INSERT INTO video VALUES ('V4', 'P2', 'C21', 'Band Night', '樂隊之夜', 'Youth bands on the main stage.', '青年樂隊在主舞台演出。',
  '#music#cup#', '#音樂#盃賽#', '05:30', '05分30秒', 'http://localhost:8086/web/V4', 'http://localhost:8086/web/V4?zh',
  'y', 1, 2, 'http://localhost:8086/videos/V4.mp4', 'http://localhost:8086/videos/V4.mp4',
  'http://localhost:8086/videos/V4.mp4', 'http://localhost:8086/videos/V4.mp4', '20.2 MB', '20.2 MB', '20.2 MB', '20.2 MB',
  'http://localhost:8086/images/V4.png', 'http://localhost:8086/images/V4.png', 'http://localhost:8086/images/V4.png',
  'http://localhost:8086/images/V4.png', 'http://localhost:8086/images/V4.png', 'http://localhost:8086/images/V4.png',
  '2012-09-03 10:00:00', '2099-12-31 23:59:59');
INSERT INTO video VALUES ('V5', 'P2', 'C22', 'Street Dance', '街舞', 'Crews battle in the square.', '舞團在廣場比拼。',
  '#dance#', '#舞蹈#', '03:00', '03分00秒', 'http://localhost:8086/web/V5', 'http://localhost:8086/web/V5?zh',
  'y', NULL, 4, 'http://localhost:8086/videos/V5.mp4', 'http://localhost:8086/videos/V5.mp4',
  'http://localhost:8086/videos/V5.mp4', 'http://localhost:8086/videos/V5.mp4', '9.9 MB', '9.9 MB', '9.9 MB', '9.9 MB',
  'http://localhost:8086/images/V5.png', 'http://localhost:8086/images/V5.png', 'http://localhost:8086/images/V5.png',
  'http://localhost:8086/images/V5.png', 'http://localhost:8086/images/V5.png', 'http://localhost:8086/images/V5.png',
  '2012-09-10 10:00:00', '2099-12-31 23:59:59');
INSERT INTO video VALUES ('V6', 'P2', 'C21', 'Rehearsal', '綵排', 'Not yet published.', '尚未發佈。',
  '#music#', '#音樂#', '01:00', '01分00秒', 'http://localhost:8086/web/V6', 'http://localhost:8086/web/V6?zh',
  'n', NULL, NULL, 'http://localhost:8086/videos/V6.mp4', 'http://localhost:8086/videos/V6.mp4',
  'http://localhost:8086/videos/V6.mp4', 'http://localhost:8086/videos/V6.mp4', '1.0 MB', '1.0 MB', '1.0 MB', '1.0 MB',
  'http://localhost:8086/images/V6.png', 'http://localhost:8086/images/V6.png', 'http://localhost:8086/images/V6.png',
  'http://localhost:8086/images/V6.png', 'http://localhost:8086/images/V6.png', 'http://localhost:8086/images/V6.png',
  '2012-09-11 10:00:00', '2099-12-31 23:59:59');

CREATE TABLE banner (code TEXT PRIMARY KEY, type TEXT,
  image_iphone_low_en TEXT, image_iphone_low_zh TEXT, image_iphone_high_en TEXT, image_iphone_high_zh TEXT,
  image_ipad_en TEXT, image_ipad_zh TEXT, link_en TEXT, link_zh TEXT, start_datetime TEXT, end_datetime TEXT);
INSERT INTO banner VALUES ('B1', 'web',
  'http://localhost:8086/images/banner_en.png', 'http://localhost:8086/images/banner_zh.png',
  'http://localhost:8086/images/banner_en.png', 'http://localhost:8086/images/banner_zh.png',
  'http://localhost:8086/images/banner_en.png', 'http://localhost:8086/images/banner_zh.png',
  'http://localhost:8086/web/banner', 'http://localhost:8086/web/banner?zh', '2012-01-01 00:00:00', '2099-12-31 23:59:59');

CREATE TABLE highlight (code TEXT PRIMARY KEY, type TEXT, name_en TEXT, name_zh TEXT,
  latitude TEXT, longitude TEXT, category_en TEXT, category_zh TEXT, venue_en TEXT, venue_zh TEXT,
  ticket_price_en TEXT, ticket_price_zh TEXT, enrollment_en TEXT, enrollment_zh TEXT,
  link_en TEXT, link_zh TEXT, date_content_en TEXT, date_content_zh TEXT, publish TEXT,
  start_datetime TEXT, end_datetime TEXT, ordering_sequence INTEGER, phone TEXT,
  image_android_low TEXT, image_android_high TEXT,
  link_android_low_en TEXT, link_android_low_zh TEXT, link_android_high_en TEXT, link_android_high_zh TEXT);
INSERT INTO highlight VALUES ('H1', 'event', 'Youth Marathon', '青年馬拉松', '22.2855', '114.1577',
  'Sports', '運動', 'Central Harbourfront', '中環海濱', 'Free', '免費', 'Online', '網上報名',
  'http://localhost:8086/web/H1', 'http://localhost:8086/web/H1?zh', '1 Dec', '12月1日', 'y',
  '2012-01-01 00:00:00', '2099-12-31 23:59:59', 1, '21234567',
  'http://localhost:8086/images/H1.png', 'http://localhost:8086/images/H1.png', NULL, NULL, NULL, NULL);
INSERT INTO highlight VALUES ('H2', 'video', 'Opening Show', '開幕表演', '22.2988', '114.1722',
  'Music', '音樂', 'Cultural Centre', '文化中心', '', '', '', '',
  'http://localhost:8086/web/H2', 'http://localhost:8086/web/H2?zh', '2 Dec', '12月2日', 'y',
  '2012-01-01 00:00:00', '2099-12-31 23:59:59', 2, '',
  'http://localhost:8086/images/H2.png', 'http://localhost:8086/images/H2.png',
  'http://localhost:8086/videos/H2.mp4', 'http://localhost:8086/videos/H2.mp4',
  'http://localhost:8086/videos/H2.mp4', 'http://localhost:8086/videos/H2.mp4');
INSERT INTO highlight VALUES ('H3', 'event', 'Art Fair', '藝術市集', '22.2783', '114.1747',
  'Arts', '藝術', 'Wan Chai Park', '灣仔公園', '$20', '$20', 'At the door', '現場報名',
  'http://localhost:8086/web/H3', 'http://localhost:8086/web/H3?zh', '3 Dec', '12月3日', 'y',
  '2012-01-01 00:00:00', '2099-12-31 23:59:59', 3, '23456789',
  'http://localhost:8086/images/H3.png', 'http://localhost:8086/images/H3.png', NULL, NULL, NULL, NULL);
