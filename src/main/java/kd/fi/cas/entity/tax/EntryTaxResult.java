/*
 * Immutable holder that pairs a tax entry record with the two BigDecimal amounts holdPayTax and
 * selfDeclaredTax. All fields are final and set once by the constructor, which does no null
 * checks.
 */
package kd.fi.cas.entity.tax;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryTaxResult {

	private final DynamicObject taxEntry;
	private final BigDecimal holdPayTax;
	private final BigDecimal selfDeclaredTax;

	public EntryTaxResult(DynamicObject taxEntry, BigDecimal holdPayTax, BigDecimal selfDeclaredTax) {
		this.taxEntry = taxEntry;
		this.holdPayTax = holdPayTax;
		this.selfDeclaredTax = selfDeclaredTax;
	}

	public DynamicObject getTaxEntry() {
		return taxEntry;
	}

	public BigDecimal getHoldPayTax() {
		return holdPayTax;
	}

	public BigDecimal getSelfDeclaredTax() {
		return selfDeclaredTax;
	}
}
