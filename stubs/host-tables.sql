-- 宿主平台的替身（stubs/）：本模块读取的宿主表
create table if not exists hrmresource (id integer primary key, subcompanyid1 integer, departmentid integer, jobtitle integer);
create table if not exists hrmschedulesign (id serial primary key, userid integer, signdate text, signtime text, isincom integer);
