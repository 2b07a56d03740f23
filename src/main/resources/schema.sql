-- Run on every first connect to the env's database. roletype: 1 company role, 2 custom role.
-- Custom roles at or below -1000 key their privileges by rolename instead of roleid.
CREATE TABLE IF NOT EXISTS fr_user (id BIGINT AUTO_INCREMENT PRIMARY KEY, username VARCHAR(255) UNIQUE NOT NULL, password VARCHAR(255), realname VARCHAR(255));
CREATE TABLE IF NOT EXISTS fr_post (id BIGINT AUTO_INCREMENT PRIMARY KEY, postname VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS fr_company_role (id BIGINT AUTO_INCREMENT PRIMARY KEY, departmentid BIGINT NOT NULL, postid BIGINT NOT NULL, description VARCHAR(255));
CREATE TABLE IF NOT EXISTS fr_custom_role (id BIGINT AUTO_INCREMENT PRIMARY KEY, rolename VARCHAR(255) NOT NULL, sortindex INT DEFAULT 0, sync BOOLEAN DEFAULT FALSE);
CREATE TABLE IF NOT EXISTS fr_user_company_role (userid BIGINT NOT NULL, roleid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS fr_user_custom_role (userid BIGINT NOT NULL, roleid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS fr_entry_privilege (roletype INT NOT NULL, roleid BIGINT, rolename VARCHAR(255), type INT NOT NULL, entryid BIGINT NOT NULL, view BIGINT DEFAULT 0, authorized BIGINT DEFAULT 0, edit BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS fr_es_privilege (roletype INT NOT NULL, roleid BIGINT, rolename VARCHAR(255), type INT NOT NULL, entryid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS fr_module_privilege (roletype INT NOT NULL, roleid BIGINT, rolename VARCHAR(255), moduleid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS fr_homepage_privilege (roletype INT NOT NULL, roleid BIGINT, rolename VARCHAR(255), homepageid BIGINT NOT NULL, view BIGINT DEFAULT 1);
CREATE TABLE IF NOT EXISTS fr_depandcrole_privilege (roletype INT NOT NULL, roleid BIGINT, rolename VARCHAR(255), type INT NOT NULL, deporcroleid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS fr_template_privilege (roletype INT NOT NULL, roleid BIGINT, rolename VARCHAR(255), path VARCHAR(1024) NOT NULL, page BIGINT DEFAULT 0, write BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS fr_dataconnection_privilege (roletype INT NOT NULL, roleid BIGINT, rolename VARCHAR(255), name VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS fr_plate_privilege (roletype INT NOT NULL, roleid BIGINT, rolename VARCHAR(255), platename VARCHAR(255) NOT NULL, privilegeid BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS fr_message (id BIGINT AUTO_INCREMENT PRIMARY KEY, taskname VARCHAR(255), username VARCHAR(255), content VARCHAR(4096));
