/*
 * Resolves the company an organization belongs to from the default organization-structure views,
 * then reads that company's base accounting settings through the platform base-data service. It
 * also collects the bank account ids listed in every account group. getBaseAccountingInfo calls
 * the private getCompanyByOrg chain. That chain first looks for the org as a business unit in the
 * default business-unit view and, failing that, walks up the default department view, recursing
 * with each parent id. An empty company map and an empty accounting result both reach callers as
 * null.
 */
package kd.fi.cas.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.cas.util.EmptyUtil;

public class AccSysHelper {
	
	
	
	/**
	 * 通过组织找到所属公司，返回该公司的基础核算信息
	 * 
	 * @param orgId 组织ID
	 * @return 基础核算信息，找不到时返回null
	 */
	public static Map<String, Long> getBaseAccountingInfo(Long orgId) {
		
		//1：通过组织结构找到所属公司（选取默认视图）
		Map<String, Object> companyByOrg = getCompanyByOrg(orgId);
		// getCompanyByOrg returns an empty map, never null, for a null or zero id or when no
		// structure row matches, so both checks lead to the same null result.
		if(null == companyByOrg || companyByOrg.size() == 0) {
			return null;
		}
		
		//2：获取基础核算体系信息
		Map<String,Long> baseAccountingInfo = BaseDataServiceHelper.getBaseAccountingInfo((Long) companyByOrg.get("id"));
		if(null == baseAccountingInfo || baseAccountingInfo.size() == 0) {
			return null;
		}
		
		//3：返回
		return baseAccountingInfo;
	}



	/**
	 * 返回相应组织所属公司，取默认的组织视图
	 * 
	 * @param orgId 组织ID
	 */
	private static Map<String, Object> getCompanyByOrg(Long orgId){
		
		// Both flags are true: the org must be marked as a business unit, and a miss on the
		// business-unit tree continues into the department tree.
		return getCompanyByOrg(orgId,Boolean.TRUE,Boolean.TRUE);
	}
	
	/**
	 * 返回相应组织所属公司,取默认的组织视图
	 * 
	 * @param orgId 组织ID
	 * @param isBizUnit 在业务单元树上查找时，是否要求为业务单元
	 * @param isSerrchUpward 在业务单元树上没有找到时，是否在部门树上向上寻找
	 */
	private static Map<String, Object> getCompanyByOrg(Long orgId, Boolean isBizUnit, Boolean isSerrchUpward) {
		// Holds at most id, number and name; it stays empty when nothing is found, which is why
		// callers test its size.
		Map<String, Object> mpCompany = new HashMap<>(3);//返回的公司信息

		// 1：解析合法对象
		if(orgId == null || orgId.longValue() == 0L) {
			return mpCompany;
		}
		
		//2：获取结构信息(在业务单元树上查找)
		String selectFields = "org,org.number,org.name,org.orgpattern.patterntype,longnumber,isbizunit";
		QFilter treeTypeFilter = new QFilter("view.treetype", "=", "10"); //10-业务单元 15-部门
		QFilter isDefaultViewFilter = new QFilter("view.isdefault", "=", Boolean.TRUE);
		QFilter isbizunitFilter = null;
		if(isBizUnit) {
			isbizunitFilter = new QFilter("isbizunit", "=", Boolean.TRUE);
		}
		QFilter orgFilter = new QFilter("org", "=", orgId);
		QFilter[] filters = null;
		if(isBizUnit) {			
			filters = new QFilter[] {treeTypeFilter,isDefaultViewFilter,orgFilter,isbizunitFilter};
		}else {
			filters = new QFilter[] {treeTypeFilter,isDefaultViewFilter,orgFilter};
		}
		// The map records the org of the matching row, which is orgId itself, so an org found as a
		// business unit in the default view is its own company.
		DynamicObject orgInfo = BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", selectFields, filters);
		if(orgInfo != null) {
			DynamicObject org = orgInfo.getDynamicObject("org");
			if(org != null) {
				mpCompany.put("id", org.getPkValue());
				mpCompany.put("number", org.get("number"));
				mpCompany.put("name", org.getString("name"));
			}
			// Returns even when the row's org is null, leaving the map empty and skipping the
			// upward search.
			return mpCompany;
		}
		
		//3：向上寻找
		if(!isSerrchUpward) {
			return mpCompany;
		}
		selectFields = "org,org.number,org.name,org.orgpattern.patterntype,longnumber,parent";
		treeTypeFilter = new QFilter("view.treetype", "=", "15"); //10-业务单元 15-部门
		isDefaultViewFilter = new QFilter("view.isdefault", "=", Boolean.TRUE);
		orgFilter = new QFilter("org", "=", orgId);
		filters = new QFilter[] {treeTypeFilter,isDefaultViewFilter,orgFilter};
		orgInfo = BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", selectFields, filters);
		if(orgInfo != null) {
			DynamicObject parentOrg = orgInfo.getDynamicObject("parent");//父节点信息
			if(parentOrg == null) {
				parentOrg = orgInfo.getDynamicObject("org");
				if(parentOrg != null) {
					mpCompany.put("id", parentOrg.getPkValue());
					mpCompany.put("number", parentOrg.get("number"));
					mpCompany.put("name", parentOrg.getString("name"));
				}
				return mpCompany;
			}
			// Example: department D sits under business unit B. The first query misses D, the
			// department query finds D with parent B, and this recursive call finds B on the
			// business-unit tree and returns B. A department with no parent is returned as its own
			// company.
			return getCompanyByOrg(parentOrg.getLong("id"),isBizUnit,isSerrchUpward);
		}
		
		//4：返回
		return mpCompany;
	}
	
	/**
	 * 获取所有银行账户组节点的账户Id
	 * 
	 * @return 账户Id列表
	 */
	public static List<Long> getAllAcctGroupSonAcctIds(){
		Set<Long> set = new HashSet<>(10);
		// No filters are applied, so every account-group entry row is read; the set drops accounts
		// listed in more than one group.
		try(DataSet ds = QueryServiceHelper.queryDataSet("AccSysHelperQueryFca", "fca_acctgroup", "entrys.bankacct", new QFilter[] {}, null);){
			while(ds.hasNext()) {
				Row  row = ds.next();
				set.add(row.getLong("entrys.bankacct"));
			}
		}
		if(EmptyUtil.isEmpty(set)) {
			// Collections.EMPTY_LIST is immutable, so callers must not add to it; a non-empty
			// result is a new mutable ArrayList in no fixed order.
			return Collections.EMPTY_LIST;
		}
		return new ArrayList<>(set);
	}
	
	
}
