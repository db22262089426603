/*
 * Fills the same element detail dialog for an element that is not a bottom element, showing its
 * formula instead of data-source rules. afterCreateNewData loads the element from
 * tdm_element_group by the code in the custom parameters. It fills the name, formatted value, run
 * time, offset, period bounds, group name and offset unit as ElementBottomInfoDialogPlugin does,
 * but without the period rule or risk offset. showUnBottom then shows the formula panels and
 * writes the element name, followed by its formula name when one exists.
 */
package kd.taxc.tdm.formplugin.element;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tdm.common.util.DecimalUtils;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.util.StringUtil;

public class ElementInfoDialogPlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String,Object> customMap = this.getView().getFormShowParameter().getCustomParams();
        if (!EmptyCheckUtils.isEmpty(customMap) && !EmptyCheckUtils.isEmpty(customMap.get("number"))) {
            String eleCode = String.valueOf(customMap.get("number"));
            QFilter qFilter = new QFilter("number", "=", eleCode);
            String selectFields = "name,number, status, enable,group, bottom, preset, json, json_tag, describe, timedeviationcount,timedeviationtype,timedeviationdirection, timedeviation, typevalue, autorefresh, isvariable, formulaname,  formula, gathercount, datatype, formula_tag, formulaname_tag";
            DynamicObject element = BusinessDataServiceHelper.loadSingle("tdm_element_group", selectFields, new QFilter[]{qFilter});
            // Without a record there is nothing to show, so a missing code ends the dialog with a
            // business exception.
            if (EmptyCheckUtils.isEmpty(element)) {
                throw new KDBizException(ResManager.loadKDString("元素不存在", "ElementInfoDialogPlugin_0", "taxc-tdm-formplugin", new Object[0]));
            }
            // The unit text comes from the caller's caltype parameter and is used both in the
            // offset text and in its own field.
            String timedeviationtypeDesc = TimeDeviatedEnum.getMsgByDeviatedType(String.valueOf(customMap.get("caltype")));
            StringBuilder sb = new StringBuilder();
            // Example: a count of 3 with unit text U gives "-3个U", and a count of 0 gives the
            // localized no-offset text.
            String deviation = element.getInt("timedeviationcount") == 0 ? ResManager.loadKDString("无偏移", "ElementInfoDialogPlugin_1", "taxc-tdm-formplugin", new Object[0]) : sb.append('-').append(element.getInt("timedeviationcount")).append('个').append(timedeviationtypeDesc).toString();
            this.getModel().setValue("elename", element.get("name"));
            String val = String.valueOf(customMap.get("eleval"));
            // Treating the incoming no-data text as "null" keeps it from being sent to number
            // formatting below.
            if (StringUtil.equals(val, this.getFormatNoValueString())) {
                val = "null";
            }
            // Percent values are formatted without the trailing % and get it back afterwards;
            // "null" in any case shows the no-data text.
            val = "null".equalsIgnoreCase(val) ? this.getFormatNoValueString() : (val.endsWith("%") ? DecimalUtils.formatMicrometer(val.substring(0, val.length() - 1)) + "%" : DecimalUtils.formatMicrometer(val));
            this.getModel().setValue("eleval", val);
            this.getModel().setValue("caltime", customMap.get("runtime"));
            this.getModel().setValue("deviation", deviation);
            this.getModel().setValue("sssjq", customMap.get("sssjq"));
            this.getModel().setValue("sssjz", customMap.get("sssjz"));
            this.getModel().setValue("eletype", null != element.getDynamicObject("group") ? element.getDynamicObject("group").getString("name") : null);
            this.getModel().setValue("timedeviationtype", timedeviationtypeDesc);
            this.showUnBottom(element);
        }
    }

    private void showUnBottom(DynamicObject element) {
        // The visibility here is the reverse of the bottom dialog: the formula panels are shown
        // and the data-source panels are hidden.
        this.getView().setVisible(Boolean.TRUE, new String[]{"fdeleflex", "fbottom"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"dceleflex", "bottom"});
        String formulaName = element.getString("formulaname");
        // Example: name N with formula name F shows "N = F", and with no formula name only N is
        // shown.
        if (EmptyCheckUtils.isEmpty(formulaName)) {
            this.getModel().setValue("json", element.getString("name"));
        } else {
            this.getModel().setValue("json", element.getString("name") + " = " + formulaName);
        }

    }

    /**
     * The same localized text is used to recognize an incoming empty value and to display one.
     */
    private String getFormatNoValueString() {
        return ResManager.loadKDString("无数据", "ElementInfoDialogPlugin_2", "taxc-tdm-formplugin", new Object[0]);
    }
}
