/* Stand-in for the hosting platform: how a list (or F7 list) is opened. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    /**
     * Here setLookUp, setMultiSelect and setListSelectedRowCollection drop their argument, unlike
     * the platform, which keeps each setting.
     */
    public void setLookUp(boolean lookUp) { }
    public void setMultiSelect(boolean multiSelect) { }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
    public void setListFilterParameter(ListFilterParameter listFilterParameter) { this.listFilterParameter = listFilterParameter; }
    public void setListSelectedRowCollection(ListSelectedRowCollection rows) { }
}
