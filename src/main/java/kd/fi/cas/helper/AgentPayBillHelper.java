/*
 * Helpers for batch payment bills: loading them with entry amounts restored from their encrypted
 * columns, and encoding and decoding amounts. They also classify a bill by type, delegation source
 * and match flags, copy bank-reconciliation flags to the related bank journal, and fill payee bank
 * fields. Entry amounts sit in e_amount and e_localamt, and e_encryptamount and e_encryptlocalamt
 * hold encoded forms. load and getById read the encoded forms and overwrite the plain fields
 * through decodeAmount; encodeAmount produces the encoded form and wipeEntryAmount blanks the
 * plain fields. The remaining methods are independent and act on bills passed in or queried by id.
 */
package kd.fi.cas.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.consts.AgentPayBillModel;
import kd.fi.cas.enums.AutoMatchFlagEnum;
import kd.fi.cas.enums.BeBillStatusEnum;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.PaymentChannelEnum;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 批量付款工具类
 *
 */
public class AgentPayBillHelper {

    /**
     * Checks existence first, so a missing id returns null instead of being loaded. A found bill
     * is fully loaded, and its entry amounts are replaced by the decoded values before it is
     * returned.
     */
    public static DynamicObject getById(long id) {
        String entity = "cas_agentpaybill";
        boolean exists = QueryServiceHelper.exists(entity, id);
        if (!exists) {
            return null;
        }

        DynamicObject info = BusinessDataServiceHelper.loadSingle(id, entity);
        decodeAmount(info);
        return info;
    }

    /**
     * Appends the encrypted companion field for each plain amount field in the selector list and
     * decodes only if one was requested. Example: "id,entry.e_amount" becomes
     * "id,entry.e_amount,e_encryptamount", and every loaded bill then has e_amount recomputed.
     * Each selector is trimmed before matching, so spaces after commas still match.
     */
    public static DynamicObject[] load(String selectors, QFilter[] filters) {
        boolean needDecode = false;
        String[] selectorArray = selectors.split(",");
        String localamtStr = "entry.e_localamt";
        String amountStr = "entry.e_amount";
        StringBuilder selectorsBuilder = new StringBuilder(selectors);
        for (int i = 0; i < selectorArray.length; i++) {
            if (amountStr.equals(selectorArray[i].trim()) || "e_amount".equals(selectorArray[i].trim())) {
                needDecode = true;
                selectorsBuilder.append(',').append("e_encryptamount");
            }
            if (localamtStr.equals(selectorArray[i].trim()) || "e_localamt".equals(selectorArray[i].trim())) {
                needDecode = true;
                selectorsBuilder.append(',').append("e_encryptlocalamt");
            }
        }
        selectors = selectorsBuilder.toString();
        DynamicObject[] agentBills = BusinessDataServiceHelper.load("cas_agentpaybill", selectors, filters);
        // Without a requested amount field the encrypted fields are not selected, so decoding is
        // skipped entirely.
        if (needDecode) {
            for (int i = 0; i < agentBills.length; i++) {
                decodeAmount(agentBills[i]);
            }
        }
        return agentBills;
    }

    /**
     * Delegates to decodeAmount with no extra steps.
     */
    public static void decodeAmountForWriteBack(DynamicObject agentBill) {
        decodeAmount(agentBill);
    }

    /**
     * Mutates the bill's entries in place. The property lookup means only entry types that carry
     * the encrypted field are read, and a blank encrypted value leaves the plain amount as loaded.
     * The map is created per call, so identical ciphertexts across entries of one bill are decoded
     * once.
     */
    public static void decodeAmount(DynamicObject agentBill) {
        DynamicObjectCollection entrys = agentBill.getDynamicObjectCollection("entry");
        Map<String, BigDecimal> decodedAmounts = new HashMap<>(entrys.size());
        for (int i = 0; i < entrys.size(); i++) {
            DynamicObject entry = entrys.get(i);
            if (entry.getDataEntityType().getProperties().get("e_encryptamount") != null) {
                String encryptAmountStr = entry.getString("e_encryptamount");
                if (encryptAmountStr != null && !encryptAmountStr.trim().isEmpty()) {
                    entry.set("e_amount", getDecodeAmount(encryptAmountStr, decodedAmounts));
                }
            }
            if (entry.getDataEntityType().getProperties().get("e_encryptlocalamt") != null) {
                String encryptLocalAmtStr = entry.getString("e_encryptlocalamt");
                if (encryptLocalAmtStr != null && !encryptLocalAmtStr.trim().isEmpty()) {
                    entry.set("e_localamt", getDecodeAmount(encryptLocalAmtStr, decodedAmounts));
                }
            }
        }
    }

