/*
 * Builds a map of bank and contact fields used to fill a payment or receipt bill from a supplier
 * or customer record. The type value picks the entity and its address property. The record's bank
 * and address entries are then loaded from cache, and filterBankByOppAccountNum picks one bank
 * row. That row's account, bank and account name are copied under keys that depend on billName,
 * and the default address's email and detail address come from bd_address. An unmatched type or an
 * empty ID yields an empty map.
 */
package kd.fi.cas.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.enums.AsstActTypeEnum;
import kd.fi.cas.enums.SourceBillTypeEnum;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 收付款人或供应商辅助类
 */
public class CasPayeeOrPayerHelper {

    /**
     * 获取收款人/供应商
     *
     * @param payeeOrPayer     收款人/供应商 ID
     * @param payeeOrPayerType 供应商或者客户
     * @param billName         单据名字
     */
    @SdkDeprecated
    public static Map<String, Object> getPayeeOrPayerInfo(Object payeeOrPayer, Object payeeOrPayerType, String billName) {
        // Passing null as the counterpart account makes bank selection fall back to the default
        // row, or else the first row.
        return getPayeeOrPayerInfo(payeeOrPayer, payeeOrPayerType, billName, null);
    }

    /**
     * 获取收款人/供应商（支持根据对方账号匹配）
     *
     * @param payeeOrPayer     收款人/供应商 ID
     * @param payeeOrPayerType 供应商或者客户
     * @param billName         单据名字
     * @param oppAccountNum    对方账号
     */
    @SdkDeprecated
    public static Map<String, Object> getPayeeOrPayerInfo(Object payeeOrPayer, Object payeeOrPayerType, String billName, String oppAccountNum) {
        Map<String, Object> resultMap = new HashMap<>();
        String entityNameTemp = "";
        String addressPropName = "";
        if (isSupplier(payeeOrPayerType)) {
            entityNameTemp = AsstActTypeEnum.SUPPLIER.getValue();
            addressPropName = "supplieraddress";
        }
        if (isCustomer(payeeOrPayerType)) {
            entityNameTemp = AsstActTypeEnum.CUSTOMER.getValue();
            addressPropName = "customeraddress";
        }
        Object bankaccount = null;
        DynamicObject payeebank = null;
        Object accountname = null;
        // A type matching neither supplier nor customer leaves entityNameTemp empty, so the caller
        // gets an empty map without any load.
        if (CasHelper.isEmpty(entityNameTemp) || CasHelper.isEmpty(payeeOrPayer)) {
            return resultMap;
        }
        // Only the listed fields are loaded, the name among them for the account-name fallback.
        // addressPropName is appended so the address field read later matches the chosen entity.
        DynamicObject supplierCustDO = BusinessDataServiceHelper.loadSingleFromCache(payeeOrPayer, entityNameTemp, "name,entry_bank.isdefault_bank,entry_bank.bankaccount,entry_bank.bank,entry_bank.accountname,entry_address." + addressPropName);
        if (!CasHelper.isEmpty(supplierCustDO)) {
            DynamicObjectCollection entry_banks = supplierCustDO.getDynamicObjectCollection("entry_bank");
            if (!CasHelper.isEmpty(entry_banks)) {
                // 优先根据对方账号匹配
                DynamicObject entry_bank = filterBankByOppAccountNum(entry_banks, oppAccountNum);
                if (entry_bank != null) {
                    bankaccount = entry_bank.get("bankaccount");
                    payeebank = entry_bank.getDynamicObject("bank");
                    accountname = entry_bank.getLocaleString("accountname").getLocaleValue();
                }
            }

            // The pay bill uses payeebanknum and the receipt bill uses payeracctbanknum. Any other
            // billName gets no bank account or bank in the map.
            if (!CasHelper.isEmpty(bankaccount)) {
                if (SourceBillTypeEnum.PAYBILL.getValue().equals(billName)) {
                    resultMap.put("payeebanknum", bankaccount);
                }
                if (SourceBillTypeEnum.RECBILL.getValue().equals(billName)) {
                    resultMap.put("payeracctbanknum", bankaccount);
                }
            }
            if (!CasHelper.isEmpty(payeebank)) {
                if (SourceBillTypeEnum.PAYBILL.getValue().equals(billName)) {
                    resultMap.put("payeebank", payeebank);
                }
                if (SourceBillTypeEnum.RECBILL.getValue().equals(billName)) {
                    resultMap.put("f7_payerbank", payeebank);
                }
            }
            // Both bills store the name under the same key.
            if (!CasHelper.isEmpty(accountname)) {
                if (SourceBillTypeEnum.PAYBILL.getValue().equals(billName)) {
                    resultMap.put("accountname", accountname);
                }
                if (SourceBillTypeEnum.RECBILL.getValue().equals(billName)) {
                    resultMap.put("accountname", accountname);
                }
            } else {
                // This fallback to the record's own name is stored even when billName matches
                // neither bill.
                accountname = supplierCustDO.getLocaleString("name").getLocaleValue();
                resultMap.put("accountname", accountname);
            }
            DynamicObjectCollection addressls = supplierCustDO.getDynamicObjectCollection("entry_address");
            if (addressls != null && addressls.size() > 0) {
                // A set collapses repeated address IDs before the "in" query.
                Set<Object> addressIds = new HashSet<>();
                for (DynamicObject addressEntry : addressls) {
                    addressIds.add(addressEntry.get(addressPropName + "_id"));
                }
                DynamicObject[] addresses = BusinessDataServiceHelper.load("bd_address", "default,detailaddress,addemail", new QFilter[]{new QFilter("id", "in", addressIds)});
                if (addresses == null)
                    return resultMap;
                // Only the first default address in the loaded order is used. If none is flagged
                // default, no email or address keys are added.
                for (DynamicObject address : addresses) {
                    if (address.getBoolean("default")) {
                        resultMap.put("payeeemail", address.getString("addemail"));
                        resultMap.put("payeeaddress", address.getString("detailaddress"));
                        break;
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 根据对方账号过滤银行账号
     *
     * @param entry_banks   银行账号集合
     * @param oppAccountNum 对方账号
     */
    private static DynamicObject filterBankByOppAccountNum(DynamicObjectCollection entry_banks, String oppAccountNum) {
        // With no counterpart account, the first row flagged isdefault_bank wins, else the first
        // row. For example, rows [A, B(default)] give B.
        if (EmptyUtil.isEmpty(oppAccountNum)) {
            return entry_banks.stream().filter(bank -> bank.getBoolean("isdefault_bank"))
                    .findFirst().orElseGet(() -> entry_banks.get(0));
        }
        // 根据银行账号匹配银行子档，如果匹配成功则直接使用
        List<DynamicObject> sameAcctNumBanks = entry_banks.stream()
                .filter(bank -> oppAccountNum.equals(bank.getString("bankaccount"))).collect(Collectors.toList());
        // With no row holding the counterpart account, selection falls back to the same
        // default-then-first rule.
        if (sameAcctNumBanks.isEmpty()) {
            // 未搜到相同的账号时取默认账号，如果也没有默认账号则取第一个账号
            return entry_banks.stream().filter(bank -> bank.getBoolean("isdefault_bank"))
                    .findFirst().orElseGet(() -> entry_banks.get(0));
        }
        // For example, if counterpart "123" matches rows A and C, C is returned when it is
        // default. If neither is default, A is returned.
        if (sameAcctNumBanks.size() == 1) {
            return sameAcctNumBanks.get(0);
        } else {
            // 多个相同的账号时取默认账号，如果也没有默认账号则取第一个账号
            return sameAcctNumBanks.stream().filter(bank -> bank.getBoolean("isdefault_bank"))
                    .findFirst().orElseGet(() -> sameAcctNumBanks.get(0));
        }
    }

    /**
     * 是否供应商
     *
     * @param payeeType 收付款人类型
     */
    private static boolean isSupplier(Object payeeType) {
        return isAimType(AsstActTypeEnum.SUPPLIER, payeeType);
    }

    /**
     * 是否客户
     *
     * @param payeeType 收付款人类型
     */
    private static boolean isCustomer(Object payeeType) {
        return isAimType(AsstActTypeEnum.CUSTOMER, payeeType);
    }

    /**
     * 是否是目标辅助核算类型
     *
     * @param asstactType 辅助核算类型
     * @param payeeType   收付款人类型
     */
    private static boolean isAimType(AsstActTypeEnum asstactType, Object payeeType) {
        // The value is a String compared with equals, so a null or non-String payeeType gives
        // false.
        return asstactType.getValue().equals(payeeType);
    }
}
