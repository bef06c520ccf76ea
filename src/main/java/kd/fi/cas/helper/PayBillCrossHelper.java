/*
 * Answers questions about bank accounts and payment bills: whether an am_accountbank record links
 * to an internal account, which settlement organization an account belongs to, and which
 * cross-border bills need a payee English account name, which is then filled in. Every
 * internal-account check comes down to whether the loaded account's inneracct reference is
 * non-empty, either one record at a time through isIfmAccId or for many records in one query. The
 * English-name path runs in a fixed order: bills are first narrowed to those whose cross-border
 * transaction type marks payeeenname as required, and the name is then taken from the payee's bank
 * entries. Only the passed bill objects or data model are changed; nothing is saved here.
 */
package kd.fi.cas.helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.enums.AsstActTypeEnum;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Stateless helper; every method is static and queries data on each call.
 */
public class PayBillCrossHelper {

	/**
	 * 判断单据的我方账号是否为内部账户
	 * @param dataEntity
	 * @return
	 */
	public static boolean isIfmAcc(DynamicObject dataEntity) {
		DynamicObject payerAcctBank = (DynamicObject) dataEntity.get("payeracctbank");//我方账号
		// A bill with no payer account counts as not internal, and no query is run for it.
		if(kd.fi.cas.util.EmptyUtil.isEmpty(payerAcctBank))return false;
		return isIfmAccId(payerAcctBank.getPkValue());
	}
	
	
	/**
	 * 批量判断单据的账号是否为内部账户
	 * @param dataSets
	 * @param accStr  付款账户:payeracctbank  收款账户:payeeacctbank
	 * @return
	 */
	public static Map<Long, Boolean> batchIsIfmAcc(List<DynamicObject> dataSets , String accStr){
		// Maps each bill id to whether its chosen account is internal, using one account query for
		// the whole list instead of one per bill.
		Map<Long, Boolean> returnData = new HashMap<>(2);
		Map<Long, Object> idToBankId = new HashMap<>(2);
		Map<Long, Boolean> bankIdToIsInnerAcc = new HashMap<>(2);
		Set<Object> bankIds = new HashSet<>(2);
		
		for (DynamicObject data : dataSets) {
			
			// accStr picks which field to read; any other value adds nothing to the maps, so the
			// result is empty.
			if("payeracctbank".equals(accStr)) {
				// The payer account is a reference object, so its primary key is used as the
				// lookup id.
				DynamicObject payerAcctBank = (DynamicObject) data.get("payeracctbank");//我方账号
				if(kd.fi.cas.util.EmptyUtil.isEmpty(payerAcctBank)) {
					returnData.put(data.getLong("id"), Boolean.FALSE);
					continue;
				}
				bankIds.add(payerAcctBank.getPkValue());
				idToBankId.put(data.getLong("id"), payerAcctBank.getPkValue());
			}else if("payeeacctbank".equals(accStr)) {
				// The payee account is read as a plain long id, where zero means no account.
				Long payeeAcctBankId = data.getLong("payeeacctbank");//对方账号
				// A zero id marks the bill false right away.
				if(payeeAcctBankId.longValue() == 0) {
					returnData.put(data.getLong("id"), Boolean.FALSE);
				}
				bankIds.add(payeeAcctBankId);
				idToBankId.put(data.getLong("id"), payeeAcctBankId);
			}
		}
		
		// All distinct account ids go into a single IN filter.
		QFilter qFilterId = new QFilter("id", "in", bankIds);
		
		DynamicObject[] accountBanks = BusinessDataServiceHelper.load("am_accountbank", "id,inneracct", new QFilter[] {qFilterId});
		// Each loaded account maps to true when its inneracct reference is set and to false
		// otherwise.
		for(DynamicObject accountBank : accountBanks) {
			DynamicObject innerAcct = accountBank.getDynamicObject("inneracct");
			if(!kd.fi.cas.util.EmptyUtil.isEmpty(innerAcct)) {
				bankIdToIsInnerAcc.put(accountBank.getLong("id"), Boolean.TRUE);
			}else {
				bankIdToIsInnerAcc.put(accountBank.getLong("id"), Boolean.FALSE);
			}
		}
		
		// Bills whose account id was not returned by the query fall back to false. Example: bills
		// 1 and 2 both use account 10, which has inneracct set, and bill 3 uses account 11, which
		// was not found; the result is {1:true, 2:true, 3:false}.
		for (Map.Entry<Long, Object> entry : idToBankId.entrySet()) {
			if(bankIdToIsInnerAcc.get(entry.getValue()) != null) {
				returnData.put(entry.getKey(), bankIdToIsInnerAcc.get(entry.getValue()));
			}else{
				returnData.put(entry.getKey(), Boolean.FALSE);
			}
		}
		
		return returnData;
	}

