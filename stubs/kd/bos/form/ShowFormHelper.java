/* Stand-in for the hosting platform: builds the show parameter of an F7 list. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /** An F7 list of the entity; the style number is not used here. */
    public static ListShowParameter createShowListForm(String entityNumber, boolean multiSelect, int style) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entityNumber);
        parameter.setFormId("bos_listf7");
        parameter.setLookUp(true);
        parameter.setMultiSelect(multiSelect);
        return parameter;
    }
}
