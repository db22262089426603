/*
 * Finance report templates: reads a template and its type, turns the adjustment flag of an import
 * into "1"/"0", and writes the .xlsx that the finance import reads back (header rows 0-3, column
 * titles in row 4, one row per template item from row 5).
 */
package kd.taxc.tdm.formplugin.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.formplugin.constant.FinanceReportMappingEnum;

/**
 * Helpers that read one finance template or template type, and build the template's import
 * workbook in memory before uploading it.
 */
public class FinanceTemplateUtils {
    public static final String TEMPLATE_ENTITY = "tdm_finance_template";
    public static final String TEMPLATE_TYPE_ENTITY = "tdm_template_type";

    /**
     * Loads the full template record by its id.
     */
    public static DynamicObject getTemplateObject(Long templateId) {
        return BusinessDataServiceHelper.loadSingle(templateId, TEMPLATE_ENTITY);
    }

    /**
     * Looks up a template type by exact name and reads only its id, number and name.
     */
    public static DynamicObject getTemplateTypeByName(String name) {
        return QueryServiceHelper.queryOne(TEMPLATE_TYPE_ENTITY, "id,number,name", new QFilter("name", "=", name).toArray());
    }

    /** "是"/"1"/"true" give "1", "否"/"0"/"false" give "0", anything else "". */
    public static String convertForImport(String isAdjust) {
        // A null flag becomes "" and surrounding spaces are trimmed, so " 是 " still maps to "1".
        String value = isAdjust == null ? "" : isAdjust.trim();
        if ("是".equals(value) || "1".equals(value) || "true".equalsIgnoreCase(value)) {
            return "1";
        }
        // Only the true/false words ignore case: "TRUE" gives "1", while "Yes" or "2" gives "".
        return "否".equals(value) || "0".equals(value) || "false".equalsIgnoreCase(value) ? "0" : "";
    }

    /** Writes the template workbook to the attachment file service and returns its path. */
    public static String downFinanceExcelFile(String type, String name, String orgNumber, String period, DynamicObjectCollection items) {
        // Both the workbook and the byte buffer are closed when the block ends, whether or not the
        // upload succeeds.
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(name);
            // Each header row puts a label in column 0 and its value in the next column; a null
            // org number is written as empty text.
            cells(sheet.createRow(0), ResManager.loadKDString("编制组织编码", "FinanceTemplateUtils_0", "taxc-tdm-formplugin"), orgNumber == null ? "" : orgNumber);
            cells(sheet.createRow(1), ResManager.loadKDString("报表类型", "FinanceTemplateUtils_1", "taxc-tdm-formplugin"), name,
                    ResManager.loadKDString("报表期间", "FinanceTemplateUtils_2", "taxc-tdm-formplugin"), period == null ? "" : period);
            // The adjustment flag starts as "否", which convertForImport reads back as "0".
            cells(sheet.createRow(2), ResManager.loadKDString("调整期", "FinanceTemplateUtils_3", "taxc-tdm-formplugin"), "否",
                    ResManager.loadKDString("调整期间", "FinanceTemplateUtils_4", "taxc-tdm-formplugin"), "");
            cells(sheet.createRow(3), ResManager.loadKDString("账簿类型", "FinanceTemplateUtils_5", "taxc-tdm-formplugin"), "");
            Row title = sheet.createRow(4);
            cells(title, ResManager.loadKDString("项目编码", "FinanceTemplateUtils_6", "taxc-tdm-formplugin"), ResManager.loadKDString("项目名称", "FinanceTemplateUtils_7", "taxc-tdm-formplugin"));
            // An unknown type gives no amount fields, so the title row ends at the item name;
            // "zcfzb" gives qmye in column 2 and ncye in column 3.
            List<String> amountFields = FinanceReportMappingEnum.getAmountFieldByType(type);
            for (int i = 0; i < amountFields.size(); i++) {
                title.createCell(i + 2).setCellValue(amountFields.get(i));
            }
            // Item rows start directly below the title row and hold only number and name, leaving
            // the amount columns blank.
            int rowNum = 5;
            for (DynamicObject item : items) {
                cells(sheet.createRow(rowNum++), item.getString("number"), item.getString("name"));
            }
            workbook.write(out);
            // The millisecond timestamp separates downloads of the same type made at different
            // moments.
            String path = "/tdm/finance/" + type + "_" + System.currentTimeMillis() + ".xlsx";
            return FileServiceFactory.getAttachmentFileService().upload(path, new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException e) {
            // Write and close failures are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Fills consecutive cells of the row from column 0, one per value.
     */
    private static void cells(Row row, String... values) {
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
    }
}
