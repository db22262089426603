/*
 * Drives FinanceImportPlugin through scripted host runs against seeded in-memory tables. The four
 * cases are an upload followed by OK, an upload that is removed before OK, OK with no template
 * selected, and a template-name link that yields a workbook. Every test goes through open, which
 * seeds one org, one template of type lrb and one lrb item, then splices the given select and step
 * fragments into the script. upload builds the spreadsheet whose path a step hands to the
 * btnupload control. Results are read from the view's printed lines and from MemoryDb tables.
 */
package kd.taxc.tdm.formplugin.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class FinanceImportPluginTest {

    private static HostView open(String select, String steps) throws Exception {
        // Each call sets a fresh temporary directory as the kd.files system property before the
        // host run starts; the property is process-wide and stays set after the test.
        System.setProperty("kd.files", Files.createTempDirectory("kd-files").toString());
        // select is spliced raw into a JSON array, and steps is spliced after the fixed open and
        // select steps, so callers pass ready JSON fragments: "10" selects template 10 and ""
        // selects nothing.
        return HostRunner.run(JSON.parseObject("""
            {"user":1,"org":100,"plugin":"kd.taxc.tdm.formplugin.finance.FinanceImportPlugin","entity":"tdm_finance_import","formId":"tdm_finance_import",
             "refs":[["tdm_finance_template","templatetype","tdm_template_type"]],
             "seed":{"bos_org":[{"id":100,"number":"O1","name":"Org1","fisaccounting":true}],
                     "tdm_template_type":[{"id":20,"number":"lrb","name":"利润表"}],
                     "tdm_finance_template":[{"id":10,"templatetype":20}],"tdm_item_lrb":[{"id":501,"number":"L1"}]},
             "controls":{"btnupload":"kd.bos.form.control.Image","billlistap":"kd.bos.list.BillList","btnok":"kd.bos.form.control.Button"},
             "steps":[{"open":true},{"select":[%s]},%s]}""".formatted(select, steps)));
    }

    /**
     * Writes a one-sheet workbook laid out the way the import reads it: header rows 0-4, then one
     * item row at index 5. It returns the path as a JSON string literal so the caller can drop it
     * straight into a step array.
     */
    private static String upload(String name) throws Exception {
        Path file = Files.createTempDirectory("upload").resolve(name);
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet s = wb.createSheet("利润表");
            // Rows 0-3 hold label and value pairs; O1 matches the seeded org number, and the first
            // test checks that the 否 adjustment value is stored as isadjust "0".
            String[][] head = {{"编制组织编码", "O1"}, {"报表类型", "利润表", "期间", "2024-03"}, {"调整期", "否", "调整期间", ""}, {"账簿类型", "A"}, {"项目"}};
            for (int i = 0; i < head.length; i++) {
                Row r = s.createRow(i);
                for (int j = 0; j < head[i].length; j++) r.createCell(j).setCellValue(head[i][j]);
            }
            // Row 5 is the first data row: column 0 holds L1, the number of seeded item 501.
            // Column 1 is left empty, and columns 2 and 3 hold 12.5 and 40; only 12.5 is checked,
            // as bqje.
            Row item = s.createRow(5);
            item.createCell(0).setCellValue("L1");
            item.createCell(2).setCellValue(12.5);
            item.createCell(3).setCellValue(40);
            wb.write(out);
        }
        return JSON.toJSONString(file.toString());
    }

    @Test
    void okParsesTheUploadedSheetIntoAHeaderAndItems() throws Exception {
        // The upload step carries the control key and the quoted file path, and OK is clicked
        // afterwards.
        HostView view = open("10", "{\"upload\":[\"btnupload\"," + upload("fin.xlsx") + "]},{\"click\":\"btnok\"}");
        String lines = String.join("\n", view.getLines());
        assertTrue(lines.contains("导入成功"), lines);
        // The header row lands in tdm_finance_main and the item rows land in tdm_finance_lrb, the
        // table named after the template type number lrb; each assertion reads the first stored
        // row.
        DynamicObject main = MemoryDb.tables().get("tdm_finance_main").get(0);
        assertEquals("lrb", main.getString("templatetype"));
        assertEquals("0", main.getString("isadjust"));
        DynamicObject row = MemoryDb.tables().get("tdm_finance_lrb").get(0);
        // The item points back to its header through sbbid, and reportitem resolves L1 to the
        // seeded id 501.
        assertEquals(main.getPkValue(), row.get("sbbid"));
        assertEquals(501L, ((Number) row.get("reportitem")).longValue());
        assertEquals(12.5, ((Number) row.get("bqje")).doubleValue());
    }

    @Test
    void okAfterTheOnlyUploadedFileIsRemovedImportsNothing() throws Exception {
        String file = upload("fin.xlsx");
        // The same path is uploaded and then removed, so no file is left when OK is clicked.
        HostView view = open("10", "{\"upload\":[\"btnupload\"," + file + "]},{\"removefile\":[\"btnupload\"," + file + "]},{\"click\":\"btnok\"}");
        assertEquals("error: 请选择不多于3个文件上传", view.getLines().get(view.getLines().size() - 1));
        // A null table means nothing was ever written to tdm_finance_main.
        assertNull(MemoryDb.tables().get("tdm_finance_main"));
    }

    @Test
    void okWithoutASelectedTemplateAsksForOne() throws Exception {
        // An empty select gives an empty selection array, so OK runs with no template chosen.
        HostView view = open("", "{\"click\":\"btnok\"}");
        assertTrue(view.getLines().stream().anyMatch(l -> l.contains("请先选择报表模板")), view.getLines().toString());
    }

    @Test
    void templateNameLinkDownloadsAnXlsxOfTheTemplate() throws Exception {
        HostView view = open("10", "{\"link\":\"name\"}");
        String line = view.getLines().get(view.getLines().size() - 1);
        // Takes everything after the first "path=" in the last printed line; adding 5 skips the
        // marker itself.
        String path = line.substring(line.indexOf("path=") + 5);
        try (var wb = WorkbookFactory.create(FileServiceFactory.getAttachmentFileService().getInputStream(path))) {
            // Row 1, column 1 of the first sheet holds the report type name, in the same place the
            // second header row of upload puts it.
            assertEquals("利润表", wb.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
        }
    }
}
