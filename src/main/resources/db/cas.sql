-- Tables of the cash-management app that its own SQL reads or writes: the refund links of
-- payment and agent-pay bills to receipts (same columns), and the payment bill's
-- different-currency columns.
CREATE TABLE T_CAS_PAYMENTBILL_REV (
    fid BIGINT,
    fentryid BIGINT,
    fseq INT,
    frevid BIGINT,
    fpentryid BIGINT,
    frefundamt DECIMAL(23, 10)
);
CREATE TABLE T_CAS_AGENTPAYBILL_REV AS SELECT * FROM T_CAS_PAYMENTBILL_REV WITH NO DATA;
CREATE TABLE t_cas_paymentbill_e (
    fid BIGINT PRIMARY KEY,
    fdpcurrency BIGINT,
    fdpamt DECIMAL(23, 10),
    fisdiffcur CHAR(1)
);
-- Tracker (TC) and link (LK) tables of the payment and receipt bills: the bill links that
-- CasBotpHelper.saveRelation writes beside T_BOTP_BillTracker and deleteRation removes.
CREATE TABLE T_CAS_PAYMENTBILL_TC (
    FID BIGINT PRIMARY KEY,
    FTBillId BIGINT,
    FTTableId BIGINT,
    FTId BIGINT,
    FSBillId BIGINT,
    FSTableId BIGINT,
    FSId BIGINT
);
CREATE TABLE T_CAS_PAYMENTBILL_LK (
    FId BIGINT,
    FPKId BIGINT PRIMARY KEY,
    FSeq INT,
    FSTableId BIGINT,
    FSBillId BIGINT,
    FSId BIGINT
);
CREATE TABLE T_CAS_RECBILL_TC AS SELECT * FROM T_CAS_PAYMENTBILL_TC WITH NO DATA;
CREATE TABLE T_CAS_RECBILL_LK AS SELECT * FROM T_CAS_PAYMENTBILL_LK WITH NO DATA;
