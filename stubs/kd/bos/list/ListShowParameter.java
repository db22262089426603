/* Stand-in for the hosting platform: how a list (or F7 list) is opened. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();

    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public boolean isLookUp() { return lookUp; }
    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }
    public boolean isMultiSelect() { return multiSelect; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
    public void setListFilterParameter(ListFilterParameter listFilterParameter) { this.listFilterParameter = listFilterParameter; }
    public ListSelectedRowCollection getListSelectedRowCollection() { return listSelectedRowCollection; }
    public void setListSelectedRowCollection(ListSelectedRowCollection rows) { this.listSelectedRowCollection = rows; }
}
