/*
 * Stand-in for the host platform's parameters for showing a list: the bill form listed, its
 * filter, whether several rows may be picked, the pks it links to, org isolation and the plug-ins
 * added to it.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    /**
     * The stub only stores these flags, the linked pks and the plug-in names, and nothing here
     * reads them back, while the platform's list applies them when it is shown.
     */
    private boolean multiSelect;
    private boolean isolationOrg;
    private boolean lookUp;
    private boolean showFilter;
    private boolean showQuickFilter;
    private Long useOrgId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final List<Object> linkQueryPkIds = new ArrayList<>();
    private final List<String> custPlugins = new ArrayList<>();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    public Long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void addLinkQueryPkId(Object pkId) {
        linkQueryPkIds.add(pkId);
    }

    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }
}
