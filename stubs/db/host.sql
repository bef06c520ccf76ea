-- Stand-in for the host platform's tables that the library's SQL reads or writes, created in the
-- stand-in's H2 database on first use: bill links (written and read by CasBotpHelper and
-- BFTrackerServiceHelper), entity table ids (filled from the declared entities), bank-account
-- usage assignments (bank accounts, suppliers, customers) and account transfers.
CREATE TABLE T_BOTP_BillTracker (
    FID BIGINT PRIMARY KEY,
    FSTABLEID BIGINT,
    FSBILLID BIGINT,
    FTTABLEID BIGINT,
    FTBILLID BIGINT,
    FCREATETIME TIMESTAMP
);
CREATE TABLE T_META_EntityInfo (
    FId VARCHAR(100),
    FEntityKey VARCHAR(100),
    FTableId BIGINT PRIMARY KEY
);
CREATE TABLE t_bd_accountbanks_u (
    fdataid BIGINT,
    fuseorgid BIGINT
);
CREATE TABLE t_am_unassign_org_u (
    faccountid BIGINT,
    fuseorgid BIGINT
);
CREATE TABLE t_bd_acctbanks_m_transfer (
    fid BIGINT PRIMARY KEY,
    fbillstatus CHAR(1)
);
CREATE TABLE t_bd_supplier_u (
    fdataid BIGINT,
    fuseorgid BIGINT
);
CREATE TABLE t_bd_customer_u (
    fdataid BIGINT,
    fuseorgid BIGINT
);
