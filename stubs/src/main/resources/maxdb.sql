-- Stand-in for the host's database before the upgrade: the tables, metadata rows and old indexes
-- that the two upgrade scripts read and change. It loads in H2's Oracle, MSSQLServer and DB2 modes.
-- The YORN columns start as integer, the type the upgrade corrects.

create table locations (location varchar(12), plusgphysloc varchar(100), plusgsolomonequip varchar(20),
	plusgcomcrit integer, plusgenvcrit integer, plusgexregistered integer, plusgpermitreq integer,
	plusgriskassessed integer, plusgrisklevel integer not null, plusgsafetycrit integer, plusgsafinteglev integer not null);
create table organization (orgid varchar(8), plusgaddassetspec integer, plusgaddfailcode integer);
create table plusgassetreg (plusgassetregid bigint, plusgregulationid bigint, orgid varchar(8), siteid varchar(8), assetnum varchar(12));
create table plusgcfw (plusgcfwid bigint, orgid varchar(8), siteid varchar(8), cfwnum varchar(12), description varchar(100), hasld integer);
create table plusgjobplanreg (plusgjobplanregid bigint, plusgregulationid bigint, orgid varchar(8), siteid varchar(8), jpnum varchar(10));
create table plusglocreg (plusglocregid bigint, plusgregulationid bigint, orgid varchar(8), siteid varchar(8), location varchar(12));
create table plusgmatrixlist (plusgmatrixlistid bigint, orgid varchar(8), rfwnum varchar(12), functn varchar(12), assetlocpriority integer);
create table plusgregulation (plusgregulationid bigint, orgid varchar(8), siteid varchar(8), regulationid varchar(12),
	description varchar(100), status varchar(8), statusdate timestamp, hasld integer, insurancereq integer);
create table plusgrfw (plusgrfwid bigint, orgid varchar(8), rfwnum varchar(12), functn varchar(12), description varchar(100),
	displaysequence integer not null, hasld integer);
create table plusgworeg (plusgworegid bigint, plusgregulationid bigint, orgid varchar(8), siteid varchar(8), referencenum varchar(12),
	refapp varchar(10), regappliestowo integer);
create table workorder (wonum varchar(10), plusgcomcrit integer, plusgenvcrit integer, plusgmpoverride integer, plusgreviewreq integer,
	plusgsafetycrit integer, plusgtgtdatemod integer, plusgreviewed integer);
create table ticket (ticketid varchar(10), plusgisdefect integer, plusgmanrcfa integer);
create table solution (solution varchar(10), plusglocalapp integer);

create table maxattribute (objectname varchar(30), attributename varchar(50), maxtype varchar(8), length integer, required smallint);
create table maxattributecfg (objectname varchar(30), attributename varchar(50), maxtype varchar(8), length integer, required smallint);
create table maxsysindexes (name varchar(30), tbname varchar(30), uniquerule varchar(1));
create table maxsyskeys (ixname varchar(30), colname varchar(50), colseq integer);
create table maxviewcolumn (viewname varchar(30), viewcolumnname varchar(50), samestorageas varchar(50), tablename varchar(30),
	tablecolumnname varchar(50), maxviewcolumnid bigint);
create table maxviewcolumncfg (viewname varchar(30), viewcolumnname varchar(50), samestorageas varchar(50), tablename varchar(30),
	tablecolumnname varchar(50), changed varchar(1), maxviewcolumnid bigint);
create sequence maxviewcolumnseq;
create sequence maxviewcolumncfgseq;

insert into maxattribute values ('LOCATIONS', 'PLUSGSOLOMONEQUIP', 'ALN', 20, 0);
insert into maxattribute values ('PLUSGREGULATION', 'STATUS', 'UPPER', 8, 0);
insert into maxattribute values ('PLUSGREGULATION', 'STATUSDATE', 'DATETIME', 10, 0);
insert into maxattribute values ('WORKORDER', 'PLUSGREVIEWED', 'YORN', 1, 1);
insert into maxattribute values ('TICKET', 'PLUSGISDEFECT', 'YORN', 1, 0);
insert into maxattribute values ('SOLUTION', 'PLUSGLOCALAPP', 'YORN', 1, 0);
insert into maxattributecfg select * from maxattribute where objectname in ('LOCATIONS', 'PLUSGREGULATION');

-- Old indexes that the upgrade replaces.
create index locations_ndx1 on locations (plusgphysloc);
create index plusgcfw_ndx1 on plusgcfw (description);
insert into maxsysindexes values ('LOCATIONS_NDX1', 'LOCATIONS', 'D');
insert into maxsysindexes values ('PLUSGCFW_NDX1', 'PLUSGCFW', 'D');
insert into maxsyskeys values ('LOCATIONS_NDX1', 'PLUSGPHYSLOC', 1);
insert into maxsyskeys values ('PLUSGCFW_NDX1', 'DESCRIPTION', 1);

insert into locations values ('BR100', 'Building 100', 'SOL-100', 0, 0, 0, 0, 0, 1, 0, 1);
insert into organization values ('EAGLENA', 0, 0);
insert into plusgcfw values (1, 'EAGLENA', 'BEDFORD', 'CFW1', 'Fitness for work', 0);
insert into plusgregulation values (1, 'EAGLENA', 'BEDFORD', 'REG1', 'Pressure vessels', null, null, 0, 0);
insert into plusgregulation values (2, 'EAGLENA', 'BEDFORD', 'REG2', 'Lifting equipment', 'ACTIVE', timestamp '2026-01-05 00:00:00', 0, 0);
insert into plusgrfw values (1, 'EAGLENA', 'RFW1', 'OPS', 'Work at height', 1, 0);
insert into plusgworeg values (1, 1, 'EAGLENA', 'BEDFORD', 'WO1', 'WOTRACK', 0);
insert into workorder values ('WO1', 0, 0, 0, 0, 0, 0, 0);
insert into ticket values ('SR1', 0, 1);
insert into solution values ('S1', 0);
