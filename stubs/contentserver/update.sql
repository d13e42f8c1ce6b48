-- The content-server stand-in's newer content, run after src/main/sql/youth.sql.
UPDATE version SET version_no = '20121001120000';
UPDATE video SET name_en = 'Cup Final Replay', name_zh = '盃賽決賽重温' WHERE code = 'V1';
INSERT INTO video VALUES ('V7', 'P1', 'C12', 'Relay Race', '接力賽', 'The new relay record.', '接力賽新紀錄。',
  '#swimming#relay#', '#游泳#接力#', '02:45', '02分45秒', 'http://localhost:8086/web/V7', 'http://localhost:8086/web/V7?zh',
  'y', 4, 5, 'http://localhost:8086/videos/V7.mp4', 'http://localhost:8086/videos/V7.mp4',
  'http://localhost:8086/videos/V7.mp4', 'http://localhost:8086/videos/V7.mp4', '7.5 MB', '7.5 MB', '7.5 MB', '7.5 MB',
  'http://localhost:8086/images/V7.png', 'http://localhost:8086/images/V7.png', 'http://localhost:8086/images/V7.png',
  'http://localhost:8086/images/V7.png', 'http://localhost:8086/images/V7.png', 'http://localhost:8086/images/V7.png',
  '2012-10-01 10:00:00', '2099-12-31 23:59:59');
