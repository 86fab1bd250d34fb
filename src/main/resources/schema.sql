-- 考勤分析模块的表：日期为 'yyyy-MM-dd'，时间为 'HH:mm'
-- 班次及其班段
create table if not exists uf_jcl_kq_bcxx (id serial primary key, edsc numeric, bcsdxx text, sfdx text, sfkt text);
create table if not exists uf_jcl_kq_bcxx_dt1 (id serial primary key, mainid integer, bdlx text, kssj text, jssj text, ksdk text, jsdk text,
    tqdkfzs integer, thdkfzs integer, zddxfz integer, dxhs integer);
-- 排班结果
create table if not exists uf_pbjg (id serial primary key, pbdx integer, pblx text, bcrq text, bcxx text, rqlx text, sfxx text, pbgl integer);
-- 日历：各日期的日期类型
create table if not exists uf_jcl_kq_rlmx (id serial primary key, rl integer, rq text, rqlx text);
-- 加班计划明细
create table if not exists uf_jcl_kq_jbjh_dt1 (id serial primary key, mainid integer, jbry integer, ksrq text, kssj text, jsrq text, jssj text,
    jbsc numeric, jbcx integer);
-- 请假记录
create table if not exists uf_jcl_kq_qjjl (id serial primary key, qjry integer, jqlx integer, cxjqj text);
create table if not exists uf_jcl_kq_qjjl_dt1 (id serial primary key, mainid integer, ksrq text, kssj text, jsrq text, jssj text,
    qjsc numeric, qtj text, btj text, cxqj integer);
-- 出差记录
create table if not exists uf_jcl_kq_ccjl (id serial primary key, cclx integer, ccsd text);
create table if not exists uf_jcl_kq_ccjl_dt1 (id serial primary key, mainid integer, ccr integer, ksrq text, kssj text, jsrq text, jssj text,
    ccsc numeric, qtcc text, btcc text, cxcc integer);
-- 考勤项目；fzxx、fzsx 为迟到、早退项目的分钟范围，空为不限
create table if not exists uf_jcl_kq_kqxm (id serial primary key, xmlx text, zysd text, bddrqlx text, hsl numeric, hsdw text,
    fzxx integer, fzsx integer, lgsbxydk text, tqlghlfzs integer, fgsbxydk text, thfghlfzs integer,
    tybcndbjlhbjs text, zdycbcndfgzsd text, zdycrqqjndxxb text, ksjbbxydk text, jsjbbxydk text,
    tqdkyxfzs integer, thdkyxfzs integer, jbwdhlfzs integer, jbzzhlfzs integer);
-- 考勤方案：适用人员（syry，逗号分隔的人员id）及其考勤项目
create table if not exists uf_jcl_kq_kqfa (id serial primary key, syry text);
create table if not exists uf_jcl_kq_kqfa_dt1 (id serial primary key, mainid integer, kqxm integer);
-- 出勤结果：每人每天一行
create table if not exists uf_jcl_kq_cqjg (id serial primary key, szjg integer, ygid integer, fbid integer, bm integer, zw integer, rq text,
    bc integer, bcbdxx text, cqzt text, cqsc numeric, sjzt integer, fxrq text, formmodeid integer, modeuuid text,
    modedatacreater integer, modedatacreatertype integer, modedatacreatedate text, modedatacreatetime text,
    xm1 text, xm2 text, sc2 numeric, xm3 text, sc3 numeric, xm4 text, sc4 numeric, xm5 text, sc5 numeric,
    xm6 text, sc6 numeric, xm7 text, sc7 numeric, xm8 text, sc8 numeric);