    /**
     * Memoizes decodeAmount(String) in the caller's map. That method never returns null, so the
     * second get always finds the stored value.
     */
    private static BigDecimal getDecodeAmount(String encryptAmountStr, Map<String, BigDecimal> decodedAmounts) {
        BigDecimal amount = decodedAmounts.get(encryptAmountStr);
        if (amount == null) {
            decodedAmounts.put(encryptAmountStr, decodeAmount(encryptAmountStr));
        }
        return decodedAmounts.get(encryptAmountStr);
    }

    /**
     * Legacy format: the decimal's string form, Base64-encoded with the platform default charset.
     * Blank input decodes to zero; text that is not valid Base64 or not a number throws.
     */
    public static BigDecimal decodeAmountOld(String encryptAmount) {
        if (encryptAmount == null || encryptAmount.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        byte[] decode = Base64.getDecoder().decode(encryptAmount);
        return new BigDecimal(new String(decode));
    }

    public static  String encodeAmountOld(BigDecimal amount){
        // Truncates toward zero to six places before encoding; for example, 2.5 becomes 2.500000
        // and -0.1234567 becomes -0.123456. A null amount throws.
        BigDecimal amt = amount.setScale(6, RoundingMode.DOWN);
        byte[] toBytes = amt.toString().getBytes();
        return Base64.getEncoder().encodeToString(toBytes);
    }


    @SdkDeprecated
    public static BigDecimal decodeAmount(String encryptAmount) {
        if (encryptAmount == null || encryptAmount.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        String decode = "";
        // Values produced by encodeAmount are recognized here; anything else is treated as the
        // legacy Base64 form, so both stored formats read back.
        if (Encrypters.isEncrypted(encryptAmount)) {
            decode = Encrypters.decode(encryptAmount);
            return new BigDecimal(decode);
        }
        return decodeAmountOld(encryptAmount);
    }

    /**
     * Uses the same six-place truncation as encodeAmountOld, so 100.1234569 is stored as the
     * encrypted text of 100.123456; decodeAmount(String) reverses the result.
     */
    public static String encodeAmount(BigDecimal amount) {
        BigDecimal amt = amount.setScale(6, RoundingMode.DOWN);
        return Encrypters.encode(amt.toString());
    }

    public static boolean isPaySalary(Long pk) {
        // Loads only the billtype field before delegating.
        DynamicObject agentPayBill = BusinessDataServiceHelper.loadSingle(pk, "cas_agentpaybill", "billtype");
        return isPaySalary(agentPayBill);
    }

    public static boolean isPaySalary(DynamicObject agentPayBill) {
        DynamicObject billType = agentPayBill.getDynamicObject("billtype");
        if (billType == null) {
            return false;
        }
        // A bill qualifies only when its bill type id equals this one fixed id; any other type, or
        // none, gives false.
        long billTypeID = billType.getLong("id");
        return billTypeID == AgentPayBillModel.ENUM_SALARY;
    }

    public static void wipeEntryAmount(DynamicObject agentPayBill) {
        // Works from the entity metadata, so a bill without an entry collection, or whose entry
        // type lacks both amount properties, is left untouched. Otherwise each entry's existing
        // plain amount fields are set to null and the encrypted fields are kept.
        EntityType dataEntityType = (EntityType) agentPayBill.getDataEntityType();
        EntryProp entryProp = (EntryProp) dataEntityType.getProperty("entry");
        if (entryProp == null) {
            return;
        }
        boolean existEntryAmountProp = !(entryProp._collectionItemPropertyType.getProperty("e_amount") == null);
        boolean existEntryLocalAmountProp = !(entryProp._collectionItemPropertyType.getProperty("e_localamt") == null);
        if (!existEntryAmountProp && !existEntryLocalAmountProp) {
            return;
        }
        DynamicObjectCollection entry = agentPayBill.getDynamicObjectCollection("entry");
        for (DynamicObject row : entry) {
            if (existEntryAmountProp)
                row.set("e_amount", null);
            if (existEntryLocalAmountProp)
                row.set("e_localamt", null);
        }
    }

    /**
     * 判断批量付款是否为转委托单
     * @param agentPayBill 批量付款单
     * @return 是否转委托单
     */
    public static boolean isDelegAgent(DynamicObject agentPayBill) {
        // Only the presence of delegorg counts; its content is not checked.
        return (agentPayBill.get("delegorg") != null);
    }

    /**
     * 判断批量付款是否为转委托的生成单据
     * @param agentPayBill 批量付款单
     * @return 是否转委托的生成单据
     */
    public static boolean isDelegPush(DynamicObject agentPayBill) {
        String sourceBillType = agentPayBill.getString("sourcebilltype");
        // Amounts to sourcebilltype being exactly "repay", compared case-sensitively.
        return (!CasHelper.isEmpty(sourceBillType) && "repay".equals(sourceBillType));
    }

    /**
     * 判断是否委托单及其推生单据
     */
    public static boolean isEntrustPush(DynamicObject agentPayBill) {
        String sourceBillType = agentPayBill.getString("sourcebilltype");
        // Narrower than isDelegPush: it also requires a non-empty applyorg.
        return ("repay".equals(sourceBillType)) && EmptyUtil.isNoEmpty(agentPayBill.get("applyorg"));
    }

    /**
     * 批量保存银行对账勾兑标识
     * @param agentPayBills 批量付款单
     */
    public static void saveBankCheckFlags(DynamicObject[] agentPayBills) {
        // Journals are collected across all bills and saved in one call at the end; nothing is
        // saved if no bill qualifies.
        List<DynamicObject> journalList = new ArrayList<>();
        for (DynamicObject agentPayBill : agentPayBills) {
            DynamicObject org = agentPayBill.getDynamicObject("org");
            String bankcheckflagTag = agentPayBill.getString("bankcheckflag_tag");
            long orgId = (Long) org.getPkValue();
            // Only orgs for which isVoucherBookJournal returns true are processed; for other orgs
            // the flag is not propagated.
            boolean voucherBookJournal = SystemParameterHelper.isVoucherBookJournal(orgId);
            if (voucherBookJournal) {
                QFilter filter = new QFilter("sourcebillid", "=", agentPayBill.getLong("id"));
                // Links the bill to its voucher through the tracker. Only the first tracker row's
                // voucherid is used, and the bank journal is found by that voucher id as its
                // source bill, not by the bill id.
                DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid,billtype", new QFilter[]{filter});
                if (CasHelper.isNotEmpty(vouchersDaps) && vouchersDaps.size() > 0) {
                    Object voucherId = vouchersDaps.get(0).get("voucherid");
                    QFilter journalFilter = new QFilter("sourcebillid", "=", voucherId);
                    DynamicObject[] journals = BusinessDataServiceHelper.load("cas_bankjournal", "source,sourcebillid,sourcebilltype,bankcheckflag,bankcheckflag_tag,batchNo", new QFilter[]{journalFilter});
                    if (CasHelper.isNotEmpty(journals) && journals.length > 0) {
                        // Only the first matching journal is updated. bankcheckflag receives the
                        // value CasHelper.subFlag derives from the tag, and the tag itself is
                        // copied unchanged. An empty batchNo gets a newly generated string id, so
                        // the journal always has one afterwards.
                        DynamicObject journal = journals[0];
                        journal.set("bankcheckflag", CasHelper.subFlag(bankcheckflagTag));
                        journal.set("bankcheckflag_tag", bankcheckflagTag);
                        if (CasHelper.isEmpty(journal.getString("batchNo"))) {
                            journal.set("batchNo", DBServiceHelper.genStringId());
                        }
                        journalList.add(journal);
                    }
                }
            }
        }
        if (journalList.size() > 0) {
            SaveServiceHelper.save(journalList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 保存银行对账勾兑标识，已更新数据对象为准，不会DB重新查询
     * @param agentPayBill 批量付款单
     */
    public static void saveBankCheckFlag(DynamicObject agentPayBill) {
        // Uses the same voucher and journal lookup as saveBankCheckFlags for one bill, but saves
        // the journal immediately instead of batching.
        DynamicObject org = agentPayBill.getDynamicObject("org");
        String bankcheckflagTag = agentPayBill.getString("bankcheckflag_tag");
        long orgId = (Long) org.getPkValue();
        boolean voucherBookJournal = SystemParameterHelper.isVoucherBookJournal(orgId);
        if (voucherBookJournal) {
            QFilter filter = new QFilter("sourcebillid", "=", agentPayBill.getLong("id"));
            DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid,billtype", new QFilter[]{filter});
            if (CasHelper.isNotEmpty(vouchersDaps) && vouchersDaps.size() > 0) {
                Object voucherId = vouchersDaps.get(0).get("voucherid");
                QFilter journalFilter = new QFilter("sourcebillid", "=", voucherId);
                DynamicObject[] journals = BusinessDataServiceHelper.load("cas_bankjournal", "source,sourcebillid,sourcebilltype,bankcheckflag,bankcheckflag_tag,batchNo", new QFilter[]{journalFilter});
                if (CasHelper.isNotEmpty(journals) && journals.length > 0) {
                    DynamicObject journal = journals[0];
                    journal.set("bankcheckflag", CasHelper.subFlag(bankcheckflagTag));
                    journal.set("bankcheckflag_tag", bankcheckflagTag);
                    if (CasHelper.isEmpty(journal.getString("batchNo"))) {
                        journal.set("batchNo", DBServiceHelper.genStringId());
                    }
                    SaveServiceHelper.save(new DynamicObject[]{journal});
                }
            }
        }
    }

    /**
     * 判断应付匹配是否已匹配，或者待匹配
     * @param agentPayBillObj 批量付款单
     * @return 是否已匹配或待匹配
     */
    public static boolean isMatched(DynamicObject agentPayBillObj) {
        //表头--付款匹配结果
        String result = agentPayBillObj.getString("matchflag");
        // The header flag decides first: any value other than NONE and NONEED counts as matched or
        // pending. Entry flags are scanned only when the header is NONE or NONEED. The first entry
        // with another value returns true, and no such entry gives false.
        if(!AutoMatchFlagEnum.NONE.getValue().equals(result) && !AutoMatchFlagEnum.NONEED.getValue().equals(result)) {
            return true;
            //表体--付款匹配结果
        }else {
            DynamicObjectCollection entryColl = agentPayBillObj.getDynamicObjectCollection("entry");
            for(DynamicObject dynamicObject : entryColl)  {
                String eResult = dynamicObject.getString("entrymatchflag");
                if(!AutoMatchFlagEnum.NONE.getValue().equals(eResult) && !AutoMatchFlagEnum.NONEED.getValue().equals(eResult)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNonBeiChannel(Object[] billIds, IFormView formView) {
        String selectedProperties = "paymentchannel";
        // Queries only paymentchannel for the given ids; ids with no bill are simply absent from
        // the check.
        DynamicObjectCollection bills = QueryServiceHelper.query("cas_agentpaybill"
                , selectedProperties, new QFilter("id", "in", billIds).toArray());
        return isNonBeiChannel(bills.toArray(new DynamicObject[0]), formView);
    }

    /**
     * 判断单据是否都不是银企支付渠道，是则提示
     *
     * @param bills 单据
     * @param formView 视图
     * @return boolean 存在银企支付渠道的单据时为false，否则为true
     */
    public static boolean isNonBeiChannel(DynamicObject[] bills, IFormView formView) {
        // Returns false at the first bill whose channel equals the BEI value, ignoring case, and
        // shows nothing in that case.
        for (DynamicObject bill : bills) {
            boolean isBeiChannel = (PaymentChannelEnum.BEI.getValue()).equalsIgnoreCase(bill.getString("paymentchannel"));
            if (isBeiChannel) {
                return false;
            }
        }
        // Reached for an empty array too, so formView must be non-null whenever no bill uses the
        // BEI channel.
        formView.showTipNotification(ResManager.loadKDString("本单选择的支付渠道不支持提交银企付款。", "AgentPayBillHelper_0", "fi-cas-common", new Object[0]));
        return true;
    }

    /**
     * 填充收款银行信息：收款银行为空而收款银行名称不为空时，按名称匹配银行网点（名称唯一时才填充）；
     * 收款银行不为空而收款银行名称为空时，按收款银行ID查询名称填充
     * @param agentPayBills 批量付款单
     */
    public static void fillPayeeBankData(DynamicObject[] agentPayBills) {
        //1.处理收款银行为空，收款银行名称不为空的数据
        //0.收集收款银行名称
        Set<String> payeeBankNameSet = Arrays.stream(agentPayBills)
                .filter(d -> EmptyUtil.isNoEmpty(d.getDynamicObjectCollection("entry")))
                .map(d -> d.getDynamicObjectCollection("entry"))
                .flatMap(Collection::stream)
                .filter(e -> EmptyUtil.isEmpty(e.getDynamicObject("payeebank")))
                .filter(e -> EmptyUtil.isNoEmpty(e.getString("payeebankname")))
                .map(e -> e.getString("payeebankname"))
                .collect(Collectors.toSet());
        //1.根据收款银行名称查询收款银行集合（需要保证银行名称唯一，若存在多个相同名称的银行，则不填写收款银行字段），判断集合长度为1填充，否则离开
        if (EmptyUtil.isNoEmpty(payeeBankNameSet)) {
            // Only enabled, audited banks count. Example: if two such banks share the name X, X
            // maps to a two-element list, and entries naming X keep an empty payeebank; a name
            // with no match is also left alone.
            QFilter qFilter = new QFilter("name", "in", payeeBankNameSet);
            qFilter = qFilter.and(new QFilter("enable", "=", "1"));
            qFilter = qFilter.and(new QFilter("status", "=", BillStatusEnum.AUDIT.getValue()));
            QFilter[] qFilters = {qFilter};
            String selectProperties = "id,name,number,union_number,country,provincetxt,citytxt";
            DynamicObject[] bankList = BusinessDataServiceHelper.load("bd_bebank", selectProperties, qFilters);
            //1.根据银行名称进行分组
            Map<String, List<DynamicObject>> bankNameGroupMap = Arrays.stream(bankList).collect(Collectors.groupingBy(bank -> bank.getString("name")));
            //2.为付款单填充收款银行信息
            Arrays.stream(agentPayBills)
                    .forEach(agentPayBill -> {
                        DynamicObjectCollection entries = agentPayBill.getDynamicObjectCollection("entry");
                        if(EmptyUtil.isNoEmpty(entries)){
                            entries.stream()
                                    .filter(e->EmptyUtil.isEmpty(e.getDynamicObject("payeebank")))
                                    .filter(e->EmptyUtil.isNoEmpty(e.getString("payeebankname")))
                                    .forEach(e->{
                                        List<DynamicObject> bankDyList = bankNameGroupMap!= null ? bankNameGroupMap.get(e.getString("payeebankname")):null;
                                        // Exactly one bank with the name is required before the
                                        // loaded bank object is set as payeebank.
                                        if(bankDyList!=null && bankDyList.size()==1){
                                            e.set("payeebank",bankDyList.get(0));
                                        }
                                    });
                        }
                    });
        }

        //2.处理收款银行不为空，收款银行名称为空的数据,用收款银行id从数据库里查询名字
        //0.收集收款银行ID
        Set<Object> payeeBankIdSet = Arrays.stream(agentPayBills)
                .filter(d -> EmptyUtil.isNoEmpty(d.getDynamicObjectCollection("entry")))
                .map(d -> d.getDynamicObjectCollection("entry"))
                .flatMap(Collection::stream)
                .filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject("payeebank")))
                .filter(e -> EmptyUtil.isEmpty(e.getString("payeebankname")))
                .map(e -> e.getDynamicObject("payeebank").getPkValue())
                .collect(Collectors.toSet());
        //1.根据收款银行id查询银行名称
         if (EmptyUtil.isNoEmpty(payeeBankIdSet)) {
            // Runs after the name-based fill, so entries just given a bank there already have a
            // name and are excluded. A bank that is now disabled or not audited is not returned,
            // so its entry's name stays empty.
            QFilter qFilter = new QFilter("id", "in", payeeBankIdSet);
            qFilter = qFilter.and(new QFilter("enable", "=", "1"));
            qFilter = qFilter.and(new QFilter("status", "=", BillStatusEnum.AUDIT.getValue()));
            QFilter[] qFilters = {qFilter};
            String selectProperties = "id,name";
            DynamicObjectCollection bankList = QueryServiceHelper.query("bd_bebank", selectProperties, qFilters);
            // Keyed by the bank id, which the lookup below reads from each entry's payeebank.
            Map<Long, DynamicObject> idAndBankMap = bankList.stream().collect(Collectors.toMap(b -> b.getLong("id"), Function.identity()));
            //2.为付款单填充收款银行名称信息
            Arrays.stream(agentPayBills).forEach(agentPayBill -> {
                DynamicObjectCollection entries = agentPayBill.getDynamicObjectCollection("entry");
                if(EmptyUtil.isNoEmpty(entries)){
                    entries.stream()
                            .filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject("payeebank")))
                            .filter(e -> EmptyUtil.isEmpty(e.getString("payeebankname")))
                            .forEach(e -> {
                                DynamicObject bank = idAndBankMap.get(e.getDynamicObject("payeebank").getLong("id"));
                                if (EmptyUtil.isNoEmpty(bank)) {
                                    e.set("payeebankname", bank.getString("name"));
                                }

                            });
                }

            });
        }
    }

    /**
     * 批量设置付款分录付款状态
     *
     * @param agentPayBills 付款单
     * @param payStatus     付款状态
     */
    public static void fillEntryPayStatus(DynamicObject[] agentPayBills, BeBillStatusEnum payStatus) {
        // A null or empty array does nothing. Otherwise every entry of every bill is set to the
        // enum's value in memory only; nothing is saved here.
        if (EmptyUtil.isEmpty(agentPayBills)) {
            return;
        }
        for (DynamicObject agentPayBill : agentPayBills) {
            DynamicObjectCollection entryList = agentPayBill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entryList) {
                entry.set("paystatus", payStatus.getValue());
            }
        }
    }


}
