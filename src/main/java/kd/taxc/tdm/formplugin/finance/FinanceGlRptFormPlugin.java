/*
 * Form that collects accounting organisations, a period, report types and a book type. When OK is
 * clicked, it sends them as one parameter map to an integration flow that syncs general-ledger
 * report data. The organisation picker is limited to the accounting organisations the parent view
 * permits, and the field starts out holding the parent view's default accounting organisation. A
 * successful sync writes an operation-log entry and disables OK, and changing any of the four
 * inputs enables it again. Exceptions are logged, recorded in the operation log and shown as an
 * error, while a non-success message returned by the flow is shown as a tip.
 */
package kd.taxc.tdm.formplugin.finance;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Button;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.taxc.tdm.common.helper.InvokeBizServiceHelper;
import kd.taxc.tdm.common.util.AppLogUtils;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.PermissionUtils;

/**
 *总账
 */
public class FinanceGlRptFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	private static Log logger = LogFactory.getLog(FinanceGlRptFormPlugin.class);
	private static final String BTNOK = "btnok";
	private static final String ORG = "org";
	private static final String PERIOD = "period";
	private static final String RPTTYPE = "rpttype";
	private static final String ACCOUNTBOOKSTYPE = "accountbookstype";
	/**
	 * Name of the base-data reference held by each row of the multi-select organisation
	 * collection.
	 */
	private static final String BASEDATA_ID = "fbasedataid";
	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[]{BTNOK});

		// 绑定组织F7过滤
		MulBasedataEdit orgMulBaseEdit = this.getView().getControl(ORG);
		// The plugin itself receives the organisation picker's before-select event, which
		// beforeF7Select handles.
		orgMulBaseEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// The check uses startsWith rather than equals, so any property whose name begins with org
		// gets the same filter.
		if (beforeF7SelectEvent.getProperty().getName().startsWith(ORG)) {
			// The picker list is restricted to ids in the permitted accounting-organisation list
			// taken from the parent view.
			List<Long> orgs = PermissionUtils.getAccountingOrgIds(this.getView().getParentView());
			QFilter orgFilter = new QFilter("id", "in", orgs);
			ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			formShowParameter.getListFilterParameter().setFilter(orgFilter);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// 获取默认核算组织
		Long orgId = PermissionUtils.getAccountingDefaultOrgId(this.getView().getParentView());
		// The multi-select field is set from a one-element array holding the default organisation
		// id.
		this.getModel().setValue(ORG, Collections.singleton(orgId).toArray());
	}

	@Override
	public void click(EventObject evt) {
		Object source = evt.getSource();
		if (source instanceof Button) {
			String key = ((Button) source).getKey();
			if (BTNOK.equals(key)) {
				DynamicObjectCollection orgs = (DynamicObjectCollection)this.getModel().getValue(ORG);
				String accountbookstype = (String)this.getModel().getValue(ACCOUNTBOOKSTYPE);
				Date period = (Date)this.getModel().getValue(PERIOD);
				// The chosen period is normalised to the first day of its month as yyyy-MM-dd
				// text, so any day in a month gives that month's first day.
				String periodStr = DateUtils.getFirstDateOfMonthStr(period, "yyyy-MM-dd");
				String types = (String)this.getModel().getValue(RPTTYPE);
				// The comma-separated report types are split and blank pieces are dropped; for
				// example "a,,b" yields [a, b].
				List<String> typeList = Arrays.asList(types.split(",")).stream().filter(s -> StringUtils.isNotBlank(s))
						.collect(Collectors.toList());
				// Each organisation row contributes the id of its fbasedataid object, as a string.
				List<String>orgList = orgs.stream().map(e -> e.getDynamicObject(BASEDATA_ID)
						.getString("id")).collect(Collectors.toList());
				// The flow receives a one-element list whose only item is the map of the four keys
				// below.
				List<Object> params = new ArrayList<Object>();
				Map<String,Object>map = new HashMap<>();
				map.put("orgList", orgList);
				map.put("period",periodStr);
				map.put("typeList",typeList);
				map.put("bookType",accountbookstype);
				params.add(map);
				try {
					Object resultobj = InvokeBizServiceHelper.invokeIscService("execute",
							"KDflow_GlRptDataSync(IERP-IERP)", params);
					if (resultobj!=null){
						// The result is converted to JSON text and back to read it as a plain map,
						// and resultmsg is then taken from the nested output map.
						Map<String,Object>resultmap = JSONObject.parseObject(JSONObject.toJSONString(resultobj),HashMap.class);
						String resultmsg = (String) ((Map)resultmap.get("output")).get("resultmsg");
						// A blank message or exactly "success" counts as success; any other
						// message is shown as a tip and returns before OK is disabled or a success
						// entry is logged.
						if (StringUtils.isNotBlank(resultmsg) && !"success".equals(resultmsg)){
							this.getView().showTipNotification(resultmsg);
							return;
						}
					}
				}catch (Exception ex){
					// Any exception from the call is logged, written to the tdm_finance_main
					// operation log as a failure and shown with its message, and OK stays enabled.
					logger.error("FinanceGlRptFormPlugin click",ex);
					String opName = ResManager.loadKDString("同步报表","FinanceGlRptFormPlugin_2", "taxc-tdm-formplugin", new Object[0]);
					String opDesc = ResManager.loadKDString("同步失败","FinanceGlRptFormPlugin_3", "taxc-tdm-formplugin", new Object[0]);
					AppLogUtils.addLog("tdm_finance_main",opName,opDesc);
					this.getView().showErrorNotification(String.format(ResManager.loadKDString("同步失败：%s", "FinanceGlRptFormPlugin_0", "taxc-tdm-formplugin", new Object[0]), ex.getMessage()));
					return;
				}
				// Disabling OK after success blocks a resubmit until one of the inputs changes and
				// propertyChanged enables it again.
				this.getView().setEnable(Boolean.FALSE,new String[] {BTNOK});
				String opName = ResManager.loadKDString("同步报表","FinanceGlRptFormPlugin_2", "taxc-tdm-formplugin", new Object[0]);
				String opDesc = ResManager.loadKDString("同步成功","FinanceGlRptFormPlugin_1", "taxc-tdm-formplugin", new Object[0]);
				AppLogUtils.addLog("tdm_finance_main",opName,opDesc);
				this.getView().showSuccessNotification(ResManager.loadKDString("同步成功", "FinanceGlRptFormPlugin_1", "taxc-tdm-formplugin", new Object[0]));
			}
		}

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String itemKey = e.getProperty().getName();
		// Only these four fields enable OK again; edits to any other field leave it disabled.
		if (ORG.equals(itemKey) || PERIOD.equals(itemKey)
				|| RPTTYPE.equals(itemKey) || ACCOUNTBOOKSTYPE.equals(itemKey)){
			this.getView().setEnable(Boolean.TRUE,new String[] {BTNOK});
		}
	}
}
