-- Tables the login reads that the code does not create itself (it creates S_LOGIN, SYS_LOGININFO,
-- S_AUTONUMBER, ... and, into empty tables, the role ADMIN (1), its link to operator 1 and the
-- company MYERP (999): SysLoginInitDatabase). Normally the solution's metadata creates them.
-- Loaded by .ci/db.sh into the database myerp; safe to load again.

CREATE TABLE IF NOT EXISTS GP_OPERATOR (
  ID int NOT NULL PRIMARY KEY,
  CODE varchar(50), NAME varchar(100), FOREIGNNAME varchar(100), NOTES varchar(250), FOREIGNNOTES varchar(250),
  STATUS int DEFAULT 0, NODETYPE int DEFAULT 0, PARENTID int DEFAULT 0, TLEFT int, TRIGHT int, `LEVEL` int,
  PASSWORD varchar(100),
  CREATEBYID int, CREATETIME datetime, UPDATEBYID int, UPDATETIME datetime
);

-- The operator's employee, which the stock bills a stock-taking makes take (BillBaseMid.mdlToManage).
ALTER TABLE GP_OPERATOR ADD COLUMN IF NOT EXISTS EMPID int;

CREATE TABLE IF NOT EXISTS GP_ROLES (
  ID int NOT NULL PRIMARY KEY,
  CODE varchar(50), NAME varchar(100), FOREIGNNAME varchar(100), NOTES varchar(250), FOREIGNNOTES varchar(250),
  STATUS int DEFAULT 0, NODETYPE int DEFAULT 0, PARENTID int DEFAULT 0, TLEFT int, TRIGHT int, `LEVEL` int,
  CREATEBYID int, CREATETIME datetime, UPDATEBYID int, UPDATETIME datetime
);

CREATE TABLE IF NOT EXISTS GP_OPTROLE (
  ID int NOT NULL PRIMARY KEY,
  OPTID int, ROLEID int
);

-- Operator groups: the login offers the roles of the operator and of each group it belongs to.
CREATE TABLE IF NOT EXISTS GP_OPTGRPOPT (
  ID int NOT NULL PRIMARY KEY,
  OPERATORID int, OPERATORGROUPID int
);

CREATE TABLE IF NOT EXISTS GP_CORPORATION (
  ID int NOT NULL PRIMARY KEY,
  CODE varchar(50), NAME varchar(100), FOREIGNNAME varchar(100), NOTES varchar(250), FOREIGNNOTES varchar(250),
  STATUS int DEFAULT 0, NODETYPE int DEFAULT 0, PARENTID int DEFAULT 0, TLEFT int, TRIGHT int, `LEVEL` int,
  ISACCOUNT char(1),
  CREATEBYID int, CREATETIME datetime, UPDATEBYID int, UPDATETIME datetime
);

-- Test operator ADMINISTRATOR, password "test": PASSWORD holds what the client sends for it,
-- PwdEncryptor.encryptPWD("test") with the password type 0 (the default) and the key in PwdEncryptor.
-- With this row present the code does not add its own administrator.
INSERT IGNORE INTO GP_OPERATOR (ID, CODE, NAME, FOREIGNNAME, STATUS, NODETYPE, PARENTID, TLEFT, TRIGHT, `LEVEL`,
  PASSWORD, CREATEBYID, CREATETIME, UPDATEBYID, UPDATETIME)
VALUES (1, 'ADMINISTRATOR', '系统管理员', 'Administrator', 1, 0, 0, 3, 4, 1,
  '2424161621210A0A414104045D5D020252521E1E5F5F1C1C', 1, NOW(), 1, NOW());

-- A second operator APPROVER (password "test", as above) in the role ADMIN (1): the sale order's
-- workflow (Module/SCM/Workflow/SaleOrderWF.xml) names it as an approver beside that role.
INSERT IGNORE INTO GP_OPERATOR (ID, CODE, NAME, FOREIGNNAME, STATUS, NODETYPE, PARENTID, TLEFT, TRIGHT, `LEVEL`,
  PASSWORD, CREATEBYID, CREATETIME, UPDATEBYID, UPDATETIME)
VALUES (2, 'APPROVER', '审批员', 'Approver', 1, 0, 0, 5, 6, 1,
  '2424161621210A0A414104045D5D020252521E1E5F5F1C1C', 1, NOW(), 1, NOW());
INSERT IGNORE INTO GP_OPTROLE (ID, OPTID, ROLEID) VALUES (2, 2, 1);

-- The bill types of the bills a stock-taking's 复核 makes, B_CreateStockTaking(1,2) (Bill_StockTakingList.xml),
-- which the 单据类型 form cannot make (it numbers new types from 10000 up): stock bills (BillClass 0) of the
-- stock-taking (BussType 13), 1 盘盈 a stock-in (Essence 1, CostEssence 0), 2 盘亏 a stock-out (-1, 1), and the
-- dictionary's entry -1 未指定. The middle tier adds the table's other columns (Dictionary_BillType.xml).
CREATE TABLE IF NOT EXISTS CP_BillType (
  ID int NOT NULL PRIMARY KEY,
  Code varchar(50) NOT NULL DEFAULT '', Name varchar(100) NOT NULL DEFAULT '', BillClass int NOT NULL DEFAULT 0,
  BussType int NOT NULL DEFAULT 0, Essence int NOT NULL DEFAULT 0, CostEssence int NOT NULL DEFAULT 0,
  CorpID int NOT NULL DEFAULT -1, `Level` int NOT NULL DEFAULT 0, TLeft int NOT NULL DEFAULT 0, TRight int NOT NULL DEFAULT 0
);
INSERT IGNORE INTO CP_BillType (ID, Code, Name, BillClass, BussType, Essence, CostEssence, CorpID, `Level`, TLeft, TRight)
VALUES (-1, '#', '未指定', 0, 0, 0, 0, 0, 1, 1, 2), (1, 'PY', '盘盈', 0, 13, 1, 0, -1, 1, 3, 4), (2, 'PK', '盘亏', 0, 13, -1, 1, -1, 1, 5, 6);
