/*
 * Stand-in for the host platform's pre-draw result: the filter of the source list (serialized),
 * the entities to pick from it, the source org the list is isolated to, and the reports.
 */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class BeforeDrawOpResult extends ConvertOperationResult {

    private String drawFilter;
    private Long srcMainOrgId;
    private final List<String> drawSelectedEntity = new ArrayList<>();
    private final List<ConvertReport> reports = new ArrayList<>();

    public String getDrawFilter() {
        return drawFilter;
    }

    public void setDrawFilter(String drawFilter) {
        this.drawFilter = drawFilter;
    }

    public Long getSrcMainOrgId() {
        return srcMainOrgId;
    }

    public void setSrcMainOrgId(Long srcMainOrgId) {
        this.srcMainOrgId = srcMainOrgId;
    }

    public List<String> getDrawSelectedEntity() {
        return drawSelectedEntity;
    }

    public List<ConvertReport> getReports() {
        return reports;
    }
}