	/**
	 * 判断账户是否为内部账户
	 *
	 * @param acctId  账户id，alias = am_accountbank
	 * @return
	 */
	public static boolean isInnerAcct(Object acctId) {
		// Same single-record query as isIfmAccId, called with a raw account id.
		return isIfmAccId(acctId);
	}

	/**
	 * 判断账户是否为内部账户
	 * @param bankobj 账号对象  alias = am_accountbank
	 * @return
	 */
	@SdkDeprecated
	public static boolean isIfmBankAcc(DynamicObject bankobj) {
		// An empty account object gives false without a query.
		if(kd.fi.cas.util.EmptyUtil.isEmpty(bankobj))return false;
		return isIfmAccId(bankobj.getPkValue());
	}

	/**
	 * Loads only the inneracct field of the account with this id; a missing account and an empty
	 * inneracct both give false.
	 */
	private static boolean isIfmAccId( Object acctId) {
		QFilter[] filters = new QFilter[]{new QFilter("id","=",acctId)};
		DynamicObject acct = BusinessDataServiceHelper.loadSingle("am_accountbank","inneracct", filters);
		if(kd.fi.cas.util.EmptyUtil.isEmpty(acct)){
			return false;
		}else {
			DynamicObject inneracct = acct.getDynamicObject("inneracct");
			if(!kd.fi.cas.util.EmptyUtil.isEmpty(inneracct)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 通过银行账号获取内转单位(优先取银行账号的结算中心，否则取内部账户的组织)
	 * @param accountIds
	 * @return
	 */
	public static Map<Long, Long> batchGetSettleCenterOrgIdByBankAcct(Collection<Long> accountIds) {
		// Maps each found account id to an organization id: scorg when it is set, otherwise the
		// org of the linked internal account, otherwise 0. Ids that are not found in
		// am_accountbank do not appear in the result.
		Map<Long, Long> accIdToOrgId = new HashMap<>(2);
		QFilter[] filter = new QFilter[] {new QFilter("id","in", accountIds)};
		DynamicObject[] accts = BusinessDataServiceHelper.load("am_accountbank", "id,inneracct,scorg", filter);
		//获取结算id和内部账户id
		Map<Long, Object> idToInnerAccId = Arrays.stream(accts)
				.filter(o -> o.getDynamicObject("inneracct") != null).collect(
						Collectors.toMap(o -> o.getLong("id"), o -> o.getDynamicObject("inneracct").getPkValue()));
		//获取内部账户id和org
		QFilter qFilterInnerAccIds = new QFilter("id", "in", idToInnerAccId.values());
		// A second batch query loads the org of every linked internal account at once.
		DynamicObject[] innerAccs = BusinessDataServiceHelper.load("ifm_inneracct", "id,org", new QFilter[]{qFilterInnerAccIds});
		Map<Long, DynamicObject> innerIdToInnerAcct = Arrays.stream(innerAccs).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity()));

		for(DynamicObject acct : accts) {
			// 0 means no organization has been found yet.
			Long orgId = 0l;

			if(!kd.fi.cas.util.EmptyUtil.isEmpty(acct)) {
				DynamicObject org = acct.getDynamicObject("scorg");
				if(!kd.fi.cas.util.EmptyUtil.isEmpty(org))orgId = org.getLong("id");
				// The internal account is used only when scorg gave nothing. Example: account 5
				// with scorg 100 maps to 100; account 6 with no scorg but internal account 7,
				// whose org is 200, maps to 200; account 8 with neither maps to 0.
				if(orgId.compareTo(0L) == 0){
					DynamicObject innerAcct = acct.getDynamicObject("inneracct");
					if (innerAcct != null){
						// Goes from account id to internal account id to the loaded row, so it
						// relies on the maps built from both loads above.
						DynamicObject innerDt = innerIdToInnerAcct.get(idToInnerAccId.get(acct.getLong("id")));
						DynamicObject orgDt = (DynamicObject)innerDt.get("org");
						orgId = (Long)orgDt.getPkValue();
					}
				}
			}

			accIdToOrgId.put(acct.getLong("id"), orgId);
		}

		return accIdToOrgId;
	}

	/**
	 * 不建议使用
	 * 判断是否是内转
	 * @param accIds
	 * @return
	 */
	@SdkDeprecated
	public static Set<Long> getIfmAccIds(Set<Long> accIds) {
		// Empty input returns an empty set without querying.
		if (kd.fi.cas.util.EmptyUtil.isEmpty(accIds))return new HashSet<>(0);

		// The second filter keeps only accounts with a non-zero inneracct id, so the database does
		// the internal check and the rows that come back are the answer.
		QFilter[] filters = new QFilter[] {new QFilter("id", "in",accIds),
				new QFilter("inneracct.id","!=",0L)};
		Set<Long> ids = new HashSet<>(accIds.size());

		// try-with-resources closes the DataSet once all rows have been read.
		try(DataSet ds = QueryServiceHelper.queryDataSet("queryAM", "am_accountbank",
				"id", filters, null)){
			while (ds.hasNext()) {
				Row row = ds.next();
				ids.add(row.getLong("id"));
			}
		}

		return ids;
	}

	/**
	 * 筛选需要补充收款单位英文户名的单据（仅客户、供应商收款单位）
	 * @param payBills
	 * @return
	 */
	public static List<DynamicObject> getNeedUpdateEnNameBills(DynamicObject[] payBills) {
		// The default restricts the check to customer and supplier payees.
		return getNeedUpdateEnNameBills(payBills, true);
	}

	/**
	 * 筛选跨境且交易类型中收款单位英文户名为必录的单据
	 * @param payBills
	 * @param onlySupplierCustomer 是否只包括客户、供应商收款单位
	 * @return
	 */
	public static List<DynamicObject> getNeedUpdateEnNameBills(DynamicObject[] payBills,
															   boolean onlySupplierCustomer) {
		// A bill passes this first filter only if it is cross-border, its payee type is allowed,
		// and it has a transaction type.
		List<DynamicObject> needCheckCrossBills = Arrays.stream(payBills)
				.filter(payBill -> {
					// 是否跨境
					if (!payBill.getBoolean("iscrosspay")) {
						return false;
					}
					String payeeType = payBill.getString("payeetype");
					// 是否客户、供应商收款单位
					if (onlySupplierCustomer &&
							!(AsstActTypeEnum.SUPPLIER.getValue().equals(payeeType) || AsstActTypeEnum.CUSTOMER.getValue().equals(payeeType))) {
						return false;
					}
					// 交易类型
					DynamicObject crosstrantype = payBill.getDynamicObject("crosstrantype");
					return crosstrantype != null;
				}).collect(Collectors.toList());
		// Nothing qualifies, so the transaction types are not loaded.
		if (needCheckCrossBills.isEmpty()) {
			return needCheckCrossBills;
		}

		// Distinct type ids let a single cached load cover every bill.
		Set<Long> crossTranTypeIds = needCheckCrossBills.stream().map(p -> p.getDynamicObject("crosstrantype").getLong("id")).collect(Collectors.toSet());
		QFilter[] filters = new QFilter("id", "in", crossTranTypeIds).toArray();
		// 查询跨境交易类型中设置了收款单位英文户名字段；查询范围：交易类型id、交易类型字段key、必录
		Map<Object, DynamicObject> crosstrantypeMap = BusinessDataServiceHelper.loadFromCache("bei_crosstrantype", "id,entry.id,entry.isnotnull,entry.fieldkey", filters);
		// Keeps a bill only if its transaction type has an entry whose fieldkey is payeeenname
		// with isnotnull set; a type missing from the loaded map drops the bill.
		return needCheckCrossBills.stream().filter(p -> {
			DynamicObject crossTranType = crosstrantypeMap.get(p.getDynamicObject("crosstrantype").get("id"));
			return crossTranType != null && crossTranType.getDynamicObjectCollection("entry").stream().anyMatch(e -> "payeeenname".equals(e.getString("fieldkey")) && e.getBoolean("isnotnull"));
		}).collect(Collectors.toList());
	}


	/**
	 * 收款单位英文户名为空时，根据收款单位的银行信息补充英文户名
	 * @param payBills
	 */
	public static void updatePayeeEnNameIfEmpty(DynamicObject[] payBills) {
		// 收款单位英文户名为空
		DynamicObject[] newPayBills = Arrays.stream(payBills).filter(p -> EmptyUtil.isEmpty(p.getString("payeeenname"))).toArray(DynamicObject[]::new);
		// Only bills whose English name is still empty are considered, and these are narrowed
		// further to customer and supplier payees whose transaction type requires the name.
		List<DynamicObject> needUpdateEnNameBills = getNeedUpdateEnNameBills(newPayBills);
		if (!needUpdateEnNameBills.isEmpty()) {
			// payeetype is used as the entity name to load payees from, so grouping by it loads
			// each payee entity type once.
			Map<String, List<DynamicObject>> payBillByPayeeTypeMap = needUpdateEnNameBills.stream().collect(Collectors.groupingBy(p -> p.getString("payeetype")));
			// 按收款单位类型分别查询
			for (Map.Entry<String, List<DynamicObject>> payeeTypePayBills : payBillByPayeeTypeMap.entrySet()) {
				String payeeType = payeeTypePayBills.getKey();
				List<DynamicObject> payBillList = payeeTypePayBills.getValue();
				Set<Long> payeeIds = payBillList.stream().map(p -> p.getLong("payee")).collect(Collectors.toSet());
				QFilter[] filters = new QFilter("id", "in", payeeIds).toArray();
				Map<Object, DynamicObject> payeeMap = BusinessDataServiceHelper.loadFromCache(payeeType, "id,entry_bank.id,entry_bank.accountname,entry_bank.isdefault_bank,entry_bank.bankaccount,entry_bank.currency", filters);
				for (DynamicObject payBill : payBillList) {
					// Payees not found by the load are skipped, and their bills keep an empty
					// name.
					DynamicObject payee = payeeMap.get(payBill.get("payee"));
					if (payee == null) {
						continue;
					}
					DynamicObjectCollection entryBanks = payee.getDynamicObjectCollection("entry_bank");

					// A bank entry chosen explicitly on the bill is tried first.
					Long supplierBankId = payBill.getLong("supplierBankId");
					if (EmptyUtil.isNoEmpty(supplierBankId)) {
						Optional<DynamicObject> bankOp = entryBanks.stream().filter(b -> supplierBankId.equals(b.getLong("id"))).findFirst();
						bankOp.ifPresent(bank -> payBill.set("payeeenname", bank.getLocaleString("accountname").getLocaleValue_en()));
					}
					// 补充英文户名
					if (EmptyUtil.isEmpty(payBill.getString("payeeenname"))) {
						List<DynamicObject> banks = entryBanks.stream()
								.filter(b -> StringUtils.equals(payBill.getString("payeebanknum"), b.getString("bankaccount")))
								.collect(Collectors.toList());
						// No entry carries the bill's account number, so the name stays empty.
						if (banks.isEmpty()) {
							// 单据银行账号对应的银行信息不存在，则跳过
							continue;
						}
						if (banks.size() == 1) {
							payBill.set("payeeenname", banks.get(0).getLocaleString("accountname").getLocaleValue_en());
						} else {
							// 按开户行名称过滤
							List<DynamicObject> sameNameBanks = banks.stream()
									.filter(b -> b.getLocaleString("accountname").containsValue(payBill.getString("recaccbankname")))
									.collect(Collectors.toList());

							if (sameNameBanks.isEmpty()) {
								// No name match: take the default bank entry, or else the first
								// entry with that account number.
								DynamicObject bankInfo = banks.stream().filter(b -> b.getBoolean("isdefault_bank")).findFirst().orElseGet(() -> banks.get(0));
								payBill.set("payeeenname", bankInfo.getLocaleString("accountname").getLocaleValue_en());
							} else if (sameNameBanks.size() == 1) {
								payBill.set("payeeenname", sameNameBanks.get(0).getLocaleString("accountname").getLocaleValue_en());
							} else {
								// 存在多个相同的开户行和银行账号取收款单位币种的开户行英文户名
								long payeecurrency = payBill.getLong("payeecurrency");
								Optional<DynamicObject> sameCurrencyBankOp = sameNameBanks.stream()
										.filter(b -> payeecurrency == b.getLong("currency.id"))
										.findFirst();
								if (sameCurrencyBankOp.isPresent()) {
									payBill.set("payeeenname", sameCurrencyBankOp.get().getLocaleString("accountname").getLocaleValue_en());
								} else {
									// No currency match: take the default entry among the name
									// matches, or else the first of them.
									DynamicObject sameNameBankInfo = sameNameBanks.stream().filter(b -> b.getBoolean("isdefault_bank")).findFirst().orElseGet(() -> sameNameBanks.get(0));
									payBill.set("payeeenname", sameNameBankInfo.getLocaleString("accountname").getLocaleValue_en());
								}
							}

						}
					}
				}
			}
		}

	}

	/**
	 * 根据单据上的供应商或客户银行，补充收款单位英文户名
	 * @param dataModel
	 */
	public static void setPayeeEnName(IDataModel dataModel) {
		// Clears the name first, so a bill that no longer qualifies or has no chosen bank ends up
		// with an empty name.
		dataModel.setValue("payeeenname", null);
		// 供应商或客户银行id
		Long supplierOrCustomerBankId = (Long) dataModel.getValue("supplierBankId");
		// Only a bill with a chosen supplier or customer bank gets a name here.
		if (EmptyUtil.isNoEmpty(supplierOrCustomerBankId)) {
			// Reuses the shared filter on the form's current entity, so only cross-border customer
			// and supplier bills whose transaction type requires the name continue.
			List<DynamicObject> needUpdateEnNameBills = getNeedUpdateEnNameBills(new DynamicObject[]{dataModel.getDataEntity()});
			if (!needUpdateEnNameBills.isEmpty()) {
				QFilter[] filters = new QFilter("id", "=", dataModel.getValue("payee")).toArray();
				// The payee is loaded from the entity named by payeetype, with only its bank
				// entries.
				DynamicObject payeeObj = BusinessDataServiceHelper.loadSingleFromCache((String) dataModel.getValue("payeetype"), "id,entry_bank.id,entry_bank.accountname", filters);
				Optional<DynamicObject> bankOp = payeeObj.getDynamicObjectCollection("entry_bank").stream().filter(b -> supplierOrCustomerBankId.equals(b.getLong("id"))).findFirst();
				// If the chosen bank entry is no longer on the payee, the name stays cleared.
				if (bankOp.isPresent()) {
					dataModel.setValue("payeeenname", bankOp.get().getLocaleString("accountname").getLocaleValue_en());
				}
			}
		}
	}

}
