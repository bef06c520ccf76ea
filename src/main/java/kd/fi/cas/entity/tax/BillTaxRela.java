/*
 * Links a bill entry, identified by bill id and entry id, to an entry of a related bill type named
 * by relaBillType. It can also hold the tax record DynamicObject attached to that link.
 */
package kd.fi.cas.entity.tax;

import kd.bos.dataentity.entity.DynamicObject;

public class BillTaxRela {

	private long billId;
	private long billEntryId;
	private String relaBillType;
	private long relaBillEntryId;
	private DynamicObject taxRecord;

	/**
	 * The ids are primitive longs, so they cannot be null. taxRecord is not set here and stays
	 * null until setTaxRecord is called.
	 */
	public BillTaxRela(long billId, long billEntryId, String relaBillType, long relaBillEntryId) {
		this.billId = billId;
		this.billEntryId = billEntryId;
		this.relaBillType = relaBillType;
		this.relaBillEntryId = relaBillEntryId;
	}

	public long getBillId() {
		return billId;
	}

	public void setBillId(long billId) {
		this.billId = billId;
	}

	public long getBillEntryId() {
		return billEntryId;
	}

	public void setBillEntryId(long billEntryId) {
		this.billEntryId = billEntryId;
	}

	public String getRelaBillType() {
		return relaBillType;
	}

	public void setRelaBillType(String relaBillType) {
		this.relaBillType = relaBillType;
	}

	public long getRelaBillEntryId() {
		return relaBillEntryId;
	}

	public void setRelaBillEntryId(long relaBillEntryId) {
		this.relaBillEntryId = relaBillEntryId;
	}

	public DynamicObject getTaxRecord() {
		return taxRecord;
	}

	public void setTaxRecord(DynamicObject taxRecord) {
		this.taxRecord = taxRecord;
	}
}
