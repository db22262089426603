/*
 * Imports financial report spreadsheets into report header records and item-line records. Uploads
 * append file maps to a Base64-serialized list kept in the page cache under "_file_list_" and
 * mirror them as "upload_urls" entry rows; the delete button and upload removals prune the same
 * list. On confirm, the first selected template id and the cached list go to saveImportDatas,
 * which opens each file from the attachment file service and hands it to handleInputStream. That
 * method parses each sheet, checks it, saves headers before items and then asks for an element
 * refresh per organization. Per-file errors are gathered, logged and shown; on success the dialog
 * returns "success" to its parent and closes.
 */
package kd.taxc.tdm.formplugin.finance;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.upload.UploadOption;
import kd.taxc.tdm.common.helper.ElementThreadTaskServiceHelper;
import kd.taxc.tdm.common.util.AppLogUtils;
import kd.taxc.tdm.common.util.DBUtils;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.util.StringUtil;
import kd.taxc.tdm.formplugin.constant.FinanceReportMappingEnum;
import kd.taxc.tdm.formplugin.utils.FinanceTemplateUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class FinanceImportPlugin extends AbstractFormPlugin implements UploadListener, HyperLinkClickListener {
    private static Log logger = LogFactory.getLog(FinanceImportPlugin.class);
    private static final String TDM_FINANCE_MAIN = "tdm_finance_main";
    /**
     * Maps report type numbers to the entity holding their item definitions, used to turn item
     * numbers into ids; each "hb"-prefixed type shares the item entity of its plain counterpart.
     */
    private static final Map<String, String> typeToItemEntity = new HashMap<>();

    static {
        typeToItemEntity.put("lrb", "tdm_item_lrb");
        typeToItemEntity.put("hblrb", "tdm_item_lrb");
        typeToItemEntity.put("zcfzb", "tdm_item_zcfzb");
        typeToItemEntity.put("hbzcfzb", "tdm_item_zcfzb");
        typeToItemEntity.put("xjllb", "tdm_item_xjllb");
        typeToItemEntity.put("hbxjllb", "tdm_item_xjllb");
        typeToItemEntity.put("syzqybdb", "tdm_item_qybdb");
        typeToItemEntity.put("hbsyzqybdb", "tdm_item_qybdb");
    }

    @Override
    public void registerListener(EventObject e) {
        // Buttons go through click; the btnupload image also raises upload and remove events, and
        // the template list raises hyperLinkClick.
        this.addClickListeners("btnok", "btnupload", "btndownload", "btndel", "buttondownload");
        Image uploadImage = this.getControl("btnupload");
        uploadImage.addUploadListener(this);
        BillList billList = (BillList) this.getControl("billlistap");
        billList.addHyperClickListener(this);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        BillList billList = (BillList) this.getControl("billlistap");
        // When the caller passes a non-empty "templatetypelist", the template list is limited to
        // those ids; otherwise no filter is set and every template is listed.
        Object templatetypelist = this.getView().getFormShowParameter().getCustomParams().get("templatetypelist");
        if (ObjectUtils.isNotEmpty(templatetypelist)) {
            billList.setFilter(new QFilter("id", "in", templatetypelist));
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        if ("name".equals(hyperLinkClickEvent.getFieldName())) {
            BillList list = (BillList) hyperLinkClickEvent.getSource();
            ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
            Long templateId = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
            DynamicObject template = FinanceTemplateUtils.getTemplateObject(templateId);
            if (template == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("导出失败，模板不存在。", "FinanceImportPlugin_0", "taxc-tdm-formplugin"));
                return;
            }
            DynamicObjectCollection templateItems = template.getDynamicObjectCollection("entryentity");
            String name = template.getString("templatetype.name");
            String type = template.getString("templatetype.number");
            String path = FinanceTemplateUtils.downFinanceExcelFile(type, name, null, null, templateItems);
            String url = RequestContext.get().getClientFullContextPath() + "/attachment/download.do?path=" + path;
            this.getView().download(url);
        }
    }

    @Override
    public void click(EventObject evt) {
        BillList billList = (BillList) this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Control control = (Control) evt.getSource();
        if ("btnupload".equals(control.getKey())) {
            if (selectedRows.size() <= 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择报表模板", "FinanceImportPlugin_1", "taxc-tdm-formplugin"));
                return;
            }
            UploadOption opt = new UploadOption();
            opt.setMultiple(true);
            opt.setTitle(ResManager.loadKDString("上传数据文件", "FinanceImportPlugin_2", "taxc-tdm-formplugin"));
            opt.setSuffix(".xlsx");
            // 20 * 1024 * 1024 = 20971520 bytes, so each uploaded .xlsx file may be at most 20 MB;
            // several files may be picked at once.
            opt.setLimitSize(20 * 1024 * 1024);
            this.getView().showUpload(opt, "btnupload");
        } else if ("btnok".equals(control.getKey())) {
            if (selectedRows.size() <= 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择报表模板", "FinanceImportPlugin_1", "taxc-tdm-formplugin"));
                return;
            }
            // The same cache key is read and rewritten by upload, remove and the delete branch, so
            // it always holds the files still pending import.
            String cachedFileList = this.getPageCache().get("_file_list_");
            if (StringUtils.isEmpty(cachedFileList)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择上传文件", "FinanceImportPlugin_3", "taxc-tdm-formplugin"));
                return;
            }
            List<Map<String, Object>> filelist = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(cachedFileList);
            // Only one to three files are accepted; for example four cached files stop here with
            // nothing imported.
            if (filelist.size() > 3 || filelist.size() == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择不多于3个文件上传", "FinanceImportPlugin_4", "taxc-tdm-formplugin"));
                return;
            }
            // Only the first selected row is used, even if several templates are selected.
            Long templateId = (Long) selectedRows.get(0).getPrimaryKeyValue();
            StringBuilder errorMsg = saveImportDatas(templateId, filelist);
            // Any per-file error leaves the dialog open and records the combined message in the
            // application log instead of returning to the parent.
            if (errorMsg.length() > 0) {
                String opName = ResManager.loadKDString("引入数据", "FinanceImportPlugin_25", "taxc-tdm-formplugin");
                String opDesc = errorMsg.toString();
                AppLogUtils.addLog(TDM_FINANCE_MAIN, opName, opDesc);
                this.getView().showErrorNotification(errorMsg.toString());
                return;
            }
            String opName = ResManager.loadKDString("引入数据", "FinanceImportPlugin_25", "taxc-tdm-formplugin");
            String opDesc = ResManager.loadKDString("导入成功", "FinanceImportPlugin_5", "taxc-tdm-formplugin");
            AppLogUtils.addLog(TDM_FINANCE_MAIN, opName, opDesc);
            this.getView().showSuccessNotification(ResManager.loadKDString("导入成功", "FinanceImportPlugin_5", "taxc-tdm-formplugin"));
            this.getView().returnDataToParent("success");
            this.getView().close();
        } else if ("btndel".equals(control.getKey())) {
            // Deletes the current "upload_urls" row and drops every cached file map whose "url"
            // equals that row's url, keeping the cache and the grid in step.
            int index = this.getModel().getEntryCurrentRowIndex("upload_urls");
            String cachedFileList = this.getPageCache().get("_file_list_");
            List<Map<String, Object>> filelist = StringUtils.isBlank(cachedFileList) ? new ArrayList<>()
                    : (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(cachedFileList);
            String url = (String) this.getModel().getValue("url", index);
            filelist.removeIf(f -> f.get("url").equals(url));
            this.getPageCache().put("_file_list_", SerializationUtils.serializeToBase64(filelist));
            this.getModel().deleteEntryRow("upload_urls", index);
        }
    }

    /**
     * Returns the collected error text; an empty builder means every file imported. A missing
     * template yields a single message and no file is opened, while a blank file url throws out of
     * the method instead of being recorded.
     */
    private StringBuilder saveImportDatas(Long templateId, List<Map<String, Object>> filelist) {
        StringBuilder message = new StringBuilder();
        DynamicObject template = FinanceTemplateUtils.getTemplateObject(templateId);
        if (template == null) {
            message.append(ResManager.loadKDString("导入失败，模板不存在。", "FinanceImportPlugin_6", "taxc-tdm-formplugin"));
            return message;
        }
        FileService service = FileServiceFactory.getAttachmentFileService();
        for (int i = 0; i < filelist.size(); i++) {
            Map<String, Object> fileMap = filelist.get(i);
            String file_url = (String) fileMap.get("url");
            String fileName = (String) fileMap.get("name1");
            if (StringUtils.isBlank(file_url)) {
                throw new KDBizException(ResManager.loadKDString("请先上传导入数据", "FinanceImportPlugin_7", "taxc-tdm-formplugin"));
            }
            InputStream inputStream = service.getInputStream(file_url);
            // RuntimeExceptions are caught per file so the remaining files are still processed;
            // one without a message gets a generic hint to pick the right template.
            try {
                handleInputStream(inputStream, templateId, template.getString("templatetype.name"));
            } catch (RuntimeException e) {
                logger.error("saveImportDatas", e);
                String error = e.getMessage();
                if (StringUtils.isBlank(error)) {
                    message.append(ResManager.loadKDString("导入失败！错误信息：请选择正确的报表模板数据引入",
                            "FinanceImportPlugin_8", "taxc-tdm-formplugin"));
                } else {
                    message.append(ResManager.loadKDString("导入失败！错误信息：", "FinanceImportPlugin_9", "taxc-tdm-formplugin")
                            ).append(error).append("\r\n");
                }
            }
        }
        return message;
    }


    /**
     * Reads one workbook. Each sheet gets a fresh header id sbbid that its item rows carry. Header
     * layout: row 0 cell 1 is the organization number; row 1 cells 1 and 3 are the report type
     * name and period; row 2 cells 1 and 3 are the adjustment flag and adjustment period; row 3
     * cell 1 is the account book type; row 4 is skipped; rows 5 onwards are items. Nothing is
     * saved until all sheets parse, so an exception on any sheet leaves the whole workbook
     * unsaved.
     */
    private void handleInputStream(InputStream inputStream, Long templateId, String templateName) {
        // errorMsg is only filled right before a throw, so it never carries text from one sheet
        // into the next.
        StringBuilder errorMsg = new StringBuilder();
        Workbook workbook = null;
        try {
            workbook = WorkbookFactory.create(inputStream);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("请上传Excel格式文件", "FinanceImportPlugin_10", "taxc-tdm-formplugin"));
        }
        Iterator<Sheet> it = workbook.sheetIterator();
        List<DynamicObject> saveMainList = new ArrayList<>();
        List<DynamicObject> saveSubList = new ArrayList<>();
        List<String> itemNumberList = new ArrayList<>();
        Map<Long, String> periodByOrgId = new HashMap<Long, String>(16);
        // type, typeName and entityName outlive the sheet loop; the type set at the last row 3
        // read decides which item entity is queried after the loop.
        String type = "";
        String typeName = "";
        String entityName = "";
        while (it.hasNext()) {
            Sheet sheet = it.next();
            // A new id is drawn per sheet, so each sheet becomes its own header record.
            Long sbbid = DBUtils.getLongId(TDM_FINANCE_MAIN);
            String orgNumber = "";
            String period = "";
            String isAdjust = "";
            String adjPeri = "";
            // Rows are matched by their real index from getRowNum, so physically absent rows do
            // not shift which row is treated as a header.
            for (Row row : sheet) {
                int rowNum = row.getRowNum();
                if (rowNum == 0) {
                    orgNumber = row.getCell(1).getStringCellValue();
                }
                if (rowNum == 1) {
                    typeName = row.getCell(1).getStringCellValue();
                    period = row.getCell(3).getStringCellValue();
                    if (StringUtils.isBlank(orgNumber)) {
                        errorMsg.append(ResManager.loadKDString("编制组织编码、", "FinanceImportPlugin_11", "taxc-tdm-formplugin"));
                    }
                    if (StringUtils.isBlank(typeName)) {
                        errorMsg.append(ResManager.loadKDString("报表类型、", "FinanceImportPlugin_12", "taxc-tdm-formplugin"));
                    }
                    if (StringUtils.isBlank(period)) {
                        errorMsg.append(ResManager.loadKDString("报表期间、", "FinanceImportPlugin_13", "taxc-tdm-formplugin"));
                    }
                    if (errorMsg.length() > 0) {
                        // Cuts the trailing separator: blank organization and period give
                        // "编制组织编码、报表期间、", trimmed to "编制组织编码、报表期间" before the "cannot be empty"
                        // format.
                        String msg = errorMsg.toString().substring(0, errorMsg.lastIndexOf("、"));
                        throw new KDBizException(String.format(ResManager.loadKDString("%s不能为空！", "FinanceImportPlugin_14", "taxc-tdm-formplugin"), msg));
                    }
                    // The sheet's type name must exactly equal the selected template's type name.
                    if (!templateName.equals(typeName)) {
                        throw new KDBizException(ResManager.loadKDString("请选择正确的模板引入", "FinanceImportPlugin_15", "taxc-tdm-formplugin"));
                    }
                }
                if (rowNum == 2) {
                    try {
                        // POI's getStringCellValue throws IllegalStateException on a numeric cell,
                        // which is turned into the "adjustment value incorrect" message.
                        isAdjust = row.getCell(1).getStringCellValue();
                    } catch (IllegalStateException e) {
                        throw new KDBizException(ResManager.loadKDString("调整期值不正确。", "FinanceImportPlugin_16", "taxc-tdm-formplugin"));
                    }
                    if (EmptyCheckUtils.isEmpty(isAdjust)) {
                        throw new KDBizException(ResManager.loadKDString("调整期不能为空。", "FinanceImportPlugin_17", "taxc-tdm-formplugin"));
                    }
                    // The raw flag text is normalized by convertForImport; an empty result means
                    // the value was not recognized.
                    isAdjust = FinanceTemplateUtils.convertForImport(isAdjust);
                    if (EmptyCheckUtils.isEmpty(isAdjust)) {
                        throw new KDBizException(ResManager.loadKDString("调整期值不正确。", "FinanceImportPlugin_16", "taxc-tdm-formplugin"));
                    }
                    adjPeri = row.getCell(3).getStringCellValue();
                    if (adjPeri.length() > 50) {
                        throw new KDBizException(ResManager.loadKDString("调整期间超过长度限制。", "FinanceImportPlugin_18", "taxc-tdm-formplugin"));
                    }
                    // A normalized flag of "0" clears the adjustment period, so it is stored and
                    // compared as empty.
                    if (StringUtil.equals(isAdjust, "0")) {
                        adjPeri = "";
                    }
                }
                if (rowNum == 3) {
                    String accountbookstype = row.getCell(1).getStringCellValue();
                    // Lookup waits until row 3 because orgNumber, typeName and period are all
                    // known by then; a blank number returns null and is reported as a missing
                    // organization.
                    DynamicObject org = queryOrgByNumber(orgNumber);
                    if (null == org) {
                        throw new KDBizException(String.format(ResManager.loadKDString("编码为：%s的核算组织不存在", "FinanceImportPlugin_19", "taxc-tdm-formplugin"), orgNumber));
                    }
                    DynamicObject typeObject = FinanceTemplateUtils.getTemplateTypeByName(typeName);
                    if (null == typeObject) {
                        throw new KDBizException(ResManager.loadKDString("报表类型不存在", "FinanceImportPlugin_20", "taxc-tdm-formplugin"));
                    }
                    // The type number found by name drives both the item entity to create and the
                    // amount fields read from item rows.
                    type = typeObject.getString("number");
                    entityName = FinanceReportMappingEnum.getEntityNameByType(type);
                    Long orgId = org.getLong("id");
                    // Keyed by organization id, so several sheets for the same organization keep
                    // only the last period read for the refresh.
                    periodByOrgId.put(orgId, period);
                    // Rejects non-accounting organizations, malformed periods and headers that
                    // already exist for the same key.
                    StringBuilder message = checkMainTableDatas(orgNumber, org, period, type, typeName, accountbookstype, isAdjust, adjPeri);
                    if (message.length() > 0) {
                        throw new KDBizException(message.toString());
                    }
                    saveMainList.add(buildMainTableData(sbbid, org, period, type, accountbookstype, templateId, isAdjust, adjPeri));
                }
                if (rowNum >= 5) {
                    // Amount fields are fetched per row from the type fixed at row 3 of the same
                    // sheet.
                    List<String> amountFields = FinanceReportMappingEnum.getAmountFieldByType(type);
                    DynamicObject itemObj = BusinessDataServiceHelper.newDynamicObject(entityName);
                    Long subid = DBUtils.getLongId(entityName);
                    itemObj.set("id", subid);
                    itemObj.set("sbbid", sbbid);
                    // Both fields first hold the item number text from column 0; after saving
                    // lists are built they are replaced by the item id when one is found.
                    itemObj.set("ewblxh", row.getCell(0).getStringCellValue());
                    itemObj.set("reportitem", row.getCell(0).getStringCellValue());
                    itemNumberList.add(row.getCell(0).getStringCellValue());
                    setAmountValue(amountFields, itemObj, row);
                    saveSubList.add(itemObj);
                }
            }
        }
        // Saving happens only if at least one sheet reached row 3 and built a header.
        if (saveMainList.size() > 0) {
            String itemEntity = typeToItemEntity.get(type);
            // A single query resolves the item numbers gathered from every sheet of the workbook.
            DynamicObjectCollection items = QueryServiceHelper.query(itemEntity, "id,number", new QFilter[]{new QFilter("number", "in", itemNumberList.toArray(new String[0]))});
            Map<String, Long> itemIdMap = new HashMap<>(items.size());
            for (DynamicObject item : items) {
                itemIdMap.put(item.getString("number"), item.getLong("id"));
            }
            saveSubList.forEach(row -> {
                // Rows whose number has no matching item keep the raw number text in both fields.
                if (itemIdMap.containsKey(row.get("reportitem"))) {
                    row.set("ewblxh", itemIdMap.get(row.get("reportitem")));
                    row.set("reportitem", itemIdMap.get(row.get("reportitem")));
                }
            });

            // Headers are saved before the items that reference them through sbbid.
            SaveServiceHelper.save(saveMainList.toArray(new DynamicObject[0]));
            SaveServiceHelper.save(saveSubList.toArray(new DynamicObject[0]));
            // Element refresh runs only after both saves, once per organization collected from the
            // sheets.
            if (periodByOrgId.size() > 0) {
                for (Map.Entry<Long, String> entry : periodByOrgId.entrySet()) {
                    autoRefreshElement(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Turns a "yyyy-MM" period into the first and last day of that month, formatted "yyyy-MM-dd",
     * and passes them with the organization id to the element task helper; the start date is sent
     * in two positions. Any exception is only logged, so a failed refresh never undoes or fails
     * the import.
     */
    private void autoRefreshElement(Long orgId, String period) {
        logger.info("==导入财务报表自动更新元素参数==");
        try {
            Date periodDate = DateUtils.stringToDate(period, "yyyy-MM");
            Date startDate = DateUtils.getFirstDateOfMonth(periodDate);
            Date endDate = DateUtils.getLastDateOfMonth(periodDate);
            String startDateStr = DateUtils.format(startDate, "yyyy-MM-dd");
            String endDateStr = DateUtils.format(endDate, "yyyy-MM-dd");
            ElementThreadTaskServiceHelper.executorElement(String.valueOf(orgId), startDateStr, startDateStr, endDateStr, "2");
        } catch (Exception e) {
            logger.error("==导入财务报表自动更新元素出错==");
            logger.error(e.getMessage());
        }
    }

    /**
     * The i-th amount field is read from column i + 2, since column 0 holds the item number; with
     * three fields, columns 2, 3 and 4 are read. POI throws IllegalStateException when one of
     * these cells holds text, which saveImportDatas reports as a failed file.
     */
    private void setAmountValue(List<String> amountFields, DynamicObject itemObj, Row row) {
        for (int i = 0; i < amountFields.size(); i++) {
            String field = amountFields.get(i);
            itemObj.set(field, row.getCell(i + 2).getNumericCellValue());
        }
    }

    /**
     * Returns an empty builder when the header may be created; otherwise one message, checked in
     * order: organization not an accounting organization, period not in "yyyy-MM" form, or a
     * header already existing for the same organization, type, first day of the period's month,
     * account book type, adjustment flag and adjustment period.
     */
    private StringBuilder checkMainTableDatas(String orgNumber, DynamicObject org, String period, String type,
                                              String typeName, String accountbookstype, String isAdjust, String adjPeri) {
        StringBuilder msg = new StringBuilder();
        if (!org.getBoolean("fisaccounting")) {
            return msg.append(ResManager.loadKDString("该组织不是核算组织", "FinanceImportPlugin_21", "taxc-tdm-formplugin"));
        }
        Date periodDate = null;
        try {
            periodDate = DateUtils.stringToDate(period, "yyyy-MM");
        } catch (Exception e) {
            logger.error("FinanceImportPlugin checkMainTableDatas", e);
            msg.append(ResManager.loadKDString("日期格式错误,正确格式为:yyyy-MM", "FinanceImportPlugin_22", "taxc-tdm-formplugin"));
            return msg;
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org.id", "=", org.getLong("id")));
        filters.add(new QFilter("templatetype", "=", type));
        filters.add(new QFilter("skssqq", "=", DateUtils.getFirstDateOfMonth(periodDate)));
        filters.add(new QFilter("accountbookstype", "=", accountbookstype));
        //调整期判断
        filters.add(new QFilter("isadjust", "=", isAdjust));
        filters.add(new QFilter("adjPeri", "=", adjPeri));
        DynamicObjectCollection mainColls = QueryServiceHelper.query(TDM_FINANCE_MAIN, "id", filters.toArray(new QFilter[filters.size()]));
        // Any existing match blocks the import; the message asks the user to delete the existing
        // report before importing again.
        if (mainColls.size() > 0) {
            msg.append(String.format(ResManager.loadKDString("%1$s%2$s%3$s已存在同一调整期的%4$s，如需更新，请删除后再引入。", "FinanceImportPlugin_23", "taxc-tdm-formplugin"),
                    orgNumber, org.getString("name"), DateUtils.format(periodDate, DateUtils.YYYYMM_CHINESE), typeName));
        }
        return msg;
    }

    /**
     * Returns null for a blank number without querying; otherwise the first "bos_org" row with
     * that number, or null when none exists.
     */
    private DynamicObject queryOrgByNumber(String orgNumber) {
        if (StringUtils.isBlank(orgNumber)) {
            return null;
        }
        return QueryServiceHelper.queryOne("bos_org", "id,number,name,fisaccounting", new QFilter("number", "=", orgNumber).toArray());
    }

    /**
     * Builds an unsaved header with the pre-drawn id. The organization id goes in as a string, the
     * type number fills both type and templatetype, and the "yyyy-MM" period supplies the display
     * period plus the first and last day of the month; datasource and sourcesystem get fixed
     * codes.
     */
    private DynamicObject buildMainTableData(Long id, DynamicObject org, String period, String typeNumber,
                                             String accountbookstype, Long templateId, String isAdjust, String adjPeri) {
        Date periodDate = DateUtils.stringToDate(period, "yyyy-MM");
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(TDM_FINANCE_MAIN);
        dynamicObject.set("id", id);
        dynamicObject.set("org", org.getString("id"));
        dynamicObject.set("bzorg", org.getString("name"));
        dynamicObject.set("type", typeNumber);
        dynamicObject.set("templatetype", typeNumber);
        dynamicObject.set("template", templateId);
        dynamicObject.set("peirod", DateUtils.format(periodDate, DateUtils.YYYYMM_CHINESE));
        dynamicObject.set("skssqq", DateUtils.getFirstDateOfMonth(periodDate));
        dynamicObject.set("skssqz", DateUtils.getLastDateOfMonth(periodDate));
        dynamicObject.set("isadjust", isAdjust);
        dynamicObject.set("adjperi", adjPeri);
        dynamicObject.set("datasource", "mbyr");
        dynamicObject.set("sourcesystem", "ierp");
        dynamicObject.set("accountbookstype", accountbookstype);
        return dynamicObject;
    }

    @Override
    public void upload(UploadEvent evt) {
        String cacheUrls = this.getPageCache().get("_file_list_");
        List<Map<String, Object>> filelist = StringUtils.isBlank(cacheUrls) ? new ArrayList<>()
                : (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(cacheUrls);
        Object[] urls = evt.getUrls();
        this.getModel().beginInit();
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] == null) continue;
            String urlStr = (String) ((Map<String, Object>) urls[i]).get("url");
            String fileName = (String) ((Map<String, Object>) urls[i]).get("name");
            if (StringUtils.isNotBlank(urlStr)) {
                filelist.add((Map<String, Object>) urls[i]);
                int index = this.getModel().createNewEntryRow("upload_urls");
                this.getModel().setValue("name1", fileName, index);
                this.getModel().setValue("url", urlStr, index);
            }
        }
        this.getModel().endInit();
        this.getView().updateView("upload_urls");
        this.getPageCache().put("_file_list_", SerializationUtils.serializeToBase64(filelist));
    }

    @Override
    public void remove(UploadEvent evt) {
        String cacheUrls = this.getPageCache().get("_file_list_");
        List<Map<String, Object>> filelist = StringUtils.isBlank(cacheUrls) ? new ArrayList<>()
                : (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(cacheUrls);
        for (Object url : evt.getUrls()) {
            filelist.removeIf(f -> f.get("uid").equals(((Map<String, Object>) url).get("uid")));
        }
        this.getPageCache().put("_file_list_", SerializationUtils.serializeToBase64(filelist));
    }

}
