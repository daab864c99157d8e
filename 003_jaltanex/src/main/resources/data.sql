-- The two root nodes of every tree table (TreeConstant): the root, c_id 1, and the first node,
-- c_id 2, under which nodes are added.
INSERT IGNORE INTO T_ARMS_REQSTATE_CATEGORY (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_REQSTATE (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_REQCOMMENTLOG (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_PATCHNOTE (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_MAIL_SENDER (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_PDSERVICE (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_PDSERVICEVERSION (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_REQADD (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_REQSTATUS (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_NEWSLETTER (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
INSERT IGNORE INTO T_ARMS_MAIL_RECEIVER (c_id, c_parentid, c_position, c_left, c_right, c_level, c_title, c_type) VALUES (1, 0, 0, 1, 4, 0, 'Root Node', 'root'), (2, 1, 0, 2, 3, 1, 'First Child', 'drive');
